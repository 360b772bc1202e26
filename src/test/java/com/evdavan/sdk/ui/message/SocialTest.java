/*
 * Robolectric tests of friends and chat, with two accounts signed in on a server started fresh for
 * each test. Screens are read by visible text: find searches the view tree depth first and skips
 * hidden subtrees, while clickItem picks a list row by the start of its item's string. The last
 * account signed in is current; the game is started only after both sign-ins. Actions settle the
 * host before assertions; the voice test idles only the main looper so the hold-to-talk gesture
 * stays open.
 */
package com.evdavan.sdk.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.account.StorageDirs;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.cache.FileCache;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.detail.FriendDetailFragment;
import com.evdavan.sdk.ui.friend.FriendListFragment;
import com.evdavan.sdk.ui.friend.FriendRequestFragment;
import com.evdavan.sdk.ui.friend.InviteFriendFragment;
import com.evdavan.sdk.ui.friend.SendFriendRequestFragment;
import com.evdavan.sdk.ui.photo.ImagePreviewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.host.GameHost;
import stub.server.StandInServer;

/** Friends and messages, with two accounts on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * Started in setUp, so each test begins with no friends, requests or messages.
     */
    private StandInServer server;
    private GameHost host;
    /**
     * Assigned in each test after the sign-ins, so the game starts with the last signed-in account
     * current.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        host = new GameHost();
    }

    private void open(Intent intent) {
        game.startActivity(intent);
        host.settle();
    }

    private Fragment screen() {
        return ((BaseActivity) host.top()).getCurrentFragment();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type, String text) {
        // A hidden view hides its whole subtree, so neither it nor its children can match.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A null text matches the first view of the type; otherwise the view is cast to TextView,
        // so text may only be given with a TextView type or subclass.
        if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().startsWith(text))) {
            return (T) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private TextView text(String text) {
        return find(host.top().getWindow().getDecorView(), TextView.class, text);
    }

    private <T extends View> T view(String id) {
        Activity top = host.top();
        // Unchecked cast; the caller's declared type decides and a wrong one fails at the
        // assignment.
        return (T) top.findViewById(top.getResources().getIdentifier(id, "id", top.getPackageName()));
    }

    private void click(View v) {
        v.performClick();
        host.settle();
    }

    private void clickItem(String text) {
        ListView list = find(host.top().getWindow().getDecorView(), ListView.class, null);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows match on String.valueOf of their item, so it depends on each item's toString;
            // the first row whose string starts with the text is clicked.
            if (String.valueOf(list.getItemAtPosition(i)).startsWith(text)) {
                list.performItemClick(null, i, 0);
                host.settle();
                return;
            }
        }
        // Fails the test when no row matches.
        fail("no row " + text);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void friendListOpensRequestsFriendsAndTheirDetails() {
        Account bob = GameHost.signIn(server, "bob");
        Account amy = GameHost.signIn(server, "amy");
        game = host.startGame();
        // The request is sent from bob to amy through the API directly; code 0 means the server
        // accepted it.
        assertEquals(0, new AccountApi(game).sendFriendRequest(bob, amy.getUserId(), "我是bob", 0).getCode());
        open(ActivityContainer.createIntent(game, FriendListFragment.class));

        click(text("好友请求"));
        assertTrue(screen() instanceof FriendRequestFragment);
        assertNotNull(text("bob：我是bob"));
        // Accepting on amy's side makes the two friends on the server.
        click(text("同意"));
        assertEquals("已添加好友", toast());
        assertTrue(server.social.isFriend(bob.getUserId(), amy.getUserId()));

        host.top().onBackPressed();
        host.settle();
        clickItem("bob");
        assertTrue(screen() instanceof FriendDetailFragment);
        // Friends get no add-friend button on the detail screen.
        assertNull(text("加为好友"));
        click(text("发消息"));
        MessageDetailFragment chat = (MessageDetailFragment) screen();
        // The chat holds the user id both as a string field and in its session.
        assertEquals(String.valueOf(bob.getUserId()), chat.toUserId);
        assertEquals(bob.getUserId(), chat.session.getToUserId());
    }

    private void search(String text) {
        ((EditText) view("input_phone_or_email")).setText(text);
        click(view("lib_search_button"));
    }

    @Test
    public void searchFindsByPhoneOrNicknameAndInvites() {
        Account carl = GameHost.signIn(server, "carlS2");
        server.settings.profile(carl.getUserId()).phone = "13900000001";
        GameHost.signIn(server, "amy");
        game = host.startGame();
        open(ActivityContainer.createIntent(game, FriendListFragment.class));

        click(text("通过手机号/邮箱添加好友"));
        // Empty input and then a value that is neither phone nor email are refused by toast before
        // any search.
        search("");
        assertEquals("手机号或邮箱不能为空！", toast());
        search("abc");
        assertEquals("手机号或邮箱格式不正确！", toast());
        // An unknown number shows a dialog; its confirm button closes it.
        search("13900000009");
        Dialog notFound = ShadowDialog.getLatestDialog();
        assertTrue(notFound.isShowing());
        click(notFound.findViewById(game.getResources().getIdentifier("confirm", "id", game.getPackageName())));
        assertTrue(!notFound.isShowing());
        search("13900000001");
        assertTrue(screen() instanceof FriendDetailFragment);
        assertNotNull(text("carlS2"));
        host.top().onBackPressed();
        // Two backs return from the detail through the search screen to the friend list.
        host.top().onBackPressed();
        host.settle();

        click(text("邀请好友一起玩"));
        search("");
        assertEquals("昵称不能为空！", toast());
        // "carlS" matches the nickname "carlS2", so searching by a prefix finds the account.
        search("carlS");
        assertTrue(screen() instanceof InviteFriendFragment);
        click(find(host.top().getWindow().getDecorView(), Button.class, "邀请"));
        assertEquals("邀请已发送", toast());
        // The invite lands in carl's status queue on the server.
        assertTrue(String.valueOf(server.social.nextStatus(carl.getUserId()).get("content")).startsWith("amy：我正在玩"));
    }

    @Test
    public void sendFriendRequestChecksTheAccountAndTheOtherAccountSeesIt() {
        Account bob = GameHost.signIn(server, "bob");
        Account amy = GameHost.signIn(server, "amy");
        game = host.startGame();
        // The system clock moves one second before each sendFriendRequest call in this test.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        EvdavanPlatform.getInstance().sendFriendRequest(game, amy.getUserId());
        assertEquals("不能向自己发送加好友请求！", toast());

        // Platform -1 makes the current account count as a guest, so a dialog is shown instead of
        // the request screen; the platform is set back to 0 afterwards.
        amy.setPlatform((short) -1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        EvdavanPlatform.getInstance().sendFriendRequest(game, bob.getUserId());
        host.settle();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "您当前使用的是游客账号"));
        amy.setPlatform((short) 0);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        EvdavanPlatform.getInstance().sendFriendRequest(game, bob.getUserId());
        host.settle();
        assertTrue(screen() instanceof SendFriendRequestFragment);
        EditText message = view("lib_check_msg");
        // Blank verification text is refused like empty text.
        message.setText("  ");
        click(view("confirm"));
        assertEquals("好友请求验证信息不能为空！", toast());
        message.setText("我是amy");
        click(view("confirm"));
        assertEquals("发送好友请求成功！", toast());
        assertTrue(host.top() == game);

        // Bob's float view gets the status message and his requests screen lists it.
        assertEquals("amy请求加您为好友：我是amy", server.social.nextStatus(bob.getUserId()).get("content"));
        // Switching the current account to bob shows his side of the request.
        SdkCore.getInstance().setCurrentAccount(bob);
        open(ActivityContainer.createIntent(game, FriendRequestFragment.class));
        assertNotNull(text("amy：我是amy"));
    }

    private ListView chatList() {
        return view("lib_message_listview");
    }

    private Message lastMessage() {
        return (Message) chatList().getItemAtPosition(chatList().getCount() - 1);
    }

    private void send(String text) {
        ((EditText) view("lib_reply_edit")).setText(text);
        click(view("lib_message_send"));
    }

    private void dragDown() {
        ListView list = chatList();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moves from y 10 to 3000 in 50-pixel steps, far enough to pull the list down and load an
        // older page.
        for (int y = 60; y <= 3000; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 3000, 0));
        host.settle();
    }

    private void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        // Idles only the main looper, not host.settle, so a press held between ACTION_DOWN and
        // ACTION_UP keeps recording.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chatSendsTextVoiceAndImagesAndKeepsTheDraft() throws Exception {
        Account bob = GameHost.signIn(server, "bob");
        Account amy = GameHost.signIn(server, "amy");
        // Twenty-five messages from bob to amy, m0 to m24.
        for (int i = 0; i < 25; i++) {
            server.social.sendText(bob.getUserId(), amy.getUserId(), "m" + i);
        }
        game = host.startGame();

        // By user id (as the friend detail opens it): the session is created, its newest page shown.
        Intent byUser = ActivityContainer.createIntent(game, MessageDetailFragment.class);
        byUser.putExtra("comeFrom", 1);
        byUser.putExtra("toUserId", String.valueOf(bob.getUserId()));
        byUser.putExtra("toUserName", "bob");
        open(byUser);
        assertEquals("bob", this.<TextView>view("lib_title_text").getText().toString());
        // Twenty-one rows: after all pages load there are 26 rows with m0 at position 1, so one
        // row is not a message and the first page holds the newest 20.
        assertEquals(21, chatList().getCount());
        assertNotNull(text("新"));
        ((EditText) view("lib_reply_edit")).setText("draft");
        host.top().onBackPressed();
        host.settle();

        // By session from the message home: the draft is back; older pages until none is left.
        open(ActivityContainer.getHomeIntent(game));
        clickItem("bob\nm24");
        assertEquals("draft", this.<EditText>view("lib_reply_edit").getText().toString());
        // The "新" text shown on the first open is gone once the session has been viewed.
        assertNull(text("新"));
        dragDown();
        // One more pull loads the last 5, giving 26 rows with m0 just after the first row.
        assertEquals(26, chatList().getCount());
        assertEquals("m0", ((Message) chatList().getItemAtPosition(1)).getContent());
        dragDown();
        assertEquals("没有更多消息了", toast());

        send("   ");
        assertEquals("消息内容不能为空！", toast());
        // 1001 characters, one over the 1000 limit.
        send(new String(new char[1001]).replace('\0', 'x'));
        assertEquals("消息不能超过1000个字！", toast());
        send("hello");
        assertEquals("发送成功", toast());
        // Send state 0 is a sent message; 1 is a failed one below.
        assertEquals(0, lastMessage().getSendState());
        assertEquals("hello", new AccountApi(game).getSessionList(bob).getData().get(0).getLastMessage().getContent());

        // Voice: hold to talk for 1.5 s (the recorder's file written as the recorder would).
        click(view("lib_voice_to_keyboard_textview"));
        View talk = view("lib_send_voice_message_button");
        touch(talk, MotionEvent.ACTION_DOWN);
        // Written at the path the recorder uses, so sending finds a file.
        try (FileOutputStream out = new FileOutputStream(StorageDirs.getRootPath(game) + "evdavan_sdk_message_voice")) {
            out.write(new byte[] {1, 2, 3});
        }
        // Each step sleeps 300 ms and moves the looper 300 ms, so both real time and looper time
        // advance 1.5 s in all; the stored length comes out as 1.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        touch(talk, MotionEvent.ACTION_UP);
        host.settle();
        Message voice = lastMessage();
        assertEquals(1, voice.getMessageType());
        assertEquals(1, voice.getVoiceLength());
        assertEquals(0, voice.getSendState());
        // The sent voice is cached under "audio" by its message id.
        assertTrue(new File(FileCache.getInstance(game).getDefaultCache().getFilePath("audio", "" + voice.getMessageId())).exists());

        // Image: a cancelled camera opens no preview; a photo goes through the preview and uploads.
        click(view("lib_keyboard_to_voice_textview"));
        click(view("lib_image_message_send"));
        ShadowActivity chatActivity = shadowOf(host.top());
        click(view("take_picture"));
        // A cancelled camera result leaves the chat as the current screen.
        chatActivity.receiveResult(chatActivity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        host.settle();
        assertTrue(screen() instanceof MessageDetailFragment);
        click(view("lib_image_message_send"));
        click(view("take_picture"));
        // The "data" extra carries a small bitmap as the camera result.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        chatActivity.receiveResult(chatActivity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, photo);
        host.settle();
        assertTrue(screen() instanceof ImagePreviewFragment);
        click(view("lib_title_right_text"));
        Message image = lastMessage();
        assertEquals(2, image.getMessageType());
        assertEquals(0, image.getSendState());
        // An uploaded image reaches progress 100 and its content becomes a file URL on the server.
        assertEquals(100, image.getProgress());
        assertTrue(image.getContent().startsWith(server.baseUrl() + "/platform/file"));
        // The first FrameLayout in the chat list is the image bubble; it opens the preview without
        // a send button.
        click(find(chatList(), FrameLayout.class, null));
        assertTrue(screen() instanceof ImagePreviewFragment);
        assertNull(text("发送"));
        host.top().onBackPressed();
        // The chat's title button opens a page naming the chat partner.
        click(view("lib_title_right_text"));
        assertNotNull(text("聊天对象：bob"));
        host.top().onBackPressed();
        host.settle();

        // Offline a message fails; its ! resends it once online; a failed one can be deleted.
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network both sends fail and keep send state 1.
        shadowOf(cm).setActiveNetworkInfo(null);
        send("retry");
        send("gone");
        assertEquals(1, lastMessage().getSendState());
        shadowOf(cm).setActiveNetworkInfo(online);
        // A long click on "gone" and the confirm button delete it, leaving "retry" as the last
        // row.
        text("gone").performLongClick();
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, "确定"));
        assertEquals("retry", lastMessage().getContent());
        // The "!" on the failed row resends it now that the network is back, and the server
        // records it as the session's last message.
        click(text("!"));
        assertEquals(0, lastMessage().getSendState());
        assertEquals("retry", new AccountApi(game).getSessionList(bob).getData().get(0).getLastMessage().getContent());
    }
}

/*
 * Drives the SDK's share flows from the game activity: the picker, the Weibo bind-then-share flow
 * and the WeChat calls. It clicks SDK views by their resource names and lets GameHost bring up
 * each started activity. A class-wide StandInServer records share posts and holds account bind
 * state. Each test instance has its own GameHost and its own heard list. The share listener
 * appends every result code to heard; in these tests 0 follows a sent share and 1 a refused one.
 */
package com.tortatix.wmsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.EditText;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.account.LoginManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.setting.ShareBindFragment;
import com.evdavan.sdk.ui.share.ShareToSinaWeiboFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.host.GameHost;
import stub.server.ShareCalls;
import stub.server.StandInServer;

/** Sharing: the share picker, Weibo (bind, then share) and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static StandInServer server;
    private final GameHost host = new GameHost();
    /**
     * JUnit creates a new instance per test, so this list starts empty in each test.
     */
    private final List<Integer> heard = new ArrayList<>();
    private final EvdavanPlatform.OnShareListener listener = heard::add;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    /**
     * Looks up an SDK string resource by name, so toasts are compared without copying their text
     * into the test.
     */
    private static String res(Activity a, String name) {
        return ResourceHelper.getString(a, name);
    }

    /**
     * Clicks a view found by its id name, then settles, so any activity the click starts is up and
     * on top before the next step.
     */
    private void click(Activity a, String id) {
        a.findViewById(ResourceHelper.getResourceId(a, id, "id")).performClick();
        host.settle();
    }

    /**
     * The latest post the server recorded; with no post yet, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static ShareCalls.Post lastPost() {
        List<ShareCalls.Post> posts = server.share.posts();
        return posts.get(posts.size() - 1);
    }

    /** Posts the bind page's form as the browser would and answers where it redirects. */
    private static String submitBindPage(String page, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the 302's Location can be handed to the WebViewClient by
        // hand as the page's next address.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Every submission, including a refused one, must be answered with a redirect.
        assertEquals(302, conn.getResponseCode());
        return conn.getHeaderField("Location");
    }

    @Test
    public void pickerSharesToTheChosenWeiboAndTheListenerHearsIt() {
        Zl_card game = host.startGame();
        Account account = GameHost.signIn(server, "picker");
        // Bound on the server before validateAccount reads the account, so choosing Sina goes
        // straight to the share page with no bind step.
        server.platform.account(account.getUserId()).bindInfo.put("sinaWeiboBound", true);
        LoginManager.validateAccount(game, account);

        EvdavanPlatform.getInstance().openPickerToShare(game, "标题", "http://example.com/s", "一起来玩",
                "http://example.com/p.png", null, listener);
        host.settle();
        click(host.top(), "lib_share_sina");
        Activity page = host.top();
        // The picker's text reaches the share page's editable content field.
        assertEquals("一起来玩", ((EditText) page.findViewById(ResourceHelper.getResourceId(page, "lib_share_content", "id")))
                .getText().toString());
        click(page, "lib_share_send");

        // One callback with code 0 after send, and the post carries that text and the sina target.
        assertEquals(Arrays.asList(0), heard);
        assertEquals("一起来玩", lastPost().content);
        assertEquals("sina", lastPost().weibo);
        assertTrue(page.isFinishing());
    }

    @Test
    public void weiboShareBindsFirstThenPostsAndTellsTheListener() throws Exception {
        Zl_card game = host.startGame();
        EvdavanPlatform platform = EvdavanPlatform.getInstance();
        SdkCore.getInstance().logout(game);
        platform.shareToSinaWeibo(game, "hi", null, listener);
        // Logged out, a share shows only the no-login toast.
        assertEquals(res(game, "lib_no_user_login"), ShadowToast.getTextOfLatestToast());

        Account account = GameHost.signIn(server, "sharer");
        // Signed in, but account info has not been fetched yet, so the QQ share toasts that bind
        // info is missing.
        platform.shareToQQWeibo(game, "hi", null, listener);
        assertEquals(res(game, "lib_not_get_bind_info"), ShadowToast.getTextOfLatestToast());

        // The account info as the login fetches it: nothing bound yet.
        LoginManager.validateAccount(game, account);
        File pic = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A real 4x4 PNG in the cache dir, so the share has an actual picture file to send.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        platform.shareToSinaWeibo(game, "第一条", pic.getPath(), listener);
        host.settle();
        BaseActivity bind = (BaseActivity) host.top();
        // Nothing is bound yet, so the share opens the bind fragment first.
        assertTrue(bind.getCurrentFragment() instanceof ShareBindFragment);
        click(bind, "lib_share_bind_button");
        WebView web = (WebView) bind.findViewById(ResourceHelper.getResourceId(bind, "lib_webview", "id"));
        // The bind button loaded this page into the WebView; its URL is reused for both form
        // submissions below.
        String page = shadowOf(web).getLastLoadedUrl();

        // A form without a password: the page says so and the bind screen stays.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, submitBindPage(page, "weiboName=me&password="));
        host.settle();
        assertEquals("请输入微博帐号和密码", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.getCurrentFragment() instanceof ShareBindFragment);

        click(bind, "lib_share_bind_button");
        // The button is clicked again for a second attempt, and the WebView is looked up afresh
        // from the activity rather than reused.
        web = (WebView) bind.findViewById(ResourceHelper.getResourceId(bind, "lib_webview", "id"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, submitBindPage(page, "weiboName=me&password=pw"));
        host.settle();
        // A successful bind finishes the bind activity and opens the Sina share fragment on top.
        assertTrue(bind.isFinishing());
        BaseActivity share = (BaseActivity) host.top();
        assertTrue(share.getCurrentFragment() instanceof ShareToSinaWeiboFragment);
        click(share, "lib_share_send");
        assertEquals(Arrays.asList(0), heard);
        assertEquals("第一条", lastPost().content);
        // Only the picture's file name is compared, not its path.
        assertEquals("shot.png", lastPost().picture);
        // The device's current account now carries the Weibo bind.
        assertTrue(SdkCore.getInstance().getCurrentAccount(game).getBindInfo().isSinaWeiboBound());

        // Bound now: the share page opens at once; an empty text is refused and the listener hears it.
        platform.shareToSinaWeibo(game, " ", null, listener);
        host.settle();
        // The text is a single space and is still refused, so the check judges the text with
        // whitespace ignored; the listener then hears 1.
        click(host.top(), "lib_share_send");
        assertEquals(Arrays.asList(0, 1), heard);
        assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weixinShareWithoutWeixinToastsForBothScenes() {
        Zl_card game = host.startGame();
        EvdavanPlatform.getInstance().shareToWeixinFriend(game, "http://example.com/s", "标题", "内容", null);
        // Robolectric's package manager has no WeChat app, so the friend share ends in this toast.
        assertEquals(res(game, "EvdavanPlatform_1"), ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion proves the community share showed its own toast.
        ShadowToast.reset();
        EvdavanPlatform.getInstance().shareToWeixinCommunity(game, "http://example.com/s", "标题", "内容", null);
        assertEquals(res(game, "EvdavanPlatform_1"), ShadowToast.getTextOfLatestToast());
    }
}

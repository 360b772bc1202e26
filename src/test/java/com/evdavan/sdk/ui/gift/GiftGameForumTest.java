/*
 * Robolectric tests that drive the SDK's gift, game and forum screens through a GameHost against a
 * local server that is started once for the class. The helpers look up view ids by resource name
 * in the app package. They read the current fragment of the top BaseActivity and call
 * host.settle() after each action, so started activities, posted work and server replies finish
 * before the next assertion. The gift test checks red-envelope balances on the server after each
 * exchange. The other tests check the URLs the WebViews load and the activities started for links
 * outside the app.
 */
package com.evdavan.sdk.ui.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.customerservice.CustomerServiceFragment;
import com.evdavan.sdk.ui.game.GameAttentionFragment;
import com.evdavan.sdk.ui.game.GameWebFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.host.GameHost;
import stub.server.StandInServer;

/** Gifts and red envelopes, the game attention list and game page, the forum and customer service. */
@RunWith(RobolectricTestRunner.class)
public class GiftGameForumTest {

    /**
     * Static and started in startServer, so every test in the class talks to the same server and
     * sees accounts and gifts created by earlier tests.
     */
    private static StandInServer server;
    /**
     * JUnit builds a new instance for each test, so each test gets its own host.
     */
    private final GameHost host = new GameHost();
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    /**
     * getIdentifier returns 0 for an unknown name, so a misspelt id shows up as a failed lookup
     * rather than an error here.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * Casts the host's top activity, so it throws ClassCastException if the top screen is not a
     * BaseActivity.
     */
    private Fragment top() {
        return ((BaseActivity) host.top()).getCurrentFragment();
    }

    /**
     * The cast to T is unchecked, so a wrong declared type only fails where the result is
     * assigned.
     */
    private <T extends View> T view(String name) {
        return top().getView().findViewById(id(name));
    }

    private String text(View root, String name) {
        return ((TextView) root.findViewById(id(name))).getText().toString();
    }

    /**
     * Starts the container from the application context; settle lets the new activity come up so
     * top() finds its fragment.
     */
    private void open(Class<?> screen) {
        app.startActivity(ActivityContainer.createIntent(app, screen));
        host.settle();
    }

    private void tap(AdapterView<?> list, int position) {
        // Builds the row from the adapter instead of reading a laid-out child, so it works even
        // when the list has not drawn rows yet; the position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.settle();
    }

    /** Clicks the latest dialog's button and returns the dialog's message. */
    private String answerDialog(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read before the click because the click can dismiss the dialog and the
        // next alert replaces it as the latest.
        String message = text(dialog.getWindow().getDecorView(), "lib_alert_message");
        dialog.findViewById(id(button)).performClick();
        host.settle();
        return message;
    }

    @Test
    public void giftExchangeSpendsRedEnvelopesGivesACodeAndIsRecorded() {
        Account account = GameHost.signIn(server, "gifter");
        // Six envelopes are granted; after the first exchange one is left, so the first gift costs
        // 5, matching the "5" in the spent record below.
        server.gifts.grantRedEnvelopes(account.getUserId(), 6);
        open(GiftListFragment.class);
        assertEquals("礼包中心", text(top().getView(), "lib_title_text"));
        AdapterView<?> grid = view("lib_gridview");
        // The grid should show three gifts from the server.
        assertEquals(3, grid.getCount());

        // Row 0 opens the gift detail; its title button starts the exchange, which first asks for
        // confirmation and then shows the code in a second alert.
        tap(grid, 0);
        view("lib_title_right_text").performClick();
        assertEquals("是否确定兑换？", answerDialog("lib_alert_positive"));
        String code = text(top().getView(), "exchange_code");
        assertEquals("兑换成功！您的兑换码为：" + code, answerDialog("lib_alert_positive"));
        assertEquals(1, server.gifts.redEnvelopes(account.getUserId()));
        // After a successful exchange the title button's layout is hidden, so the same gift cannot
        // be exchanged again from this screen.
        assertEquals(View.GONE, view("lib_title_right_layout").getVisibility());
        view("copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button places the code shown on screen as the first item of the primary clip.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        // Too few red envelopes: the server's refusal in an alert, nothing spent.
        host.top().onBackPressed();
        // Back from the detail to the grid, then row 1, which needs 20 envelopes while only 1 is
        // left.
        tap(grid, 1);
        view("lib_title_right_text").performClick();
        // The first alert is the confirmation; the server's refusal comes in the second one.
        answerDialog("lib_alert_positive");
        assertEquals("红包不足，兑换需要20个红包", answerDialog("lib_alert_positive"));
        assertEquals(View.GONE, view("exchange_code_layout").getVisibility());
        assertEquals(1, server.gifts.redEnvelopes(account.getUserId()));

        // Records: each group under its header; the title button opens the about page.
        open(RedEnvelopeRecordFragment.class);
        AdapterView<?> records = view("lib_listview");
        // Row 0 is the spent group and row 1 the received group; each row carries its group header
        // in the "mark" view.
        View spent = records.getAdapter().getView(0, null, records);
        View got = records.getAdapter().getView(1, null, records);
        assertEquals("兑换礼包记录 5 兑换新手礼包", text(spent, "mark") + " " + text(spent, "lib_gift_value") + " " + text(spent, "lib_content"));
        assertEquals("获得红包记录 +6", text(got, "mark") + " " + text(got, "lib_gift_value"));
        view("lib_title_right_text").performClick();
        // The title button on the records screen opens the about page as the current fragment.
        assertTrue(top() instanceof GiftAboutFragment);
    }

    @Test
    public void gameAttentionListOpensTheGamePageWhoseApkLinksOpenOutside() {
        GameHost.signIn(server, "player");
        open(GameAttentionFragment.class);
        AdapterView<?> games = view("lib_listview");
        // The attention list holds two games for this account.
        assertEquals(2, games.getCount());
        tap(games, 0);

        assertTrue(top() instanceof GameWebFragment);
        assertEquals("武魔神迹", text(top().getView(), "lib_title_text"));
        WebView web = view("lib_webview");
        // The page URL carries the id of the game in row 0.
        assertEquals(server.baseUrl() + "/platform/page/game?id=1", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        String apk = server.baseUrl() + "/platform/download/game1.apk";
        // An apk link returns true, so the WebView does not load it, and the top activity starts
        // an ACTION_VIEW intent for the same URL.
        assertTrue(client.shouldOverrideUrlLoading(web, apk));
        Intent outside = shadowOf(host.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(apk, outside.getDataString());
        // Other pages on the server return false and load inside the WebView, so no activity is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(web, server.baseUrl() + "/platform/page/game?id=2"));
        assertNull(shadowOf(host.top()).getNextStartedActivity());
    }

    @Test
    public void forumNeedsALoginAndValidAppInfoAndShowsItsType() {
        SdkCore core = SdkCore.getInstance();
        // App id 1001 with a non-empty key passes the app-info check, so with no current account
        // the login check is what rejects the forum.
        core.setAppInfo(app, 1001, "key", 9);
        core.setCurrentAccount(null);
        EvdavanPlatform.getInstance().startAccountForum(app);
        assertEquals("您还没有登录，请先登录！", ShadowToast.getTextOfLatestToast());

        Account account = GameHost.signIn(server, "forumer");
        // App id 0 and an empty key fail the app-info check even though an account is now signed
        // in.
        core.setAppInfo(app, 0, "", 9);
        // Advances the main looper by one second; the same gap comes before each forum start in
        // this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EvdavanPlatform.getInstance().startCustomerForum(app);
        assertEquals("应用信息初始化错误，请检查AppId和AppKey！", ShadowToast.getTextOfLatestToast());

        core.setAppInfo(app, 1001, "key", 9);
        // %s is filled with the forum type by String.format; user id and token come from the
        // signed-in account.
        String page = server.baseUrl() + "/platform/page/forum?type=%s&userId=" + account.getUserId()
                + "&token=" + account.getToken();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EvdavanPlatform.getInstance().startAccountForum(app);
        host.settle();
        assertEquals(String.format(page, "forum_show_normal"), shadowOf((WebView) view("lib_webview")).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EvdavanPlatform.getInstance().startCustomerForum(app);
        host.settle();
        assertEquals(String.format(page, "forum_show_customer"), shadowOf((WebView) view("lib_webview")).getLastLoadedUrl());
        // The customer service screen loads the same customer-type forum page as
        // startCustomerForum.
        open(CustomerServiceFragment.class);
        assertEquals(String.format(page, "forum_show_customer"), shadowOf((WebView) view("lib_webview")).getLastLoadedUrl());
    }
}

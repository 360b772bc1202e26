/*
 * Robolectric tests of login and accounts: the public API, the login, register, activation and
 * web-login screens, and the game's own login and logout calls. Before each test the current
 * account is cleared and a fresh game activity is started. The listener appends each login
 * callback code, so a test can check the whole sequence, for example "[5, 1]". Web logins are
 * completed by posting the page's form straight to the server and handing the 302 redirect to the
 * WebView client. Game-side results are read back as the last message logged under the "game" tag.
 */
package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.ui.BaseActivity;
import com.tortatix.sdk.core.open.SDKBase;
import com.tortatix.sdk.core.param.Param;
import com.tortatix.wmsj.AndroidSdkManager;
import com.tortatix.wmsj.Zl_card;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stub.host.GameHost;
import stub.server.CoreCalls;
import stub.server.PlatformCalls.StoredAccount;
import stub.server.StandInServer;

/** Login and account: the public API, the login screens and the game's login and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Static and started once, so accounts pile up across tests; account() adds a nanoTime suffix
     * to keep user names unique.
     */
    private static StandInServer server;
    private final EvdavanPlatform api = EvdavanPlatform.getInstance();
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Each callback's code is appended in arrival order.
     */
    private final EvdavanPlatform.OnLoginListener listener = codes::add;
    private GameHost host;
    private Zl_card game;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Before
    public void startGame() {
        // SdkCore is a singleton, so without this a login from an earlier test would still be
        // current when the game starts.
        SdkCore.getInstance().setCurrentAccount(null);
        host = new GameHost();
        game = host.startGame();
    }

    private Fragment screen() {
        return ((BaseActivity) host.top()).getCurrentFragment();
    }

    private View view(String id) {
        // Ids are resolved by name through ResourceHelper against the game activity, then looked
        // up on whatever activity is on top.
        return host.top().findViewById(ResourceHelper.getResourceId(game, id, "id"));
    }

    private void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(String id) {
        view(id).performClick();
        host.settle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns null when nothing was logged under "game"; otherwise only the newest message, so
     * earlier results are not checked.
     */
    private static String gameGot() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("game");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    private static StoredAccount account(String nick, boolean active) {
        return account(nick, active, 0);
    }

    private static StoredAccount account(String nick, boolean active, int platform) {
        // Every account created here has the password "secret1"; platform is narrowed to short for
        // the server call.
        StoredAccount a = server.platform.createAccount(nick + System.nanoTime(), "secret1", nick, (short) platform);
        if (active) {
            // Active accounts log straight into the game; inactive ones land on the activation
            // screen after login (see l3 and l6).
            server.platform.activateAccount(a.userId);
        }
        return a;
    }

    private static Account stored() {
        // Reads the account the SDK saved as active in its local database, not the server's copy.
        return AccountDao.getInstance(RuntimeEnvironment.getApplication()).getActiveAccount();
    }

    private void localLogin(String name, String password) {
        type("lib_account", name);
        type("lib_password", password);
        click("lib_login_button");
    }

    /** Posts the web page's form (to the page's own URL) and lets the WebView meet the redirect. */
    private void webSubmit(String fields) throws Exception {
        WebView web = (WebView) view("lib_webview");
        // Posts to the URL the WebView last loaded; redirects are not followed, so the 302 and its
        // Location header can be checked here.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.getOutputStream().write(fields.getBytes("UTF-8"));
        assertEquals(302, c.getResponseCode());
        // True means the client took the redirect itself; settle then lets the resulting screen
        // change finish.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location")));
        host.settle();
    }

    @Test
    public void l1LoginForGameChecksAppInfoAutoLoginsAndCancels() {
        // App id 0 and an empty key make loginForGame show the init error toast without opening a
        // screen.
        SdkCore.getInstance().setAppInfo(game, 0, "", 9);
        api.loginForGame(game, listener, true);
        assertEquals(ResourceHelper.getString(game, "lib_init_app_error"), toast());
        SdkCore.getInstance().setAppInfo(game, 1001, "wmsj1001key", 9);

        // With no saved account, auto login falls back to the quick-login screen.
        api.loginForGame(game, listener, true);
        host.settle();
        assertEquals(QuickLoginFragment.class, screen().getClass());

        Account saved = GameHost.signIn(server, "auto");
        api.loginForGame(game, listener, true);
        TextView loading = (TextView) ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getResourceId(game, "lib_loading_message", "id"));
        // With a saved account and auto login on, a loading dialog appears before anything else.
        assertEquals("正在自动登录...", loading.getText().toString());
        ((View) loading.getParent()).performClick();
        host.settle();
        // With auto login off, a saved account shows the account list instead.
        api.loginForGame(game, listener, false);
        host.settle();
        assertTrue(screen() instanceof AccountListFragment);
        api.loginForGame(game, listener, true);
        host.settle();
        assertEquals("欢迎回来，auto", toast());
        // A successful auto login greets the user and leaves the game on top without any login
        // screen.
        assertTrue(host.top() == game);

        // Once the server rejects the saved token, auto login falls back to quick login again.
        server.platform.invalidateToken(saved.getUserId());
        api.loginForGame(game, listener, true);
        host.settle();
        assertEquals(QuickLoginFragment.class, screen().getClass());
        // Across all these calls the listener got exactly three codes, 2, 3 and 1, in that order.
        assertEquals("[2, 3, 1]", codes.toString());
    }

    @Test
    public void l2StartAccountScreenOpensTheWebLoginsAndTheStoredAccounts() {
        api.loginForGame(game, listener, false);
        host.settle();
        // The three buttons open the web login with platform 1, 2 and 3 in array order.
        String[] buttons = {"lib_qq_login", "lib_sina_login", "lib_pwrd_login"};
        for (int i = 0; i < 3; i++) {
            Activity start = host.top();
            click(buttons[i]);
            assertTrue(screen() instanceof WebLoginFragment);
            assertEquals(i + 1, screen().getArguments().getShort("platform"));
            // Finishing the web login returns to the same start screen, so the next button can be
            // tried.
            host.top().finish();
            assertTrue(host.top() == start);
        }
        click("login_start_close");
        assertTrue(host.top() == game);

        Account saved = GameHost.signIn(server, "listed");
        // Logging out keeps the account stored locally, so the next login lists it.
        SdkCore.getInstance().logout(game, saved);
        api.loginForGame(game, listener, false);
        host.settle();
        ListView list = (ListView) view("lib_account_list");
        assertEquals("listed", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // A null view is enough here: the list's item click goes by position.
        list.performItemClick(null, 0, 0);
        host.settle();
        assertTrue(host.top() == game);
        assertEquals(saved.getUserId(), api.getCurrentAccount(game).getUserId());
        assertEquals("[1]", codes.toString());
    }

    @Test
    public void l3LocalLoginChecksInputShowsTheVersionAndFindsThePassword() {
        StoredAccount a = account("local", false);
        api.doEvdavanLogin(game, listener);
        host.settle();
        // This exact name with an empty password shows the SDK version toast instead of trying to
        // log in.
        localLogin("老虎SDK-Version", "");
        assertEquals("老虎SDK-Version:1.0.0", toast());
        // A password of one space is rejected as empty.
        localLogin(a.userName, " ");
        assertEquals("账号和密码不能为空", toast());
        localLogin(a.userName, "wrong1");
        assertEquals("账号或密码错误", toast());

        // The reset message names the profile's email, so it is set before asking for a code.
        server.settings.profile(a.userId).email = "local@example.com";
        click("lib_forget_password");
        type("lib_find_account", a.userName);
        click("lib_find_send_code");
        assertEquals("验证码已发送至local@example.com", toast());
        // The code the server issued for this user name is read from the server and typed in.
        type("lib_find_code", server.login.code(a.userName));
        type("lib_find_password", "newpass1");
        click("lib_find_submit");
        assertEquals("密码已重置，请重新登录", toast());

        localLogin(a.userName, "newpass1");
        // The account is not active, so a successful login stops at the activation screen, while
        // its token is already saved locally.
        assertTrue(screen() instanceof GameActivateFragment);
        assertEquals(a.token, stored().getToken());

        StoredAccount b = account("active", true);
        api.doEvdavanLogin(game, listener);
        host.settle();
        localLogin(b.userName, "secret1");
        assertTrue(host.top() == game);
        assertEquals(b.userId, stored().getUserId());
        // A login with a password marks the stored account as having one.
        assertTrue(stored().isHasPwd());
        assertEquals("[1]", codes.toString());
    }

    @Test
    public void l4RegisterUpgradesAGuestAndMakesAnAccount() {
        api.loginForGame(game, listener, false);
        host.settle();
        // Quick login creates a guest account and saves it as active.
        click("lib_quick_login");
        long guest = stored().getUserId();
        game.startActivity(ActivityRegister.createTempAccountIntent(game, 1));
        host.settle();
        String name = "reg" + System.nanoTime();
        type("lib_register_account", name);
        // A three-character password is refused; six is the minimum the message asks for.
        type("lib_register_password", "123");
        click("lib_register_submit");
        assertEquals("账号不能为空，密码至少6位", toast());
        type("lib_register_password", "123456");
        click("lib_register_submit");
        Account upgraded = stored();
        // Registering from the guest keeps the guest's user id and gives it the new name, and the
        // account is no longer temporary.
        assertEquals(guest, upgraded.getUserId());
        assertEquals(name, upgraded.getUserName());
        assertFalse(upgraded.isTempAccount());
        // Status 1 is a full account; l7 shows 2 for a guest and l8 shows 0 when logged out.
        assertEquals(1, api.getLoginStatus(game));

        api.doEvdavanLogin(game, listener);
        host.settle();
        click("lib_register");
        type("lib_register_account", name);
        type("lib_register_password", "123456");
        click("lib_register_submit");
        // The name just used by the upgrade is taken, so registering it again is refused.
        assertEquals("该账号已被注册", toast());
        type("lib_register_account", name + "n");
        click("lib_register_submit");
        assertEquals("注册成功", toast());
        assertTrue(screen() instanceof GameActivateFragment);
        assertEquals(name + "n", stored().getUserName());
    }

    @Test
    public void l5WebLoginSavesTheAccountAndBindsWithTheAnswerCodes() throws Exception {
        // An active account on platform 3, used with the platform-3 web login below.
        StoredAccount a = account("web", true, 3);
        api.doTortatixLogin(game, listener);
        host.settle();
        // A wrong password ends the web login with a toast and returns to the game.
        webSubmit("userName=" + a.userName + "&password=bad");
        assertEquals("登录失败，请重试", toast());
        assertTrue(host.top() == game);

        api.doTortatixLogin(game, listener);
        host.settle();
        webSubmit("userName=" + a.userName + "&password=secret1");
        assertTrue(host.top() == game);
        assertEquals("[1]", codes.toString());
        assertEquals(3, stored().getPlatform());
        // The stored token is the one the server now holds for the account.
        assertEquals(server.platform.account(a.userId).token, stored().getToken());

        // Platform 1 started for result binds that platform to the signed-in account rather than
        // logging in.
        ActivityLogin.startFragmentForResult(game, WebLoginFragment.class, (short) 1);
        host.settle();
        Activity bind = host.top();
        webSubmit("userName=qqfriend" + a.userId);
        assertEquals("绑定成功", toast());
        // The bind screen finishes with result code 2, and the stored platform becomes 1.
        assertEquals(2, shadowOf(bind).getResultCode());
        assertEquals(1, stored().getPlatform());

        ActivityLogin.startFragmentForResult(game, WebLoginFragment.class, (short) 1);
        host.settle();
        // A second account of the same platform type cannot be bound.
        webSubmit("userName=another");
        assertEquals("您已绑定过该类型的账号", toast());

        ActivityLogin.startFragmentForResult(game, WebLoginFragment.class, (short) 2);
        host.settle();
        // Binding platform 2 to a name that already has its own account brings up an alert;
        // dismissing it returns to the game.
        webSubmit("userName=" + account("taken", false).userName);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(ResourceHelper.getString(game, "ThirdLoginFragment_alert"),
                ((TextView) alert.findViewById(ResourceHelper.getResourceId(game, "lib_alert_message", "id"))).getText().toString());
        alert.dismiss();
        host.settle();
        assertTrue(host.top() == game);
    }

    @Test
    public void l6ActivationRefusesEmptyAndWrongCodesAndChangesAccount() {
        StoredAccount a = account("act", false);
        api.doEvdavanLogin(game, listener);
        host.settle();
        localLogin(a.userName, "secret1");
        // The activation text names the logged-in account.
        assertTrue(((TextView) view("lib_activation_desc")).getText().toString().contains("act"));
        click("lib_submit");
        assertEquals("请输入激活码", toast());
        // A code the server does not know is refused and the account stays inactive.
        type("lib_input_activation_num", "WMSJ-0001");
        click("lib_submit");
        assertEquals("激活码无效", toast());
        assertFalse(stored().getActiveState());

        // Changing account logs out (code 5) and opens local login.
        click("lib_change_other_account");
        assertNull(api.getCurrentAccount(game));
        assertTrue(screen() instanceof LocalLoginFragment);
        assertEquals("[5]", codes.toString());
    }

    @Test
    public void l7GuestLoginWelcomesAndAsksTheGuestToRegister() throws Exception {
        api.loginForGame(game, listener, false);
        host.settle();
        click("lib_quick_login");
        Account guest = stored();
        assertTrue(guest.isTempAccount());
        // A guest reports login status 2 and is sent to the activation screen.
        assertEquals(2, api.getLoginStatus(game));
        assertTrue(screen() instanceof GameActivateFragment);

        // Activating on the server lets the next login from the list go straight through.
        server.platform.activateAccount(guest.getUserId());
        click("lib_change_other_account");
        ((ListView) view("lib_account_list")).performItemClick(null, 0, 0);
        host.settle();
        assertEquals("欢迎回来，" + guest.getNick(), toast());
        // The guest logs in, then an account-check screen asks it to register; its positive button
        // opens RegisterFragment with type 2.
        assertTrue(host.top() instanceof ActivityAccountCheck);
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getResourceId(game, "lib_alert_positive", "id")).performClick();
        host.settle();
        assertTrue(screen() instanceof RegisterFragment);
        assertEquals(2, screen().getArguments().getInt("extra_fragment_type"));
        // Code 5 comes from changing account, then 1 from the login out of the list.
        assertEquals("[5, 1]", codes.toString());

        // A guest bound to a QQ account is a guest no more.
        ActivityLogin.startFragmentForResult(game, WebLoginFragment.class, (short) 1);
        host.settle();
        // Binding platform 1 to the guest's own id turns the stored account into a full one.
        webSubmit("userName=qqguest" + guest.getUserId());
        assertFalse(stored().isTempAccount());
    }

    @Test
    public void l8AccountCallsOfThePublicApi() {
        Account a = GameHost.signIn(server, "pub");
        assertEquals(1, api.getLoginStatus(game));
        // The invite URL signs app id, user id and 1, joined by colons.
        assertEquals("http://user.platform.example/m/toApp?sign=1001:" + a.getUserId() + ":1", api.getExternalInviteUrl(game));
        final List<Account> valid = new ArrayList<>();
        // The valid account arrives through the callback once the server's reply is settled.
        api.getValidAccount(game, valid::add);
        host.settle();
        assertEquals(a.getUserId(), valid.get(0).getUserId());

        api.setLoginListener(listener);
        api.logoutAccount(game);
        // Logout reports 5 to the listener set with setLoginListener.
        assertEquals("[5]", codes.toString());
        assertNull(api.getCurrentAccount(game));
        assertEquals(0, api.getLoginStatus(game));
        assertNull(api.getExternalInviteUrl(game));
        // With nobody logged in, getExternalInviteUrl returns null and shows a toast.
        assertEquals("您还没有登录！", toast());

        server.platform.invalidateToken(a.getUserId());
        api.getValidAccount(game, valid::add);
        host.settle();
        // With the token rejected, the callback gets null and the local account store is emptied.
        assertNull(valid.get(1));
        assertTrue(AccountDao.getInstance(game).getAccounts().isEmpty());
    }

    private void assertCoreLogin() throws Exception {
        // Splitting on space and '=' turns "loginSuccess a=1 b=2 c=3 sign=x" into nine parts, the
        // values sitting at 2, 4, 6 and 8; the last must be the signature of the first three.
        String[] got = gameGot().split("[ =]");
        assertEquals("loginSuccess", got[0]);
        assertEquals(CoreCalls.sign(got[2], got[4], got[6]), got[8]);
    }

    private void loginType(String type) {
        // Sets the login type in SDKBase's login config; g2 resets it to "0" in finally so the
        // type set here does not outlive the test even when an assertion fails.
        SDKBase.getInstance(game).getLoginConfig().put("loginType", new Param("loginType", type, true));
    }

    @Test
    public void g2GameLoginByEachLoginType() throws Exception {
        SdkCore.getInstance().setAppInfo(game, 0, "", 9);
        // With app id 0 and an empty key the game's login fails with PLATFORM_LOGIN_FAIL.
        host.call("login");
        assertEquals("loginFailed errinfo=PLATFORM_LOGIN_FAIL", gameGot());
        SdkCore.getInstance().setAppInfo(game, 1001, "wmsj1001key", 9);
        StoredAccount a = account("game", true);
        host.call("login");
        // The default type opens the start screen, whose account-login button leads to local
        // login.
        click("lib_account_login");
        localLogin(a.userName, "secret1");
        assertCoreLogin();

        GameHost.signIn(server, "again");
        // The private static login is called by reflection with an account signed in, which shows
        // the auto-login dialog; clicking it cancels and the game logs loginCancel.
        Method login = AndroidSdkManager.class.getDeclaredMethod("login");
        login.setAccessible(true);
        login.invoke(null);
        ((View) ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getResourceId(game, "lib_loading_message", "id")).getParent()).performClick();
        host.settle();
        assertEquals("loginCancel", gameGot());

        try {
            // Type 1 goes straight to the web login and type 2 straight to local login.
            loginType("1");
            host.call("login");
            webSubmit("userName=" + account("web", true, 3).userName + "&password=secret1");
            assertCoreLogin();
            loginType("2");
            host.call("login");
            localLogin(a.userName, "secret1");
            assertCoreLogin();
        } finally {
            loginType("0");
        }
    }

    @Test
    public void g3GameAndSdkLogoutReachTheGame() throws Exception {
        GameHost.signIn(server, "out");
        host.call("login");
        assertCoreLogin();
        // The game's own logout reports logoutSuccess.
        host.call("logout");
        assertEquals("logoutSuccess", gameGot());

        GameHost.signIn(server, "quit");
        host.call("login");
        assertCoreLogin();
        // An SDK-side logout also reaches the game as logoutSuccess.
        api.logoutAccount(game);
        host.settle();
        assertEquals("logoutSuccess", gameGot());
        assertNull(api.getCurrentAccount(game));

        // The core has no user after a logout: a pay fails at the core, the role goes without a user id.
        host.call("pay", new String[] {"orderSerial", "productPrice", "gameServerId", "productName", "extInfo", "roleId"},
                new String[] {"o-1", "6", "3", "元宝", "ext", "r-1"});
        // After logout the pay request fails at the core with code 0 and CORE_ORDER_FAIL.
        assertEquals("payFailed order=o-1 code=0 ext=CORE_ORDER_FAIL", gameGot());
        host.call("setUserInfo", "r-1", "hero", "12", "3", "zone3");
        // The role is still reported to the core, but without a userId entry.
        assertNull(server.core.lastRole().get("userId"));
    }
}

package com.evdavan.sdk.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.account.AccountManager;
import com.evdavan.sdk.account.StorageDirs;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.customerservice.CustomerServiceFragment;
import com.evdavan.sdk.ui.friend.FriendListFragment;
import com.evdavan.sdk.ui.game.GameAttentionFragment;
import com.evdavan.sdk.ui.gift.GiftListFragment;
import com.evdavan.sdk.ui.gift.RedEnvelopeRecordFragment;
import com.evdavan.sdk.ui.home.AccountInfoFragment;
import com.evdavan.sdk.ui.home.CompleteAccountInfoFragment;
import com.evdavan.sdk.ui.home.ForumFragment;
import com.evdavan.sdk.ui.login.WebLoginFragment;
import com.evdavan.sdk.ui.message.SessionListFragment;
import com.evdavan.sdk.ui.profile.ProfileEditFragment;
import com.evdavan.sdk.ui.userinfo.UserInfoFragment;
import com.evdavan.sdk.util.ClickUtil;
import com.tortatix.wmsj.Zl_card;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import stub.host.GameHost;
import stub.server.SettingCalls;
import stub.server.StandInServer;

/** The account home and the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * A valid ID number shared by several tests: it is seeded as the server's identification
     * record and typed wherever a screen asks for the verified number, while a different
     * valid-looking number is expected to be refused.
     */
    private static final String ID_NUMBER = "110105199003070025";
    /**
     * Static because startServer fills it once and every test shares it; each test signs in under
     * its own name (h1, h2, …) and reads records by that account's userId, so tests don't see each
     * other's data.
     */
    private static StandInServer server;
    private GameHost host;
    private Zl_card game;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Before
    public void startGame() {
        // A new host and game for each test, so host.top(), resource lookups and the current
        // account all refer to this test's game.
        host = new GameHost();
        game = host.startGame();
    }

    private void openHome() {
        // Past the double-tap guard, whatever an earlier test left in it.
        while (ClickUtil.isFastDoubleClick()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // After the guard loop ends, another 600 ms of idle time comes before startAccountHome;
        // settle() then runs the activity start it triggers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        EvdavanPlatform.getInstance().startAccountHome(game);
        host.settle();
    }

    private void openSettings() {
        openHome();
        click("lib_home_setting");
    }

    /**
     * Class of the current fragment of the top activity, which must be a BaseActivity or the cast
     * throws; tests compare it to learn which screen a click reached.
     */
    private Class<?> screen() {
        return ((BaseActivity) host.top()).getCurrentFragment().getClass();
    }

    /**
     * Searches only the top activity's window, so a view that sits in a dialog must be found
     * through in() on the dialog's decor view instead.
     */
    private View view(String id) {
        return in(host.top().getWindow().getDecorView(), id);
    }

    private View in(View root, String id) {
        return root.findViewById(ResourceHelper.getResourceId(game, id, "id"));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Sets the text directly with no key events; the screen reads the field only when the next
     * click submits it.
     */
    private void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /**
     * Settling after the click lets the screen's response (toast, fragment change, server call)
     * finish before the caller asserts on it.
     */
    private void click(String id) {
        view(id).performClick();
        host.settle();
    }

    private Account current() {
        return SdkCore.getInstance().getCurrentAccount(game);
    }

    /**
     * Only the latest toast is returned, so each check sees the message from the most recent
     * action.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The server-side record for the account, keyed by userId; tests write its fields directly to
     * seed what the settings screens fetch, and read them back to see what the screens sent.
     */
    private SettingCalls.Profile profile(Account account) {
        return server.settings.profile(account.getUserId());
    }

    /**
     * Opens a screen directly from the game with an ActivityContainer intent, without going
     * through the account home.
     */
    private void open(Class<?> screen) {
        game.startActivity(ActivityContainer.createIntent(game, screen));
        host.settle();
    }

    @Test
    public void h1AccountHomeByLoginStatusAndItsEntries() {
        // Logging out first makes the home's not-logged-in toast the expected result.
        EvdavanPlatform.getInstance().logoutAccount(game);
        openHome();
        assertEquals("您还没有登录，请先登录！", toast());

        Account account = GameHost.signIn(server, "h1");
        AppInfo app = SdkCore.getInstance().getAppInfo(game);
        // App id 0 and an empty key, with the channel kept, trigger the init-error toast; the real
        // values are restored at once so the following openHome calls reach the home.
        SdkCore.getInstance().setAppInfo(game, 0, "", app.getChannelId());
        openHome();
        assertEquals("应用信息初始化错误，请检查AppId和AppKey！", toast());
        SdkCore.getInstance().setAppInfo(game, app.getAppId(), app.getAppKey(), app.getChannelId());

        openHome();
        assertEquals(AccountInfoFragment.class, screen());
        assertEquals("h1", text("lib_account_name"));
        // Parallel arrays: the i-th "lib_home_" entry must open the i-th fragment class, so adding
        // an entry means extending both.
        String[] entries = {"message", "setting", "friend", "gift", "red_envelope", "game", "promotion", "forum",
                "customer"};
        Class<?>[] screens = {SessionListFragment.class, FragmentSetting.class, FriendListFragment.class,
                GiftListFragment.class, RedEnvelopeRecordFragment.class, GameAttentionFragment.class,
                PromotionCodeFragment.class, ForumFragment.class, CustomerServiceFragment.class};
        for (int i = 0; i < entries.length; i++) {
            click("lib_home_" + entries[i]);
            // The entry name is the failure message, so a failed check names the entry that opened
            // the wrong screen.
            assertEquals(entries[i], screens[i], screen());
            // Finishing the opened screen and settling makes the home the top activity again for
            // the next entry's click.
            host.top().finish();
            host.settle();
        }

        // A guest gets the complete-account screen.
        account.setPlatform((short) -1);
        AccountManager.saveAccount(game, account);
        openHome();
        assertEquals(CompleteAccountInfoFragment.class, screen());
    }

    @Test
    public void h2SettingsShowTheServersAccountData() {
        Account account = GameHost.signIn(server, "h2");
        profile(account).email = "h2-" + account.getUserId() + "@example.com";
        profile(account).identification = StandInServer.map("realName", "张三", "idNumber", ID_NUMBER, "needCheck", false);
        // One added device plus the device this test runs on gives the "2台" count checked below.
        server.settings.addDevice(account.getUserId(), 1, "iPhone", "ios-h2");

        openSettings();
        assertEquals("h2", text("lib_nickname"));
        assertEquals("已绑定", text("lib_email"));
        assertEquals("已认证", text("lib_real_name"));
        // Only checks that the security text contains 80 for this seeded mix of email, real name
        // and devices.
        assertTrue(text("lib_current_security_textview").contains("80"));
        assertEquals("已在2台设备上登录", text("lib_login_device_account_textview"));
        // The fetched email is also written into the locally stored current account, not just
        // shown.
        assertEquals(profile(account).email, current().getEmail());
    }

    @Test
    public void h3AvatarUploadAndNickname() throws Exception {
        Account account = GameHost.signIn(server, "h3");
        openSettings();
        Activity settings = host.top();
        click("lib_rl_avatar");
        // Item 1 of the avatar dialog is the choice that starts a picker activity for result,
        // captured on the next line.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        File photo = new File(game.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400×300 PNG in the cache dir is returned as the picked image's Uri.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Settling lets the picked image be processed and the crop file written, which the next
        // check expects.
        host.settle();

        // The crop's result (request 10, PhotoSelector's pending result) as Android delivers it.
        File crop = new File(StorageDirs.getRootPath(game) + "evdavan_sdk_avatar.jpg");
        assertTrue(crop.exists());
        // The save-path extra points at the crop file, so the screen uploads that file.
        shadowOf(settings).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("save-path", crop.getPath()));
        host.settle();
        // The uploaded avatar value is expected in three places: the server record, the local
        // account and the avatar view's tag, and the view must also have a drawable.
        String avatar = profile(account).avatar;
        assertNotNull(avatar);
        assertEquals(avatar, current().getAvatar());
        assertEquals(avatar, view("lib_setting_avatar").getTag());
        assertNotNull(((ImageView) view("lib_setting_avatar")).getDrawable());

        click("lib_rl_name");
        // A single space counts as no nickname and gives "请输入昵称！".
        type("lib_bind_account", " ");
        click("lib_confirm");
        assertEquals("请输入昵称！", toast());
        type("lib_bind_account", "新昵称");
        click("lib_confirm");
        assertEquals("昵称修改成功", toast());
        assertEquals(FragmentSetting.class, screen());
        assertEquals("新昵称", text("lib_nickname"));
        // The nickname lands in the server's platform account record, not in the settings profile.
        assertEquals("新昵称", server.platform.account(account.getUserId()).nick);
    }

    @Test
    public void h4BindEmailAndPhoneWithCodes() {
        Account other = GameHost.signIn(server, "h4other");
        // Another account holds this email first, so binding it later is refused as already taken.
        profile(other).email = "taken" + other.getUserId() + "@example.com";
        Account account = GameHost.signIn(server, "h4");
        String email = "h4-" + account.getUserId() + "@example.com";
        // The ID check, on at the server, reaches this device with the settings' first fetch.
        profile(account).identification = StandInServer.map("realName", "张三", "idNumber", ID_NUMBER, "needCheck", true);
        openSettings();
        click("lib_rl_email");
        type("lib_bind_account", "not-an-address");
        click("lib_confirm");
        // A malformed address is refused before any code is sent.
        assertEquals("邮箱格式不正确！", toast());
        type("lib_bind_account", profile(other).email);
        click("lib_confirm");
        assertEquals("该邮箱已被其他账号绑定", toast());
        type("lib_bind_account", email);
        click("lib_confirm");
        assertEquals(BindAuthFragment.class, screen());
        // The right code with a "9" appended is wrong, giving "验证码错误"; the plain code is accepted
        // next.
        type("lib_verify_code_input", server.settings.code(email) + "9");
        click("lib_verify_code_submit");
        assertEquals("验证码错误", toast());
        type("lib_verify_code_input", server.settings.code(email));
        click("lib_verify_code_submit");
        assertEquals(BindStatusFragment.class, screen());
        assertTrue(text("lib_text").contains("绑定成功"));
        assertEquals(email, profile(account).email);
        // Confirming the status screen goes back to settings, where the email now reads as bound.
        click("lib_confirm");
        assertEquals(FragmentSetting.class, screen());
        assertEquals("已绑定", text("lib_email"));

        // With the ID check on, the phone is bound after the ID number is verified.
        host.top().finish();
        openSettings();
        click("lib_rl_phonenum");
        // Because needCheck was true in the fetched identification, the phone row first asks for
        // the ID number.
        assertEquals(VerifyUserFragment.class, screen());
        type("lib_bind_account", "440304198510211538");
        click("lib_confirm");
        assertEquals("身份证号码不正确", toast());
        type("lib_bind_account", ID_NUMBER);
        click("lib_confirm");
        assertEquals(BindPhoneFragment.class, screen());
        // "139" plus the userId modulo 10^8, zero-padded to eight digits; e.g. userId 1234 gives
        // 13900001234, a distinct phone for each account.
        String phone = "139" + String.format("%08d", account.getUserId() % 100000000);
        type("lib_bind_account", phone);
        click("lib_confirm");
        type("lib_verify_code_input", server.settings.code(phone));
        click("lib_verify_code_submit");
        assertEquals(phone, profile(account).phone);
        click("lib_confirm");
        // Once a phone is bound, the phone row opens the status screen showing the number instead
        // of the bind flow.
        click("lib_rl_phonenum");
        assertEquals(BindStatusFragment.class, screen());
        assertEquals("已绑定手机：" + phone, text("lib_text"));
    }

    @Test
    public void h5SetAndModifyPassword() {
        Account account = GameHost.signIn(server, "h5");
        // With no password on the server, settings offers "设置密码" and opens SetPasswordFragment.
        server.platform.account(account.getUserId()).password = null;
        profile(account).email = "h5-" + account.getUserId() + "@example.com";
        account.setEmail(profile(account).email);
        AccountManager.saveAccount(game, account);
        openSettings();
        assertEquals("设置密码", text("lib_set_or_modify_pwd"));
        click("lib_rl_modifypwd");
        assertEquals(SetPasswordFragment.class, screen());
        // "abc" has 3 characters, under the 6 minimum, so the length check fails before the
        // mismatch check.
        type("lib_new_password", "abc");
        type("lib_confirm_password", "abc");
        click("lib_confirm");
        assertEquals("密码长度为6-16位！", toast());
        // Only the new field changes, so it no longer equals the confirm field and the mismatch
        // message appears.
        type("lib_new_password", "secret123");
        click("lib_confirm");
        assertEquals("两次输入的密码不一致！", toast());
        type("lib_confirm_password", "secret123");
        click("lib_confirm");
        assertEquals("设置密码成功", toast());
        assertEquals("secret123", server.platform.account(account.getUserId()).password);
        // After a password is set, the same row switches to "修改密码" and opens
        // ModifyPasswordFragment.
        assertEquals("修改密码", text("lib_set_or_modify_pwd"));

        click("lib_rl_modifypwd");
        assertEquals(ModifyPasswordFragment.class, screen());
        // A wrong old password is refused with "原密码错误" and the server password stays unchanged
        // until the right one is sent.
        type("lib_old_password", "wrong123");
        type("lib_new_password", "newpass99");
        type("lib_confirm_password", "newpass99");
        click("lib_confirm");
        assertEquals("原密码错误", toast());
        type("lib_old_password", "secret123");
        click("lib_confirm");
        assertEquals("修改密码成功", toast());
        assertEquals("newpass99", server.platform.account(account.getUserId()).password);
        assertEquals(FragmentSetting.class, screen());
    }

    @Test
    public void h6AccountBindOpensTheWebBindPages() {
        GameHost.signIn(server, "h6");
        openSettings();
        Activity settings = host.top();
        click("lib_bind_layout");
        assertEquals(AccountBindFragment.class, screen());
        click("lib_bind_qq");
        assertEquals(WebLoginFragment.class, screen());
        // The QQ entry starts the web bind page for result from the settings activity, with action
        // type "account_type_complete" and platform 1.
        Intent bind = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("account_type_complete", bind.getStringExtra("action_type"));
        assertEquals(1, bind.getShortExtra("platform", (short) 0));
        host.top().finish();
        // The bind page answers 2 when the account was bound.
        shadowOf(settings).receiveResult(bind, 2, null);
        host.settle();
        assertEquals("绑定成功", toast());
        assertEquals(FragmentSetting.class, screen());

        Account guest = current();
        // The account turned into a guest is shown with guest wording by the account package's
        // BindAccountFragment, which has the same simple name as this package's
        // AccountBindFragment.
        guest.setPlatform((short) -1);
        AccountManager.saveAccount(game, guest);
        open(com.evdavan.sdk.ui.account.BindAccountFragment.class);
        assertTrue(text("lib_text").contains("游客"));
        click("lib_bind_sina");
        assertEquals(WebLoginFragment.class, screen());
    }

    @Test
    public void h7ForceADeviceOffline() {
        Account account = GameHost.signIn(server, "h7");
        server.settings.addDevice(account.getUserId(), 1, "iPhone", "ios-h7");
        server.settings.addDevice(account.getUserId(), 2, "Nexus", "android-h7");
        openSettings();
        // Two added devices plus this one make three.
        assertEquals("已在3台设备上登录", text("lib_login_device_account_textview"));
        click("lib_manage_login_device_layout");
        assertEquals(LoginDeviceFragment.class, screen());
        // The device list is the first child of the base content container; rows are built
        // straight from its adapter with no recycled view.
        ListView list = (ListView) ((ViewGroup) view("lib_base_content_container")).getChildAt(0);
        View row0 = list.getAdapter().getView(0, null, list);
        View row1 = list.getAdapter().getView(1, null, list);
        // Row 0 is this device, marked "本机)", and its force-offline button is hidden.
        assertTrue(((TextView) in(row0, "lib_login_device_description_text_view")).getText().toString().endsWith("本机)"));
        assertEquals(View.INVISIBLE, in(row0, "lib_force_device_to_off_line").getVisibility());
        assertEquals("IOS设备  iPhone", ((TextView) in(row1, "lib_login_device_description_text_view")).getText().toString());
        // Forcing row 1 offline removes that device on the server, leaving two of three, and shows
        // the offline label on that row.
        in(row1, "lib_force_device_to_off_line").performClick();
        host.settle();
        assertEquals("成功下线该设备！", toast());
        assertEquals(View.VISIBLE, in(row1, "lib_device_off_line_text_view").getVisibility());
        assertEquals(2, profile(account).devices.size());
        // The offline row recycled for another device shows that device's button again.
        View row2 = list.getAdapter().getView(2, row1, list);
        assertEquals(View.VISIBLE, in(row2, "lib_force_device_to_off_line").getVisibility());
        assertEquals(View.INVISIBLE, in(row2, "lib_device_off_line_text_view").getVisibility());
    }

    @Test
    public void h8RealNameAndTheCheckToggle() {
        Account account = GameHost.signIn(server, "h8");
        openSettings();
        click("lib_rl_real_name");
        // Validation order: empty name, then a name that isn't all Chinese characters, then a
        // 17-digit ID number, then a valid one, which reaches the confirm step.
        click("lib_real_name_authenticate_confirm_button");
        assertEquals("请输入姓名！", toast());
        type("lib_real_name_input_edit_text", "Zhang");
        click("lib_real_name_authenticate_confirm_button");
        assertEquals("姓名只能使用汉字", toast());
        type("lib_real_name_input_edit_text", "张三");
        type("lib_ID_number_input_edit_text", "11010519900307002");
        click("lib_real_name_authenticate_confirm_button");
        assertEquals("身份证号码格式不正确", toast());
        type("lib_ID_number_input_edit_text", ID_NUMBER);
        click("lib_real_name_authenticate_confirm_button");
        assertEquals("性别:女", text("lib_real_gender_confirm_text_view"));
        click("lib_real_name_information_confirm_button");
        // The confirm dialog's positive button is found in the dialog's own window, not the
        // activity's.
        in(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "lib_alert_positive").performClick();
        host.settle();
        assertEquals("实名信息提交成功", toast());
        assertEquals(FragmentSetting.class, screen());
        assertEquals("已认证", text("lib_real_name"));
        // Sex is stored as the string "false" for 女; h10 shows "true" for 男.
        assertEquals("false", current().getSex());
        // The server's identification map is read again after each toggle attempt, so it reflects
        // what the server holds.
        Map<String, Object> record = profile(account).identification;
        assertEquals(ID_NUMBER, record.get("idNumber"));
        assertEquals(true, record.get("needCheck"));

        // Turning the check off asks for the ID number first.
        click("lib_rl_real_name");
        // Turning the check off opens a dialog asking for the ID number; a different number leaves
        // needCheck true.
        click("lib_real_name_authenticated_slip_button");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) in(dialog, "lib_ID_number_input_edit_text")).setText("440304198510211538");
        in(dialog, "positiveButton").performClick();
        host.settle();
        assertEquals("身份证号码不正确", toast());
        assertEquals(true, record.get("needCheck"));
        ((TextView) in(dialog, "lib_ID_number_input_edit_text")).setText(ID_NUMBER);
        in(dialog, "positiveButton").performClick();
        host.settle();
        // After the matching number, needCheck is false on the server, in the switch's status and
        // in the local account.
        assertEquals(false, record.get("needCheck"));
        assertEquals(false, ((com.evdavan.sdk.ui.view.SlipButton) view("lib_real_name_authenticated_slip_button")).getStatus());
        assertEquals(false, current().getIdentification().isNeedCheck());
    }

    @Test
    public void h9PromotionCode() {
        GameHost.signIn(server, "h9");
        openHome();
        click("lib_home_promotion");
        click("lib_confirm");
        assertEquals("请输入推广码！", toast());
        // The code is typed with spaces around it and still accepted, after which the screen
        // returns to the account home.
        type("lib_promotion_code", " wmsj2015 ");
        click("lib_confirm");
        assertEquals("推广码提交成功", toast());
        assertEquals(AccountInfoFragment.class, screen());
    }

    @Test
    public void h10SetSexAndUserInfo() {
        Account account = GameHost.signIn(server, "h10");
        // Opened directly, not from the home; tapping male stores "true" on the server and in the
        // local account.
        open(ProfileEditFragment.class);
        click("lib_sex_male");
        assertEquals("性别设置成功", toast());
        assertEquals("true", profile(account).sex);
        assertEquals("true", current().getSex());

        open(UserInfoFragment.class);
        assertEquals("男", text("lib_sex"));
        assertEquals("h10", text("lib_nickname"));
        click("lib_rl_sex");
        click("lib_sex_female");
        // Choosing female from the user-info screen stays on UserInfoFragment, updates its label
        // and stores "false".
        assertEquals(UserInfoFragment.class, screen());
        assertEquals("女", text("lib_sex"));
        assertEquals("false", profile(account).sex);
    }
}

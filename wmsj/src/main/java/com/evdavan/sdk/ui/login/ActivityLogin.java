/*
 * Hosts the login-related fragments. The static starters pack a fragment class and a short
 * platform code into an Intent aimed at this activity. onInitData unpacks them into mFragmentClazz
 * and mFragmentBundle before onInitViews shows the fragment. The platform code also drives
 * animation: a nonzero code slides the screen up on entry and down on exit, while 0 gets neither.
 * The two starters that call finishAll open the screen as a new task with platform 3 or 0.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.UiManager;
import com.evdavan.sdk.ui.setting.ShareBindFragment;

public class ActivityLogin extends BaseActivity {
    private static final String FRAGMENT_CLAZZ = "fragmentClazz";
    private static final String PLATFORM = "platform";

    private short defaultPlatform = -1;
    private short platform;

    /** 在新任务中打开指定fragment **/
    public static void startFragment(Context ctx, Class<? extends Fragment> clazz) {
        // Closing every tracked activity first and then using NEW_TASK lets this start from a
        // non-activity context; platform 3 means the slide-up animation plays.
        UiManager.getInstance().finishAll();
        Intent intent = createFragmentIntent(ctx, clazz, (short) 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** 第三方或者本地登录 **/
    public static void startFragmentWithPlatform(Context ctx, Class<? extends Fragment> clazz, short platform) {
        ctx.startActivity(createFragmentIntent(ctx, clazz, platform));
    }

    /** 本地登录（可传入默认账户） **/
    public static void startFragmentWithAccount(Context ctx, Class<? extends Fragment> clazz, short platform, String account) {
        Intent intent = createFragmentIntent(ctx, clazz, platform);
        intent.putExtra("account", account);

        ctx.startActivity(intent);
    }

    /** 在新任务中打开指定fragment（不指定平台） **/
    public static void startFragmentClearTop(Context ctx, Class<? extends Fragment> clazz) {
        UiManager.getInstance().finishAll();
        // Platform 0 means the screen opens and closes without the slide animations.
        Intent intent = createFragmentIntent(ctx, clazz, (short) 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * The action_type extra makes WebLoginFragment load the bind URL instead of the login URL. ctx
     * must be an Activity or the cast throws ClassCastException, and the result comes back under
     * request code 3.
     */
    public static void startFragmentForResult(Context ctx, Class<? extends Fragment> clazz, short platform) {
        Intent intent = createFragmentIntent(ctx, clazz, platform);
        intent.putExtra("action_type", "account_type_complete");
        ((Activity) ctx).startActivityForResult(intent, 3);
    }

    private static Intent createFragmentIntent(Context ctx, Class<? extends Fragment> clazz, short platform) {
        Intent intent = new Intent(ctx, ActivityLogin.class);
        // Class is Serializable, so the fragment class itself travels in the extra and onInitData
        // reads it back with getSerializableExtra.
        intent.putExtra(FRAGMENT_CLAZZ, clazz);
        intent.putExtra(PLATFORM, platform);
        return intent;
    }

    public final void applyExitAnimation(Short platform) {
        // Platform 0 skips the slide-down, matching the missing slide-up on entry.
        if (platform.shortValue() != 0) {
            checkOverridePendingTransition(getResId("lib_slide_down_out", "anim"), 0);
        }
    }

    @Override
    public void finishSelf() {
        super.finishSelf();

        // The exit animation is requested after the base finish, using the platform read in
        // onInitData.
        applyExitAnimation(platform);
    }

    @Override
    protected void onInitData(Intent orgIntent) {
        mFragmentClazz = (Class) orgIntent.getSerializableExtra(FRAGMENT_CLAZZ);
        // A missing extra yields -1, which is nonzero and so still gets both slide animations.
        platform = orgIntent.getShortExtra(PLATFORM, defaultPlatform);

        // Only the two login fragments receive platform, account and action_type; other fragments
        // get the bundle without them.
        if (WebLoginFragment.class.equals(mFragmentClazz) || LocalLoginFragment.class.equals(mFragmentClazz)) {
            mFragmentBundle.putShort(PLATFORM, platform);
            mFragmentBundle.putString("account", orgIntent.getStringExtra("account"));
            // 绑定
            mFragmentBundle.putString("action_type", orgIntent.getStringExtra("action_type"));
        }
        // 分享绑定相关信息
        if (ShareBindFragment.class.equals(mFragmentClazz)) {
            // The bind type defaults to 2 when the caller sets none, and the share info is passed
            // through into the bundle.
            mFragmentBundle.putShort("extra_bind_type", orgIntent.getShortExtra("extra_bind_type", (short) 2));
            mFragmentBundle.putParcelable("extra_share_info", orgIntent.getParcelableExtra("extra_share_info"));
        }

        if (platform != 0) {
            checkOverridePendingTransition(getResId("lib_slide_up_in", "anim"), 0);
        }
    }

    @Override
    protected void onInitViews() {
        switchFragment(mFragmentClazz, mFragmentBundle);
    }

}

/*
 * Implements FloatViewApi by storing display settings in AppPreferences and mirroring them into
 * SdkCore's settings object. Both startFloatView variants do nothing unless an account is signed
 * in and the context is an Activity. The detailed variant also shows a one-time dialog pointing to
 * the app's system settings page. It then builds a FloatConfig and hands it to
 * FloatServiceLauncher.
 */
package com.evdavan.sdk.facade;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.account.AppPreferences;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.evdavan.sdk.floatwindow.FloatConfig;
import com.evdavan.sdk.floatwindow.FloatServiceLauncher;
import com.evdavan.sdk.ui.view.AlertDialog;
import com.evdavan.sdk.util.AppSettingsUtil;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 游戏悬浮窗
 *
 */
public final class FloatWindowController implements FloatViewApi {

    /**
     * Together with adsorbMode, these decide the snap flag in the detailed startFloatView. Both
     * start as false and 0.
     */
    private boolean adsorbFlag;
    private int adsorbMode;

    /**
     * Returns true when the caller must stop, that is, when the context is not an Activity, after
     * showing an error toast.
     */
    private static boolean checkActivityContext(Context context) {
        if (!(context instanceof Activity)) {
            ToastUtil.show(context, "startFloatView接口传递Context参数错误！");
            return true;
        }

        return false;
    }

    @Override
    public int getScreenOrientation(Context context) {
        return AppPreferences.getIntPref(context, "screenOrientation");
    }

    @Override
    public boolean isFullScreen(Context context) {
        // Full screen is assumed when nothing has been stored yet.
        return AppPreferences.getBooleanPref(context, "isFullScreen", true);
    }

    /**
     * Both lifecycle hooks are empty, so calling them has no effect.
     */
    @Override
    public void onPause(Context context) {
    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void setDebugMode(Context context, boolean useDebugLog) {
        // Switches the log utility and SdkCore's settings together, so logging output matches the
        // stored debug flag.
        LogUtil.setLogEnabled(useDebugLog);
        SdkCore.getInstance().getSettings(context).setDebugMode(useDebugLog);
    }

    @Override
    public void setFullScreen(Context context, boolean isFullScreen) {
        AppPreferences.setBooleanPref(context, "isFullScreen", isFullScreen);
        SdkCore.getInstance().getSettings(context).setFullScreen(isFullScreen);
    }

    @Override
    public void setScreenOrientation(Context context, int screenOrientation) {
        AppPreferences.setIntPref(context, "screenOrientation", screenOrientation);
        SdkCore.getInstance().getSettings(context).setScreenOrientation(screenOrientation);
    }

    @Override
    public void startFloatView(final Context context) {
        // With no current account the call returns silently, without the error toast.
        if (SdkCore.getInstance().getCurrentAccount(context) == null) {
            return;
        }
        if (checkActivityContext(context)) {
            return;
        }
        FloatServiceLauncher.getInstance().startService(context);
    }

    @Override
    public void startFloatView(final Context context, AbstractFloatView.Direction direction, float directionY, boolean canAdsorbMove, boolean useSmallType) {
        if (SdkCore.getInstance().getCurrentAccount(context) == null) {
            return;
        }
        if (checkActivityContext(context)) {
            return;
        }

        // 开启悬浮窗弹窗
        if (!AppPreferences.getBooleanPref(context, "preference_floatview_setting_alert_state", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, ResourceHelper.getResourceId(context, "LibDialog", "style"));
            builder.setAlertMessage("是否已开启悬浮窗？\n[系统设置->应用程序->当前应用]")
                    .setPositiveButton("设置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppSettingsUtil.openAppSettings(context, context.getPackageName());
                        }
                    })
                    .setNegativeButton("关闭", null);
            builder.create().show();
            AppPreferences.setBooleanPref(context, "preference_floatview_setting_alert_state", true);
        }


        // canAdsorbMove is used while adsorbMode is 0. A nonzero adsorbMode makes adsorbFlag
        // decide instead.
        FloatConfig config = new FloatConfig.FloatConfigBuilder(useSmallType)
                .setDirection(direction)
                .setDirectionY(directionY)
                .setCanAdsorbMove(adsorbMode != 0 ? adsorbFlag : canAdsorbMove)
                .build();
        FloatServiceLauncher.getInstance().startWithConfig(context, config);
    }
}

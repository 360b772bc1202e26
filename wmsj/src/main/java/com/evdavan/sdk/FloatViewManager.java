/*
 * Keeps the float window settings in one shared instance and starts or stops the float window
 * service from them. showFloatView and resumeFloatView run only when SdkCore reports a current
 * account and the context is an Activity. showFloatView also shows a one-time settings prompt,
 * then builds a FloatConfig from the stored fields, so setFloatViewConfig must come first for new
 * values to apply. pauseFloatView stops the service without these checks.
 */
package com.evdavan.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.evdavan.sdk.account.AppPreferences;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.evdavan.sdk.floatwindow.FloatConfig;
import com.evdavan.sdk.floatwindow.FloatServiceLauncher;
import com.evdavan.sdk.ui.view.AlertDialog;
import com.evdavan.sdk.util.AppSettingsUtil;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 
 * @desc 全局浮动窗口管理
 *
 */
final class FloatViewManager {
	
	private int updateCount;
	private static final FloatViewManager instance = new FloatViewManager();
	private AbstractFloatView.Direction direction = AbstractFloatView.Direction.LEFT;
	private float directionY = 0.2f;
	private boolean canAdsorbMove = true;
	private boolean useSmallFloatView = false;

	private FloatViewManager() {
	}

	public static FloatViewManager getInstance() {
		return instance;
	}
	
	public void showFloatView(final Context context){
		// The account check runs first, so with no account even a non-Activity context returns
		// silently, with no toast.
		if(SdkCore.getInstance().getCurrentAccount(context) == null)return;
		if (isInvalidContext(context))return;
		// The flag defaults to false, so the prompt shows on the first call. It is set to true
		// right after the dialog is shown, whichever button is pressed.
		final boolean alertState = AppPreferences.getBooleanPref(context, "preference_floatview_setting_alert_state", false);
		if (!alertState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context, ResourceHelper.getResourceId(context, "LibDialog", "style"));
			builder.setAlertMessage("是否已开启悬浮窗？\n[系统设置->应用程序->当前应用]").setPositiveButton("设置", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppSettingsUtil.openAppSettings(context, context.getPackageName());
				}
			}).setNegativeButton("关闭", null);
			AlertDialog dialog = builder.create();
			dialog.show();
			AppPreferences.setBooleanPref(context, "preference_floatview_setting_alert_state", true);
		}
		
		// Before any setter runs, the stored values are LEFT, 0.2, movable and normal size.
		FloatConfig.FloatConfigBuilder builder = new FloatConfig.FloatConfigBuilder(useSmallFloatView).
				setDirection(direction).setDirectionY(directionY);
		FloatConfig floatConfig = builder.setCanAdsorbMove(canAdsorbMove).build();
		FloatServiceLauncher.getInstance().startWithConfig(context, floatConfig);
	}
	
	public void setFloatViewConfig(AbstractFloatView.Direction direction,float directionY,boolean movable,boolean useSmall){
		this.direction = direction;
		this.directionY = directionY;
		this.canAdsorbMove = movable;
		this.useSmallFloatView = useSmall;
	}
	
	/**
	 * Changes only the stored value; the running window keeps its config until showFloatView
	 * builds a new one.
	 */
	public void setCanAdsorbMove(boolean canAdsorbMove){
		this.canAdsorbMove = canAdsorbMove;
		this.updateCount ++;
	}
	
	/**
	 * stop floatview service
	 */
	public static void pauseFloatView(Context context){
		FloatServiceLauncher.getInstance().stopService(context, false);
	}
	
	/**
	 * start floatview service
	 */
	public static void resumeFloatView(Context context){
		if(SdkCore.getInstance().getCurrentAccount(context) == null)return;
		if (isInvalidContext(context))return;
		FloatServiceLauncher.getInstance().startService(context);
	}
	
	private static boolean isInvalidContext(final Context context) {
		boolean result = false;
		// Any context that is not an Activity, such as an application context, gets a toast and is
		// rejected.
		if (!(context instanceof Activity)) {
			ToastUtil.show(context, "startFloatView接口传递Context参数错误！");
			result = true;
		}
		return result;
	}
}

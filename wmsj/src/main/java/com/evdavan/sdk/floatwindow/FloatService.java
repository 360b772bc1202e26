/*
 * Runs the floating button as a started service that refuses binding. onCreate registers for
 * account events and configuration changes. The first onStartCommand builds a SmallFloatButton or
 * a FloatView from the intent extras, sets its new-message flag and shows it. onDestroy destroys
 * the view and unregisters both listeners.
 */
package com.evdavan.sdk.floatwindow;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.account.AccountManager;

/**
 * 此类是 浮标的Service
 */
public class FloatService extends Service implements AccountManager.EventListener, AbstractFloatView.FloatCallback {
	
	private AbstractFloatView floatView;
	//启动时从intent中传入的url
	private String url;
	
	//监听配置变化（如屏幕方向变化）
	public BroadcastReceiver configReceiver = new BroadcastReceiver() {

		@Override
		/**
		 * 配置变化时更新屏幕尺寸
		 */
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				floatView.updateScreenParams(context);
			}
		}
	};

	/**
	 * 刷新浮标的新消息标记
	 */
	@Override
	public final void onAccountChanged() {
		// Also called directly from onStartCommand. The null check covers account events that
		// arrive after onCreate but before the first start has built the view.
		boolean newMessage = SdkCore.getInstance().hasNewMessage(getApplicationContext());
		if (floatView != null) {
			floatView.setNewMessage(newMessage);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		AccountManager.getInstance().addListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		registerReceiver(configReceiver, filter);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (floatView != null) {
			floatView.destroyView();
		}
		unregisterReceiver(configReceiver);
		AccountManager.getInstance().removeListener(this);
	}
	
	/**
	 * 1. 在startService的时候，获取浮标的状态、屏幕的方向等相关信息（已经在intent中获取了）
     * 2. 浮标准备完成，展示出来。
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start builds a view, and later starts keep the existing view and url. A
		// missing DIRECTION_Y defaults to 0.2 and a missing CAN_ADSORB_MOVE to true.
		if (floatView == null) {
			if (intent.getBooleanExtra("use_small_float_view", false)) {
				floatView = new SmallFloatButton(getApplication(), (AbstractFloatView.Direction) intent.getSerializableExtra(AbstractFloatView.DIRECTION),
						intent.getFloatExtra(AbstractFloatView.DIRECTION_Y, 0.2f),
						intent.getBooleanExtra(AbstractFloatView.CAN_ADSORB_MOVE, true));
			} else {
				 floatView = new FloatView(getApplication(), (AbstractFloatView.Direction) intent.getSerializableExtra(AbstractFloatView.DIRECTION),
	                    intent.getFloatExtra(AbstractFloatView.DIRECTION_Y, 0.2f),
	                    intent.getBooleanExtra(AbstractFloatView.CAN_ADSORB_MOVE, true),
	                    this);
			}
            url = intent.getStringExtra(AbstractFloatView.URL);
            onAccountChanged();
            floatView.showFloatView();
        }
        
        // If the process is killed, the system restarts the service with the last intent, so the
        // view is rebuilt from the same extras.
        return START_REDELIVER_INTENT;
    }
	
	
}

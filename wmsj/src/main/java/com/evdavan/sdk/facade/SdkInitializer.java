/*
 * Sets up the SDK at game start. It stores the app id, key and channel in SdkCore, mirrors them
 * into the pay module's app info, and wires pay UI events to the floating window and the account
 * home. It also records a uid from the VIEW intent that launched the activity and starts reporting
 * and crash handling. When a network is available, two background requests then fetch an
 * announcement to show in a dialog and the URL for the floating view's content.
 */
package com.evdavan.sdk.facade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.PayModule;
import com.evdavan.pay.bean.PayAppInfo;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.diagnostic.CrashHandler;
import com.evdavan.sdk.diagnostic.DeviceInfoCollector;
import com.evdavan.sdk.floatwindow.FloatServiceLauncher;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.umeng.UmengAgent;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;

public final class SdkInitializer implements GameApp {
  @Override
  public final void initAppInfo(final Context context, final int appId, String appKey,
      final int channelId) {
    // check parameter
    if (context == null) {
      throw new IllegalArgumentException("context is null!");
    }

    // A channel id of zero or below only shows a toast; setup continues with that value.
    if (channelId <= 0) {
      ToastUtil.show(context, ResourceHelper.getString(context, "init_toast"));
    }

    SdkCore.getInstance().setAppInfo(context, appId, appKey, channelId);

    new PayModule();
    // The pay module receives the same id, key and channel, with fromSdk set to true.
    PayAppInfo appInfo = new PayAppInfo();
    appInfo.setAppId(appId);
    appInfo.setAppKey(appKey);
    appInfo.setChannelId(channelId);
    appInfo.setFromSdk(true);
    SdkCore.getPayApi(context).setAppInfo(appInfo);
    // The floating view is stopped while the pay UI shows and restarted on close only when an
    // account is logged in; resumeAfterPay runs either way.
    SdkCore.getPayApi(context).setPayUiCallback(new PayManager.PayUiCallback() {

      @Override
      public void onPayViewShown() {
        // 关闭悬浮窗
        FloatServiceLauncher.getInstance().stopService(context, false);
      }

      @Override
      public void onPayViewClosed() {
        // 显示悬浮窗
        if (EvdavanPlatform.getInstance().getCurrentAccount(context) != null) {
          EvdavanPlatform.getInstance().startFloatView(context);
        }
        SdkCore.getInstance().resumeAfterPay(context);
      }

      @Override
      public void onAccountHomeRequested() {
        // 打开帐号中心
        EvdavanPlatform.getInstance().startAccountHome(context);
      }
    });

    // 判断Activity是否由带uid的链接启动
    if (context instanceof Activity) {
      Intent i = ((Activity) context).getIntent();
      if (Intent.ACTION_VIEW.equals(i.getAction())) {
        Uri uri = i.getData();
        if (uri != null) {
          String uid = uri.getQueryParameter("uid");
          if (!TextUtils.isEmpty(uid)) {
            SdkCore.getInstance().setLaunchUid(uid);
          }
        }
      }
    }

    // Reporting and crash handling start before onInitFinished tells SdkCore that setup is done.
    DeviceInfoCollector.getInstance(context).uploadReport("start");
    DeviceInfoCollector.getInstance(context).uploadDeviceInfo();
    CrashHandler.getInstance().init(context);

    SdkCore.getInstance().onInitFinished(context);

    // Each request has its own network check; the URL task gets the application context because it
    // only stores a string and shows no UI.
    if (NetworkUtil.getInstance(context).isNetworkAvailable()) {
      new MessageDialogTask(context).startTask();
    }
    if (NetworkUtil.getInstance(context).isNetworkAvailable()) {
      new UrlContentTask(context.getApplicationContext()).startTask();
    }

    UmengAgent.getInstance().init(context);

  }

  /**
   * Fetches the announcement text and shows it in a non-cancelable dialog that closes only through
   * its confirm button.
   */
  final class MessageDialogTask extends AsyncRequestTask {

    private Context context;
    private Dialog messageDialog;

    public MessageDialogTask(Context context) {
      super(context, "", false);
      this.context = context;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
      AccountApi api = new AccountApi(context);
      return api.getAnnouncement();
    }

    @Override
    protected final void onSuccess(ApiResult<?> result) {
      // The dialog is built once per task; the result data is cast to String and placed in the
      // layout's message view.
      if (messageDialog == null) {
        String msg = (String) result.getData();
        View.OnClickListener confirmListener = new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            messageDialog.dismiss();
            cancel(true);
          }
        };
        View view = LayoutInflater.from(context)
            .inflate(ResourceHelper.getResourceId(context, "lib_message_dialog", "layout"), null);
        view.findViewById(ResourceHelper.getResourceId(context, "confirm", "id"))
            .setOnClickListener(confirmListener);
        ((TextView) view.findViewById(ResourceHelper.getResourceId(context, "message", "id")))
            .setText(msg);
        Dialog dialog = new Dialog(context,
            ResourceHelper.getResourceId(context, "LibLoadingDialog", "style"));
        dialog.setCancelable(false);
        dialog.setContentView(view);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // 横屏固定宽度，竖屏不超过屏幕宽度
        if (context.getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE) {
          attributes.width = DensityUtil.dip2px(context, 380);
        } else {
          attributes.width = Math.min(displayMetrics.widthPixels, DensityUtil.dip2px(context, 340));
        }
        dialog.getWindow().setAttributes(attributes);
        messageDialog = dialog;
      }
      if (messageDialog != null && !messageDialog.isShowing()) {
        messageDialog.show();
      }
    }

    @Override
    protected void onFailure(ApiResult<?> result) {

    }
  }

  /**
   * Stores the fetched URL in the static FloatView.URL_CONTENT, where a later floating view can
   * read it; on failure the field keeps its previous value.
   */
  final class UrlContentTask extends AsyncRequestTask {

    private Context context;

    public UrlContentTask(Context context) {
      super(context, "", false);
      this.context = context;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
      AccountApi api = new AccountApi(context);
      return api.getFloatViewUrl();
    }

    @Override
    protected final void onSuccess(ApiResult<?> result) {
      String url = (String) result.getData();
      FloatView.URL_CONTENT = url;
    }

    @Override
    protected void onFailure(ApiResult<?> result) {

    }
  }


}

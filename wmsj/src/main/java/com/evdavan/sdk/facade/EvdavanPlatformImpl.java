/*
 * Routes the game-facing SDK calls into SdkCore, the login screens and the fragment-hosting
 * activities: login, payment, account lookup, account pages, forum, sharing and friend requests.
 * Most entry points first read the current account from SdkCore. They stop with a toast when that
 * account is null or the app info is invalid, so they depend on app info having been set. Login
 * validation and account validation run off the UI thread in AsyncTask subclasses, and their
 * results come back through listeners held in SdkCore or in this object's fields. The
 * loginInProgress flag is shared between loginForGame and AutoLoginTask, and it keeps a second
 * game login from starting while an auto-login is pending.
 */
package com.evdavan.sdk.facade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.PayAccount;
import com.evdavan.pay.listener.PayExitListener;
import com.evdavan.pay.listener.PayResultListener;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.account.AccountManager;
import com.evdavan.sdk.account.LoginManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.floatwindow.FloatServiceLauncher;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.friend.SendFriendRequestFragment;
import com.evdavan.sdk.ui.home.AccountInfoFragment;
import com.evdavan.sdk.ui.home.CompleteAccountInfoFragment;
import com.evdavan.sdk.ui.home.ForumFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.LocalLoginFragment;
import com.evdavan.sdk.ui.login.WebLoginFragment;
import com.evdavan.sdk.ui.share.SharePickerFragment;
import com.evdavan.sdk.ui.share.ShareToQQWeiboFragment;
import com.evdavan.sdk.ui.share.ShareToSinaWeiboFragment;
import com.evdavan.sdk.ui.view.AlertDialog;
import com.evdavan.sdk.util.ClickUtil;
import com.evdavan.sdk.util.DialogUtil;
import com.evdavan.sdk.util.InputValidator;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;

/**
 * Implements EvdavanSdkApi, mostly by delegating to SdkCore. The listener fields are replaced by
 * each new call, so only the latest listener hears results.
 */
public final class EvdavanPlatformImpl implements EvdavanSdkApi {

  /**
   * Set by getValidAccount but read only when ValidAccountTask finishes, so the listener that is
   * called is whichever one is stored at that moment, not when the task started.
   */
  private EvdavanPlatform.OnValidAccountListener validAccountListener;
  /**
   * Read only inside the PayResultListener built in payment; a null here makes that callback log a
   * warning instead of reporting the pay code.
   */
  private EvdavanPlatform.OnPayProcessListener payProcessListener;
  /**
   * True from AutoLoginTask construction until its onPostExecute runs or the user taps its loading
   * dialog; while true, loginForGame sets only the login type and returns.
   */
  private boolean loginInProgress;

  @Override
  public final void initWeixin(Context context, String appid) {
    SdkCore.getInstance().initWeixin(context, appid);
  }

  @Override
  public final void payment(Context context, EvdavanOrder order,
      EvdavanPlatform.OnPayProcessListener onPayProcessListener) {
    // A repeat tap inside ClickUtil's window returns silently, so the previously stored pay
    // listener stays in place.
    if(ClickUtil.isFastDoubleClick()){
      return;
    }
    Account account = SdkCore.getInstance().getCurrentAccount(context);
    // Any of the three missing inputs aborts the payment without calling the listener; only the
    // missing-account case tells the user, the other two only log.
    if (account == null || SdkCore.getInstance().getAppInfo(context) == null || order == null) {
      if (account == null) {
        Toast.makeText(context, ResourceHelper.getString(context, "lib_no_user_login"),
            Toast.LENGTH_LONG).show();
      }
      LogUtil.warn("GameCommonI", "not login or no AppInfo or no EvdavanOrder");
      return;
    }

    // 关闭悬浮窗
    FloatServiceLauncher.getInstance().stopService(context, false);

    // Userid 和 token 保存在Account里面，这里构建支付所需的帐号信息
    payProcessListener = onPayProcessListener;

    // Only the user id, token and temp-account flag are copied from the logged-in Account into the
    // object the pay module receives.
    PayAccount payAccount = new PayAccount();
    payAccount.setUserId(account.getUserId());
    payAccount.setToken(account.getToken());
    payAccount.setTempAccount(account.isTempAccount());
    // The exit listener hands control back to SdkCore when the pay UI closes, while the result
    // listener forwards the numeric pay code to whatever payProcessListener is stored at that
    // time.
    SdkCore.getPayApi(context).startPay(
        order,
        payAccount,
        new PayExitListener() {

          @Override
          public void onExit() {
            SdkCore.getInstance().onPayExit(context);
          }
        },
        new PayResultListener() {

          @Override
          public void onResult(int code) {
            if (payProcessListener != null) {
              payProcessListener.finishPayProcess(code);
            } else {
              LogUtil.warn("GameCommonI", "OnPayProcessListener is null");
            }
          }
        });

    // The page-close listener on SdkCore is cleared after the pay flow has been started.
    SdkCore.getInstance().setOnPageCloseListener(context, null);

  }

  @Override
  public final int getLoginStatus(Context context) {
    // Maps the current account's platform to a status: no account gives 0, platform -1 gives 2,
    // platforms 0 to 3 give 1, and any other platform falls through to 0. For example, an account
    // with platform 2 yields 1, which makes startAccountHome open AccountInfoFragment.
    int status = 0;
    Account account = getCurrentAccount(context);
    if (account != null) {
      // 按帐号平台返回登录状态
      switch (account.getPlatform()) {
        case -1:
          status = 2;
          break;
        case 0:
        case 1:
        case 2:
        case 3:
          status = 1;
          break;
        default:
          break;
      }
    }
    return status;
  }

  @Override
  public final void doEvdavanLogin(Context context) {
    doEvdavanLogin(context, null);
  }

  @Override
  public final void doEvdavanLogin(Context context, EvdavanPlatform.OnLoginListener onLoginListener) {
    // Records login type 1 and the listener, which may be null from the one-argument overload, on
    // SdkCore before opening the local login fragment with clear-top; the listener replaces any
    // earlier one.
    SdkCore.getInstance().setLoginType((short) 1);
    SdkCore.getInstance().setLoginListener(onLoginListener);
    ActivityLogin.startFragmentClearTop(context, LocalLoginFragment.class);
  }

  @Override
  public final void doTortatixLogin(Context context) {
    doTortatixLogin(context, null);
  }

  @Override
  public final void doTortatixLogin(Context context, EvdavanPlatform.OnLoginListener onLoginListener) {
    // Same sequence with login type 2 and the web login fragment, but started without the
    // clear-top variant.
    SdkCore.getInstance().setLoginType((short) 2);
    SdkCore.getInstance().setLoginListener(onLoginListener);
    ActivityLogin.startFragment(context, WebLoginFragment.class);
  }

  @Override
  public final void loginForGame(Context context, boolean autoLogin) {
    // The overloads default the listener to null and autoLogin to true.
    loginForGame(context, null, autoLogin);
  }

  @Override
  public final void loginForGame(Context context, EvdavanPlatform.OnLoginListener onLoginListener) {
    loginForGame(context, onLoginListener, true);
  }

  @Override
  public final void loginForGame(Context context) {
    loginForGame(context, null, true);
  }

  @Override
  public final void loginForGame(Context context, EvdavanPlatform.OnLoginListener onLoginListener,
      boolean autoLogin) {
    // The login type is set to 0 even when the call then returns early because an auto-login is
    // running; the listener is replaced only after that check.
    SdkCore.getInstance().setLoginType((short) 0);
    if (loginInProgress) {
      return;
    }
    SdkCore.getInstance().setLoginListener(onLoginListener);
    // With invalid app info the user sees a toast and listeners get status 2 through
    // notifyLoginStatus; no login screen opens.
    if(!SdkCore.getInstance().isAppInfoValid(context)){
      Toast.makeText(context, ResourceHelper.getString(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
      SdkCore.getInstance().notifyLoginStatus(context, 2);
      return;
    }
    // Without a network nothing further happens and no status is sent.
    if (NetworkUtil.getInstance(context).isNetworkAvailable()) {
      Account account = SdkCore.getInstance().getCurrentAccount(context);

      // A stored account with autoLogin true is revalidated in the background; otherwise,
      // including autoLogin false, the login screen opens directly.
      if (account != null && autoLogin) {
        new AutoLoginTask(context, account).execute();
      } else {
        LoginManager.openLoginScreen(context);
      }
    }
  }

  /**
   * Validates a saved account off the UI thread while a cancellable loading dialog shows, then
   * either continues to the activation check or falls back to the login screen.
   */
  private final class AutoLoginTask extends AsyncTask<Object, Object, Object> {

    private Context context;
    private Account account;
    private Dialog loadingDialog;

    public AutoLoginTask(Context context, Account account) {
      this.context = context;
      this.account = account;
      // The outer flag is set at construction, before execute, so a loginForGame call made in
      // between already sees a login in progress.
      loginInProgress = true;
    }

    @Override
    protected Object doInBackground(Object... objects) {
      // onPostExecute unboxes this value as a Short, where 1 means the account validated.
      return LoginManager.validateAccount(context, account);
    }

    @Override
    protected void onPostExecute(Object result) {
      super.onPostExecute(result);
      if (loadingDialog != null && loadingDialog.isShowing()) {
        loadingDialog.dismiss();
      }
      // A result of 1 continues to the activation check; any other value reopens the login screen.
      Short loginResult = (Short) result;
      if (loginResult == 1) {
        LogUtil.debug("GameCommonI", "Constant.LOGIN_SUCCESS");
        LoginManager.openActivationIfNeeded(context);
      } else {
        LoginManager.openLoginScreen(context);
      }
      // The flag is cleared only after the next screen has been requested, so a login call made
      // during that hand-off is still ignored.
      loginInProgress = false;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (loadingDialog == null) {
        // Tapping the dialog dismisses it, cancels the task and reports status 3. After a cancel
        // AsyncTask skips onPostExecute, so this handler is the only place the flag is reset on
        // that path.
        loadingDialog = DialogUtil.createLoadingDialog(context, "正在自动登录...", new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            loadingDialog.dismiss();
            cancel(true);
            loginInProgress = false;
            SdkCore.getInstance().notifyLoginStatus(context, 3);
          }
        });
      }
      if (loadingDialog != null && !loadingDialog.isShowing()) {
        loadingDialog.show();
      }
    }
  }

  @Override
  public final Account getCurrentAccount(Context context) {
    return SdkCore.getInstance().getCurrentAccount(context);
  }

  @Override
  public final void changeAccountHeadPhoto(Context context, String picPath,
      EvdavanPlatform.OnAccountListener onAccountListener) {
    SdkCore.getInstance().changeHeadPhoto(context, picPath, onAccountListener);
  }

  @Override
  public final void changeAccountNickname(Context context, String nickname,
      EvdavanPlatform.OnAccountListener onAccountListener) {
    SdkCore.getInstance().changeNickname(context, nickname, onAccountListener);
  }

  @Override
  public final void setLoginListener(EvdavanPlatform.OnLoginListener onLoginListener) {
    SdkCore.getInstance().setLoginListener(onLoginListener);
  }

  @Override
  public final String getExternalInviteUrl(Context context) {
    Account account = getCurrentAccount(context);
    if (account == null) {
      Toast.makeText(context, ResourceHelper.getString(context, "lib_toast_not_login"),
          Toast.LENGTH_LONG).show();
      return null;
    } else {
      // sign=appid:userid:1
      String url = "http://user.platform.example/m/toApp?sign=%s:%s:%d";
      // The sign value is built as appId:userId:1; for example, app 100 and user 42 give
      // sign=100:42:1. Both ids are turned into strings first, and only the trailing 1 goes
      // through %d.
      return String.format(url, "" + SdkCore.getInstance().getAppId(context), account.getUserId() + "", 1);
    }
  }

  @Override
  public final void logoutAccount(Context context) {
    Account account = getCurrentAccount(context);
    if (account != null) {
      // Logout and the status-5 notification happen only when an account is present; with no
      // account the call does nothing.
      SdkCore.getInstance().logout(context, account);

      SdkCore.getInstance().notifyLoginStatus(context, 5);
    }
  }

  @Override
  public final void getValidAccount(Context context, EvdavanPlatform.OnValidAccountListener onValidAccountListener) {
    // The listener is stored before the app-info check, so even the failure path reports null to
    // it.
    this.validAccountListener = onValidAccountListener;
    if (!SdkCore.getInstance().isAppInfoValid(context)) {
      Toast.makeText(context, ResourceHelper.getString(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
      notifyValidAccount(null);
    } else {
      new ValidAccountTask(context).execute();
    }
  }

  /**
   * Single exit for getValidAccount results; a null account means no valid account could be
   * confirmed.
   */
  private void notifyValidAccount(Account account) {
    if (validAccountListener != null) {
      validAccountListener.onValidAccount(account);
    } else {
      LogUtil.warn("GameCommonI", "OnValidAccountListener is null");
    }
  }

  private final class ValidAccountTask extends AsyncTask<Object, Object, Object> {

    private Context context;

    public ValidAccountTask(Context context) {
      this.context = context;
    }

    @Override
    protected Object doInBackground(Object... params) {
      // Only the most recently stored account from the local database is checked, and an account
      // without a token yields 0 without any network call.
      Account account = AccountDao.getInstance(context).getLastAccount();
      AccountApi api = new AccountApi(context);
      short returnVal;
      if (account != null && !InputValidator.isEmpty(account.getToken())) {
        ApiResult<?> result = api.verifyToken(account);
        // Code 0 makes this account current in SdkCore, and code 10004 also removes it through
        // AccountManager. Every other code keeps the account stored but still yields 0.
        if (result.getCode() == 0) {
          SdkCore.getInstance().setCurrentAccount(account);
          returnVal = 1;
        } else if (result.getCode() == 10004) {
          AccountManager.getInstance().removeAccount(context, account);
          returnVal = 0;
        } else {
          returnVal = 0; // 其他情况也认为是未激活的帐号
        }
      } else {
        returnVal = 0; //未激活的帐号
      }

      return returnVal;
    }

    @Override
    protected void onPostExecute(Object result) {
      super.onPostExecute(result);
      // Result 1 reports the account that is now current in SdkCore, and any other result reports
      // null.
      short returnCode = (Short)result;
      switch (returnCode) {
        case 1:
          notifyValidAccount(SdkCore.getInstance().getCurrentAccount(context));
          break;
        default:
          notifyValidAccount(null);
          break;
      }
    }
  }

  @Override
  public final void startAccountHome(Context context) {
    // Opening the account home needs a logged-in account and valid app info; each failure shows
    // its own toast and returns.
    if(ClickUtil.isFastDoubleClick()){
      return;
    }
    Account account = SdkCore.getInstance().getCurrentAccount(context);
    if (account == null) {
      Toast.makeText(context, ResourceHelper.getString(context, "lib_no_user_login"),
          Toast.LENGTH_LONG).show();
      return;
    } else {
      if(!SdkCore.getInstance().isAppInfoValid(context)){
        Toast.makeText(context, ResourceHelper.getString(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
        return;
      }
    }
    Intent intent;
    // Status 1 (platforms 0 to 3) opens the account info page; any other status, such as 2 for
    // platform -1, opens the complete-account-info page instead.
    if (EvdavanPlatform.getInstance().getLoginStatus(context) == 1) {
      intent = ActivityContainer.createIntent(context, AccountInfoFragment.class);
    } else {
      intent = ActivityContainer.createIntent(context, CompleteAccountInfoFragment.class);
    }
    context.startActivity(intent);
    // After the page starts, the page-close listener is cleared and SdkCore is told that an SDK
    // page opened.
    SdkCore.getInstance().setOnPageCloseListener(context, null);
    SdkCore.getInstance().onSdkPageOpened(context);
  }

  /**
   * Uses the same checks and bookkeeping as startAccountHome; the type string reaches
   * ForumFragment under the forum_show_type extra.
   */
  private static void startForumWithType(Context context, String forumShowType) {
    if(ClickUtil.isFastDoubleClick()){
      return;
    }
    Account account = SdkCore.getInstance().getCurrentAccount(context);
    if (account == null) {
      Toast.makeText(context, ResourceHelper.getString(context, "lib_no_user_login"),
          Toast.LENGTH_LONG).show();
      return;
    } else {
      if (!SdkCore.getInstance().isAppInfoValid(context)) {
        Toast.makeText(context, ResourceHelper.getString(context, "lib_init_app_error"),
            Toast.LENGTH_LONG).show();
        return;
      }
    }
    Intent forumIntent = ActivityContainer.createIntent(context, ForumFragment.class);
    forumIntent.putExtra("forum_show_type", forumShowType);
    context.startActivity(forumIntent);
    SdkCore.getInstance().setOnPageCloseListener(context, null);
    SdkCore.getInstance().onSdkPageOpened(context);
  }

  @Override
  public final void startAccountForum(Context context) {
    startForumWithType(context, "forum_show_normal");
  }

  @Override
  public final void startCustomerForum(Context context) {
    startForumWithType(context, "forum_show_customer");
  }

  // shareType: 0 分享给微信好友，1 分享到朋友圈
  private static void shareByType(Context context, short shareType, String shareUrl,
      String shareTitle, String shareContent, String sharePicUrl) {
    // Without an available Weixin handler the user gets a toast. Without a network the call does
    // nothing, and a shareType other than 0 or 1 is ignored. Type 0 passes true and type 1 passes
    // false as the last shareWebPage argument.
    if (!SdkCore.getInstance().getWeixinHandler().isAvailable()) {
      Toast.makeText(context, ResourceHelper.getString(context, "EvdavanPlatform_1"), Toast.LENGTH_LONG).show();
      return;
    }
    if (NetworkUtil.getInstance(context).isNetworkAvailable()) {
      switch (shareType) {
        case 0:
          SdkCore.getInstance().getWeixinHandler().shareWebPage(shareUrl, shareTitle, shareContent, sharePicUrl, true);
          break;
        case 1:
          SdkCore.getInstance().getWeixinHandler().shareWebPage(shareUrl, shareTitle, shareContent, sharePicUrl, false);
          break;
        default:
          break;
      }
    }
  }

  @Override
  public final void shareToWeixinFriend(Context context, String shareUrl, String shareTitle,
      String shareContent, String sharePicUrl) {
    shareByType(context, (short) 0, shareUrl, shareTitle,
        shareContent, sharePicUrl);
  }

  @Override
  public final void shareToWeixinCommunity(Context context, String shareUrl, String shareTitle,
      String shareContent, String sharePicUrl) {
    shareByType(context, (short) 1, shareUrl, shareTitle,
        shareContent, sharePicUrl);
  }

  @Override
  public final void shareToQQWeibo(Context context, String shareContent, String sharePicLocalPath) {
    // Four outcomes: no account or no bind info shows a toast. An account without QQ Weibo bound
    // starts binding with bind type 0, carrying the content and picture path in a Bundle. A bound
    // account opens the share fragment with the same two extras.
    Account account = SdkCore.getInstance().getCurrentAccount(context);

    if (account == null) {
      Toast.makeText(context, ResourceHelper.getString(context, "lib_no_user_login"),
          Toast.LENGTH_LONG).show();
    } else if (account.getBindInfo() == null) {
      Toast.makeText(context, ResourceHelper.getString(context, "lib_not_get_bind_info"),
          Toast.LENGTH_LONG).show();
    } else if (!account.getBindInfo().isQQWeiboBound()) {
      Bundle data = new Bundle();
      data.putString("share_content", shareContent);
      data.putString("share_pic_path", sharePicLocalPath);
      SdkCore.startBind(context, (short) 0, data);
    } else {
      Intent intent = ActivityContainer.createIntent(context, ShareToQQWeiboFragment.class);
      intent.putExtra("share_content", shareContent);
      intent.putExtra("share_pic_path", sharePicLocalPath);
      context.startActivity(intent);
    }
  }

  @Override
  public final void shareToQQWeibo(Context context, String shareContent, String sharePicLocalPath,
      EvdavanPlatform.OnShareListener onShareListener) {
    // The share listener is set on SdkCore before delegating, so it is in place even when the
    // delegate only shows a toast.
    SdkCore.getInstance().setShareListener(onShareListener);
    shareToQQWeibo(context, shareContent, sharePicLocalPath);
  }

  @Override
  public final void shareToSinaWeibo(Context context, String content, String localImage) {
    // Same branching as shareToQQWeibo, but it checks the Sina Weibo binding and uses bind type 2.
    Account account = SdkCore.getInstance().getCurrentAccount(context);

    if (account == null) {
      Toast.makeText(context, ResourceHelper.getString(context, "lib_no_user_login"),
          Toast.LENGTH_LONG).show();
    } else if (account.getBindInfo() == null) {
      Toast.makeText(context, ResourceHelper.getString(context, "lib_not_get_bind_info"),
          Toast.LENGTH_LONG).show();
    } else if (!account.getBindInfo().isSinaWeiboBound()) {
      Bundle data = new Bundle();
      data.putString("share_content", content);
      data.putString("share_pic_path", localImage);
      SdkCore.startBind(context, (short) 2, data);
    } else {
      Intent intent = ActivityContainer.createIntent(context, ShareToSinaWeiboFragment.class);
      intent.putExtra("share_content", content);
      intent.putExtra("share_pic_path", localImage);
      context.startActivity(intent);
    }
  }

  @Override
  public final void shareToSinaWeibo(Context context, String shareContent, String sharePicLocalPath,
      EvdavanPlatform.OnShareListener onShareListener) {
    SdkCore.getInstance().setShareListener(onShareListener);
    shareToSinaWeibo(context, shareContent, sharePicLocalPath);
  }

  @Override
  public final void openPickerToShare(Context context, String shareTitle, String shareUrl,
      String shareContent, String sharePicUrl, String sharePicPath, EvdavanPlatform.OnShareListener onShareListener) {
    // Unlike the Weibo methods, no account is checked here. All five share fields go to the picker
    // fragment, and SINGLE_TOP reuses the picker if it is already on top.
    SdkCore.getInstance().setShareListener(onShareListener);

    Intent i = ActivityContainer.createIntent(context, SharePickerFragment.class);
    i.putExtra("share_title", shareTitle);
    i.putExtra("share_url", shareUrl);
    i.putExtra("share_content", shareContent);
    i.putExtra("share_pic_url", sharePicUrl);
    i.putExtra("share_pic_path", sharePicPath);
    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    context.startActivity(i);
  }

  @Override
  public final void sendFriendRequest(final Context context, long uid) {
    if(ClickUtil.isFastDoubleClick()){
      return;
    }
    Account account = SdkCore.getInstance().getCurrentAccount(context);
    // Checks run in this order: no account, a request to oneself, an app id of 0, then a zero uid;
    // the target is used only after all of them pass.
    if (account == null) {
      Toast.makeText(context, ResourceHelper.getString(context, "lib_toast_not_login"),
          Toast.LENGTH_LONG).show();
    } else if (account.getUserId() == uid) {
      ToastUtil.show(context, "不能向自己发送加好友请求！");
      return;
    } else {
      int appId = SdkCore.getInstance().getAppId(context);
      if (appId == 0) {
        Toast.makeText(context, ResourceHelper.getString(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
        return;
      }
      // 显示发送请求加好友的界面
      if (context != null && uid != 0) {
        // A temp account gets a dialog whose confirm button opens the complete-account-info page
        // and whose cancel button does nothing; no friend request is sent on this path.
        if (account.isTempAccount()) {
          // is temp account
          AlertDialog.Builder builder = new AlertDialog.Builder(context, ResourceHelper.getResourceId(context, "LibDialog", "style"));
          builder.setAlertMessage(ResourceHelper.getString(context, "lib_complete_dialog_tips"))
              .setPositiveButton(ResourceHelper.getString(context, "lib_complete_dialog_confirm"), new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                  Intent intent = ActivityContainer.createIntent(context, CompleteAccountInfoFragment.class);
                  context.startActivity(intent);
                }
              }).setNegativeButton(ResourceHelper.getString(context, "lib_complete_dialog_cancel"), new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                }
              });
          AlertDialog alertDialog = builder.create();
          alertDialog.show();
        } else {
          // is normal account
          Intent sendFriendRequestIntent = ActivityContainer.createIntent(context, SendFriendRequestFragment.class);
          // The target uid goes in as a long extra and the current app id as the friend source.
          sendFriendRequestIntent.putExtra("targetUserId", uid);
          sendFriendRequestIntent.putExtra("friendSource", SdkCore.getInstance().getAppId(context));
          sendFriendRequestIntent.putExtra("isSettingActivityTransparent", true);
          context.startActivity(sendFriendRequestIntent);
        }
      } else {
        Toast.makeText(context, ResourceHelper.getString(context, "lib_toast_no_uid"),
            Toast.LENGTH_LONG).show();
      }
    }
  }
}

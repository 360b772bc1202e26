/*
 * Runs third-party or web-account login, or account binding, inside a WebView. The platform code
 * (2, 1 or 3) and action_type from the arguments choose which login or bind URL buildLoginUrl
 * returns. initWebView loads it from the URLs at hand and reloads when fresh URLs arrive.
 * LoginWebViewClient waits for a page on the login server's host whose URL contains /m/home and
 * parses its query parameters. It then either builds an Account and saves it through LoginTask, or
 * applies the bind result to the current account. Most outcomes end in finishLoginPage, which
 * stops loading and finishes the host activity.
 */
package com.evdavan.sdk.ui.login;

import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.evdavan.sdk.account.AccountManager;
import com.evdavan.sdk.account.LoginManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.LoginUrls;
import com.evdavan.sdk.callback.UrlReadyListener;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.ui.BaseWebFragment;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.net.URLDecoder;

/**
 * 第三方登录fragment。
 */
public class WebLoginFragment extends BaseWebFragment {

    private short platform;
    private String actionType;
    //判断是否是第三方登录
    private boolean isThirdParty;

    private AccountApi accountApi;

    private void loadLoginPage(LoginUrls loginUrls) {
        // A null argument is ignored, so if getLoginUrls returns null, only the listener callback
        // loads the page.
        if (loginUrls != null) {
            // Stored so isLoginServerUrl and onStop can rebuild the same URL later.
            this.loginUrls = loginUrls;

            String url = buildLoginUrl(loginUrls);
            webView.loadUrl(url);
        }
    }

    final String buildLoginUrl(LoginUrls loginUrls) {
        String url = null;
        // Bind mode applies only when action_type is account_type_complete, as set by
        // ActivityLogin.startFragmentForResult. It also needs a current account, or url stays
        // null.
        if (!TextUtils.isEmpty(actionType) && actionType.equals("account_type_complete")) {
            Account localAccount = mCorePlatform.getCurrentAccount(mContext);
            if (localAccount != null) {
                if (platform == 2) {
                    url = loginUrls.getSinaBindUrl(mContext);
                } else if (platform == 1) {
                    url = loginUrls.getQqBindUrl(mContext);
                } else if (platform == 3) {
                    url = loginUrls.getWebAccountBindUrl(mContext);
                }
            }
        } else {
            if (platform == 2) {
                url = loginUrls.getSinaLoginUrl(mContext);
            } else if (platform == 1) {
                url = loginUrls.getQqLoginUrl(mContext);
            } else if (platform == 3) {
                url = loginUrls.getWebAccountLoginUrl(mContext);
            }
        }
        // Returns null for platform 0 or any code other than 1, 2 and 3.
        return url;
    }


    private boolean isLoginServerUrl(String url) {
        if (loginUrls == null || url == null) {
            return false;
        }
        String loginUrl = buildLoginUrl(loginUrls);
        if (loginUrl == null) {
            return false;
        }
        // Only hosts are compared, case-insensitively; hosts differing only in case match,
        // whatever their paths or schemes.
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(loginUrl).getHost());
    }

    private void finishLoginPage() {
        webView.stopLoading();

        // 结束登录页面所在的activity
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected final void initWebView() {
        webView.setWebViewClient(new LoginWebViewClient());
        webView.setWebChromeClient(new BaseWebChromeClient());

        // The close button plays the host's exit animation before going back, so the host must be
        // ActivityLogin.
        deleteView.setDeleteListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((ActivityLogin) getActivity()).applyExitAnimation(platform);
                goBack();
            }
        });

        // 先用已有的Urls加载，Urls就绪后再重新加载
        LoginUrls loginUrls = mCorePlatform.getLoginUrls(mContext, new UrlReadyListener() {
            @Override
            public final void onUrlsReady(LoginUrls loginUrls) {
                loadLoginPage(loginUrls);
            }
        });

        // Loads at once with whatever URLs getLoginUrls returned; the listener may later call
        // loadLoginPage again and reload.
        loadLoginPage(loginUrls);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        accountApi = new AccountApi(mContext);
        if (getArguments() != null) {
            // A missing platform defaults to 0, which marks a non-third-party login; with no
            // arguments at all, the field defaults leave platform 0 and isThirdParty false.
            platform = getArguments().getShort("platform", (short) 0);
            actionType = getArguments().getString("action_type");
            if (platform != 0) {
                isThirdParty = true;
            } else {
                isThirdParty = false;
            }
        }
    }

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        // The flag passed depends on the login kind, not on the argument.
        super.onInitTitle(!isThirdParty);
        // Platform 0 leaves the title unchanged.
        if (platform == 2) {
            mTitleLayout.setTitle(getResString("ThirdLoginFragment_1"));
        } else if (platform == 1) {
            mTitleLayout.setTitle(getResString("ThirdLoginFragment_2"));
        } else if (platform == 3) {
            mTitleLayout.setTitle(getResString("ThirdLoginFragment_3"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // If a confirm dialog is showing when the fragment stops, it is dismissed and the login
        // page reloaded from the start.
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
            webView.loadUrl(buildLoginUrl(loginUrls));
        }
    }

    private final class LoginTask extends AsyncRequestTask {
        private Account account;

        public LoginTask(Account account) {
            super(WebLoginFragment.this.mContext, "", false);
            this.account = account;
        }

        @Override
        protected final void onCancel() {
            super.onCancel();
            // A cancelled save also closes the login page.
            finishLoginPage();
        }

        @Override
        protected final void onSuccess(ApiResult<?> result) {
            finishLoginPage();

            LoginManager.openActivationIfNeeded(mContext);
        }

        @Override
        protected final void onFailure(ApiResult<?> result) {
            finishLoginPage();
        }

        @Override
        protected final boolean checkBeforeExecute() {
            // With no network the task is cancelled instead of running the save.
            if (!NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
                cancel(true);
            } else {
                return super.checkBeforeExecute();
            }
            return true;
        }

        @Override
        protected final Object doInBackground(Object... params) {
            // Saves the account parsed from the URL together with this fragment's platform code.
            return LoginManager.saveAccountWithPlatform(mContext, account, platform);
        }
    }

    /**
     * 拦截登录结果页面地址，处理第三方登录或帐号绑定的结果
     */
    private final class LoginWebViewClient extends BaseWebViewClient {
        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load rather than proceeding.
            handler.cancel();
        }

        @Override
        public final boolean handleUrl(WebView view, String url) {
            LogUtil.debug("FragmentThirdLoginOrComplete", "url:" + url);
            // Both a login-server host and the /m/home path are required; any other URL makes
            // handleUrl return false.
            boolean userHasLoggedIn = isLoginServerUrl(url) && url.contains("/m/home");

            try {

                if (userHasLoggedIn) {
                    // Everything after the first '?' is split on '&', then each parameter is
                    // decoded. Without a '?', indexOf gives -1 and the whole URL is split.
                    String[] params = url.substring(url.indexOf("?") + 1).split("&");
                    for (int i = 0; i < params.length; i++) {
                        // Each whole key=value pair is decoded, so an encoded '=' inside a value
                        // becomes a real one; the value is still taken after the first '='.
                        params[i] = URLDecoder.decode(params[i]);
                    }
                    if (params != null && params.length > 0) {
                        // Any action_type other than account_type_complete takes the login branch,
                        // mirroring the choice in buildLoginUrl.
                        if (TextUtils.isEmpty(actionType) || !actionType.equals("account_type_complete")) {// 第三方登录
                            Account account = new Account();
                            for (String param : params) {
                                // Keys are matched by contains in this order, so the first key
                                // found anywhere in a pair wins; e.g. "nickname=xtoken=y" sets the
                                // nick to "xtoken=y". A non-numeric userId or flag throws
                                // NumberFormatException, which the catch turns into a false
                                // return.
                                if (param.contains("userId=")) {
                                    account.setUserId(Integer.parseInt(param.substring(param.indexOf("=") + 1)));
                                } else if (param.contains("username=")) {
                                    account.setUserName(param.substring(param.indexOf("=") + 1));
                                } else if (param.contains("nickname=")) {
                                    account.setNick(param.substring(param.indexOf("=") + 1));
                                } else if (param.contains("token=")) {
                                    account.setToken(param.substring(param.indexOf("=") + 1));
                                } else if (param.contains("flag=")) {
                                    account.setPlatform(Short.parseShort(param.substring(param.indexOf("=") + 1)));
                                } else if (param.contains("isActive")) {
                                    account.setActiveState(Boolean.parseBoolean(param.substring(param.indexOf("=") + 1)));
                                }
                            }
                            // Only a positive parsed id starts the save; otherwise a toast is
                            // shown and the page closes.
                            if (account.getUserId() > 0) {
                                new LoginTask(account).execute();
                            } else {
                                ToastUtil.show(mContext, getResString("ThirdLoginFragment_4"));

                                finishLoginPage();
                            }
                        } else { // 帐号第三方绑定
                            ApiResult baseResult = new ApiResult();
                            // The bind URL is built only when a current account exists, and the
                            // code below uses it without a null check.
                            Account account = mCorePlatform.getCurrentAccount(mContext);
                            for (String param : params) {
                                if (param.contains("error=")) {
                                    // error= sets the code and msg= the message; without error=
                                    // the code keeps ApiResult's default.
                                    baseResult.setCode(Integer.parseInt(param.substring(param.indexOf("=") + 1)));
                                } else if (param.contains("msg=")) {
                                    baseResult.setMessage(param.substring(param.indexOf("=") + 1));
                                }
                            }

                            // -101 shows an alert and returns at once, leaving the page open until
                            // the dialog's action calls finishLoginPage; the toast and finish
                            // below are skipped.
                            if (baseResult.getCode() == -101) {
                                showAlertDialog(getResString("ThirdLoginFragment_alert"), new Runnable() {
                                    @Override
                                    public void run() {
                                        finishLoginPage();
                                    }
                                });

                                webView.stopLoading();
                                return true;
                            } else if (baseResult.getCode() == 0) {
                                LogUtil.debug("FragmentThirdLoginOrComplete", "bind success");
                                for (String str : params) {
                                    if (str.contains("nickname=")) {
                                        String nickname = str.substring(str.indexOf("=") + 1);
                                        account.setNick(nickname);
                                    }
                                }
                                account.setPlatform(platform);
                                AccountManager.updateAccount(mContext, account);
                                getActivity().setResult(2);
                            } else if (baseResult.getCode() == 10010) {
                                LogUtil.debug("FragmentThirdLoginOrComplete", "bind failure " + params[0] + " " + params[1]);
                                for (String str : params) {
                                    if (str.contains("nickname=")) {
                                        String nickname = str.substring(str.indexOf("=") + 1);
                                        account.setNick(nickname);
                                    } else if (str.contains("flag=")) {
                                        account.setPlatform(Short.parseShort(str.substring(str.indexOf("=") + 1)));
                                    }
                                }
                                AccountManager.updateAccount(mContext, account);
                            }

                            // Every bind code other than -101, including unknown ones, ends with
                            // the message toast and the page closed.
                            ToastUtil.show(mContext, baseResult.getMessage());
                            finishLoginPage();
                        }
                    }
                    return true;
                }
            } catch (Exception e) {
                // Parse errors land here, and handleUrl then returns false.
                e.printStackTrace();
            }
            return false;
        }
    }
}

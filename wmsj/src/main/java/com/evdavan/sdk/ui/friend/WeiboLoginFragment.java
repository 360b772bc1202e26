/*
 * Runs a Weibo login page inside the shared web fragment and turns the page's final redirect into
 * a result code. initWebView asks SdkCore for the login URLs. loadLoginPage loads them at once
 * when getLoginUrls returns them, or later through the UrlReadyListener, and it ignores a null
 * value. LoginWebViewClient watches each URL for "/m/home", reads the error and msg query
 * parameters, shows the message, and goes back with the code under WEIBO_LOGIN_CODE.
 */
package com.evdavan.sdk.ui.friend;

import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.LoginUrls;
import com.evdavan.sdk.ui.BaseWebFragment;
import com.evdavan.sdk.util.LogUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.net.URLDecoder;

/**
 * WebView微博登录Fragment
 */
public class WeiboLoginFragment extends BaseWebFragment {

    @Override
    protected final void initWebView() {
        webView.setWebViewClient(new LoginWebViewClient());
        webView.setWebChromeClient(new ChromeClient() {
        });
        // init login params
        loadLoginPage(mCorePlatform.getLoginUrls(mContext, new SdkCore.UrlReadyListener() {
            @Override
            public void onUrlsReady(LoginUrls urls) {
                loadLoginPage(urls);
            }
        }));
    }

    private void loadLoginPage(LoginUrls urls) {
        if (urls != null) {
            // Kept in the inherited loginUrls field before the login address is taken from it.
            loginUrls = urls;
            String url = loginUrls.getLoginUrl(getActivity());
            webView.loadUrl(url);
        }
    }

    /**
     * Login4WeiboWebViewClient
     */
    private final class LoginWebViewClient extends ViewClient {
        private LoginWebViewClient() {
            super();
        }

        @Override
        public boolean handleUrl(WebView view, String url) {
            boolean handled = false;
            LogUtil.debug("BaseWebViewCertainFragment", "url:" + url);
            ApiResult result = new ApiResult();
            // Only a URL containing "/m/home" ends the flow; any other URL is left unhandled and
            // loads normally.
            if (url.contains("/m/home")) {

                try {
                    // The query is everything after the first "?". With no "?", indexOf gives -1
                    // and the whole URL is parsed. Each parameter is decoded after the split.
                    String query = url.substring(url.indexOf("?") + 1);
                    String[] params = query.split("&");
                    for (int i = 0; i < params.length; i++) {
                        params[i] = URLDecoder.decode(params[i]);
                    }
                    // For a query such as error=0&msg=ok, this sets the code to 0 and the message
                    // to ok. A non-numeric error value throws, the catch below swallows it, and
                    // the URL is then left unhandled.
                    if (params != null && params.length > 0) {
                        for (String param : params) {
                            if (param.contains("error=")) {
                                int code = Integer.parseInt(
                                        param.substring(param.indexOf("=") + 1));
                                result.setCode(code);
                            }
                            if (param.contains("msg=")) {
                                String msg = param.substring(param.indexOf("=") + 1);
                                result.setMessage(msg);
                            }
                        }
                    }
                    // Loading stops before the fragment is left, so the home page is not shown
                    // inside the WebView.
                    webView.stopLoading();// 立刻让webview停止加载。
                    ToastUtil.show(mContext, result.getMessage());
                    Bundle bundle = new Bundle();
                    bundle.putInt("WEIBO_LOGIN_CODE", result.getCode());
                    goBack(bundle);
                    handled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return handled;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of letting it proceed.
            handler.cancel();
        }
    }
}

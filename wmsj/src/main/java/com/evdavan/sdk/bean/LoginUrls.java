package com.evdavan.sdk.bean;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.request.AccountApi;

/**
 * The web login and bind page addresses sent by the server (cached by AppPreferences as JSON).
 * The getters add the app id and, for the bind pages, the current account's userId and token.
 */
public class LoginUrls {

    private String sinaLoginUrl;
    private String qqLoginUrl;
    private String webAccountLoginUrl;
    private String sinaBindUrl;
    private String qqBindUrl;
    private String webAccountBindUrl;

    public String getSinaLoginUrl(Context context) {
        return loginUrl(context, sinaLoginUrl);
    }

    public String getQqLoginUrl(Context context) {
        return loginUrl(context, qqLoginUrl);
    }

    public String getWebAccountLoginUrl(Context context) {
        return loginUrl(context, webAccountLoginUrl);
    }

    /**
     * The platform server's page binding a Weibo for sharing (WeiboLoginFragment in ActivityLogin,
     * whose intent's "extra_bind_type" is 0 for QQ, else Sina).
     */
    public String getLoginUrl(Context context) {
        boolean qq = context instanceof Activity
                && ((Activity) context).getIntent().getShortExtra("extra_bind_type", (short) 2) == 0;
        return bindUrl(context, AccountApi.getPlatformUrl(context) + "/platform/page/" + (qq ? "qq" : "sina") + "Bind");
    }

    public String getSinaBindUrl(Context context) {
        return bindUrl(context, sinaBindUrl);
    }

    public String getQqBindUrl(Context context) {
        return bindUrl(context, qqBindUrl);
    }

    public String getWebAccountBindUrl(Context context) {
        return bindUrl(context, webAccountBindUrl);
    }

    private static String loginUrl(Context context, String url) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("appId", String.valueOf(SdkCore.getInstance().getAppId(context)))
                .build().toString();
    }

    private static String bindUrl(Context context, String url) {
        String withApp = loginUrl(context, url);
        Account account = SdkCore.getInstance().getCurrentAccount(context);
        if (withApp == null || account == null) {
            return withApp;
        }
        return Uri.parse(withApp).buildUpon()
                .appendQueryParameter("userId", String.valueOf(account.getUserId()))
                .appendQueryParameter("token", account.getToken())
                .build().toString();
    }
}

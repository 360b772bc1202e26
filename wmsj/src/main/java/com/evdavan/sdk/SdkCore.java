package com.evdavan.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evdavan.pay.PayManager;
import com.evdavan.sdk.account.AccountManager;
import com.evdavan.sdk.account.LoginManager;
import com.evdavan.sdk.account.AppPreferences;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.bean.LoginUrls;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.db.MessageDatabase;
import com.evdavan.sdk.floatwindow.FloatServiceLauncher;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.request.NetworkRequest;
import com.evdavan.sdk.request.RequestHelper;
import com.evdavan.sdk.ui.UiManager;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.setting.ShareBindFragment;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The platform core: holds the app info, the current account, the login mode and the login, share
 * and page-close listeners, the settings, the WeChat handler and the login URLs. Every login ends
 * in openMainScreen.
 */
public final class SdkCore {

    /** The login status given to EvdavanPlatform.OnLoginListener on success. */
    public static final int LOGIN_SUCCESS = 1;

    private static final SdkCore INSTANCE = new SdkCore();

    private AppInfo appInfo;
    private Account currentAccount;
    /** 0 start screen, 1 local login, 2 web login (EvdavanPlatform NORMAL_LOGIN etc.). */
    private short loginType;
    private EvdavanPlatform.OnLoginListener loginListener;
    private EvdavanPlatform.OnShareListener shareListener;
    private OnPageCloseListener pageCloseListener;
    private Settings settings;
    private WeixinHandler weixinHandler = new WeixinHandler(null);
    /** The game's activity given to initAppInfo; the float view is shown on it after login. */
    private WeakReference<Activity> gameActivity;

    private SdkCore() {
    }

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    /**
     * Called when an SDK page (account home, forum, pay view) is closed.
     */
    public interface OnPageCloseListener {
        void onPageClose();
    }

    /**
     * Told when the login URLs fetched from the server are ready (same as
     * com.evdavan.sdk.callback.UrlReadyListener).
     */
    public interface UrlReadyListener extends com.evdavan.sdk.callback.UrlReadyListener {
    }

    public void setAppInfo(Context context, int appId, String appKey, int channelId) {
        AppInfo info = new AppInfo(appId, appKey, channelId);
        AppPreferences.saveAppInfo(context, info);
        appInfo = info;
    }

    /**
     * Returns null if initAppInfo never ran.
     */
    public AppInfo getAppInfo(Context context) {
        if (appInfo == null && context != null) {
            appInfo = AppPreferences.loadAppInfo(context);
        }
        return appInfo;
    }

    public boolean isAppInfoValid(Context context) {
        AppInfo info = getAppInfo(context);
        return info != null && info.getAppId() > 0 && !TextUtils.isEmpty(info.getAppKey());
    }

    /**
     * 0 when the app info was not set.
     */
    public int getAppId(Context context) {
        AppInfo info = getAppInfo(context);
        return info == null ? 0 : info.getAppId();
    }

    /**
     * The SDK settings; usable before initAppInfo. Full screen and orientation start from the
     * values the game stored through EvdavanPlatform.
     */
    public synchronized Settings getSettings(Context context) {
        if (settings == null) {
            settings = new Settings();
            if (context != null) {
                settings.setFullScreen(AppPreferences.getBooleanPref(context, "isFullScreen", true));
                settings.setScreenOrientation(AppPreferences.getIntPref(context, "screenOrientation"));
            }
        }
        return settings;
    }

    public void onInitFinished(Context context) {
        if (context instanceof Activity) {
            gameActivity = new WeakReference<Activity>((Activity) context);
        }
    }

    /** The uid of the link (?uid=) that launched the game; nothing reads it, so it is not kept. */
    public void setLaunchUid(String uid) {
    }

    public static PayManager getPayApi(Context context) {
        return PayManager.getInstance(context);
    }

    /**
     * The logged-in account: the one in memory, else the active one stored in the database;
     * null when nobody is logged in.
     */
    public synchronized Account getCurrentAccount(Context context) {
        if (currentAccount == null && context != null) {
            currentAccount = AccountDao.getInstance(context).getActiveAccount();
        }
        return currentAccount;
    }

    public synchronized void setCurrentAccount(Account account) {
        currentAccount = account;
    }

    /**
     * Logs the account out: it stays in the account list but is no longer the current one.
     */
    public void logout(Context context, Account account) {
        if (account != null) {
            AccountDao.getInstance(context).logout(account);
        }
        synchronized (this) {
            if (account == null || currentAccount == null || currentAccount.getUserId() == account.getUserId()) {
                currentAccount = null;
            }
        }
        FloatServiceLauncher.getInstance().stopService(context, true);
        AccountManager.getInstance().notifyChanged();
    }

    /** Logs the current account out. */
    public void logout(Context context) {
        logout(context, getCurrentAccount(context));
    }

    /** Subtracts spent red envelopes from the current account's count. */
    public void consumeRedEnvelope(int amount) {
        Account account = currentAccount;
        if (account != null) {
            account.setRedEnvelope(Math.max(0, account.getRedEnvelope() - amount));
        }
    }

    /**
     * Changes the current account's nickname on the server; the listener gets the result code
     * (0 success) on the main thread.
     */
    public void changeNickname(final Context context, final String nickname,
                               final EvdavanPlatform.OnAccountListener listener) {
        new AccountUpdateTask(context, listener) {
            @Override
            ApiResult<?> request(AccountApi api, Account account) {
                ApiResult<?> result = api.updateNickname(account, nickname);
                if (result.getCode() == 0) {
                    account.setNick(nickname);
                }
                return result;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uploads a local picture as the current account's head photo; the listener gets the result
     * code (0 success) on the main thread.
     */
    public void changeHeadPhoto(final Context context, final String localPath,
                                final EvdavanPlatform.OnAccountListener listener) {
        new AccountUpdateTask(context, listener) {
            @Override
            ApiResult<?> request(AccountApi api, Account account) {
                ApiResult<String> result = api.uploadAvatar(account, localPath);
                if (result.getCode() == 0 && result.getData() != null) {
                    account.setAvatar(result.getData());
                }
                return result;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Runs one account change off the main thread, then saves the account and tells listeners. */
    private abstract class AccountUpdateTask extends AsyncTask<Object, Object, ApiResult<?>> {
        private final Context context;
        private final EvdavanPlatform.OnAccountListener listener;
        private final Account account;

        AccountUpdateTask(Context context, EvdavanPlatform.OnAccountListener listener) {
            this.context = context.getApplicationContext();
            this.listener = listener;
            this.account = getCurrentAccount(context);
        }

        abstract ApiResult<?> request(AccountApi api, Account account);

        @Override
        protected ApiResult<?> doInBackground(Object... params) {
            if (account == null) {
                return new ApiResult<Object>(1, "not login", null);
            }
            return request(new AccountApi(context), account);
        }

        @Override
        protected void onPostExecute(ApiResult<?> result) {
            if (result.getCode() == 0) {
                AccountManager.saveAccount(context, account);
                AccountManager.getInstance().notifyAccountDataUpdate(account);
            }
            if (listener != null) {
                listener.onCallBack(result.getCode());
            }
        }
    }

    /**
     * Marks (or clears) the system-message flag of the current account, which lights the float
     * view's new-message dot.
     */
    public static void setAccountFlag(Context context, boolean flag) {
        AppPreferences.getInstance().getMessagePrefs().setSystemNewMessageState(context, flag);
        AccountManager.getInstance().notifyChanged();
    }

    public boolean hasNewMessage(Context context) {
        AppPreferences.MessagePreferences prefs = AppPreferences.getInstance().getMessagePrefs();
        return prefs.hasNewMessage(context) || prefs.hasSystemNewMessage(context);
    }

    /**
     * Fetches the current account's sessions, stores them and updates the new-message flag;
     * the callback (may be null) gets the usual RequestHelper calls.
     */
    public void refreshSession(final Context context, final RequestHelper.ResultCallback callback) {
        final Account account = getCurrentAccount(context);
        if (account == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final RequestHelper.ResultCallback target = callback != null ? callback : new RequestHelper.DefaultCallback() {
            @Override
            public boolean isShowError(ApiResult result) {
                return false;
            }
        };
        NetworkRequest request = new NetworkRequest.Builder().setRequest(new RequestHelper.NetworkRequest() {
            @Override
            public ApiResult onExecuteEvdavanNetworkInterface() {
                return new AccountApi(appContext).getSessionList(account);
            }
        }).setCallback(new RequestHelper.DefaultCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                @SuppressWarnings("unchecked")
                List<Session> sessions = (List<Session>) result.getData();
                boolean hasNew = false;
                if (sessions != null) {
                    for (Session session : sessions) {
                        MessageDatabase.getInstance(appContext).saveSession(account, session);
                        hasNew |= session.isHasNewMessage();
                    }
                }
                AppPreferences.getInstance().getMessagePrefs().setNewMessageState(appContext, hasNew);
                AccountManager.getInstance().notifyChanged();
                target.onSuccess(result);
            }

            @Override
            public void onFail(ApiResult result) {
                target.onFail(result);
            }

            @Override
            public void onTokenInvalid(ApiResult result) {
                target.onTokenInvalid(result);
            }

            @Override
            public boolean isShowError(ApiResult result) {
                return target.isShowError(result);
            }

            @Override
            public void onEnd() {
                target.onEnd();
            }

            @Override
            public void onNetworkError() {
                target.onNetworkError();
            }

            @Override
            public void onNoNetwork() {
                target.onNoNetwork();
            }
        }).build();
        RequestHelper.getInstance().execute(appContext, request);
    }

    public void setLoginType(short type) {
        loginType = type;
    }

    /** The value set by setLoginType: 0 start screen, 1 local login, 2 web login. */
    public int getLoginMode() {
        return loginType;
    }

    public void setLoginListener(EvdavanPlatform.OnLoginListener listener) {
        loginListener = listener;
    }

    /**
     * Tells the game's login listener: 1 success, 2 fail, 3 cancel, 4 hidden, 5 logout.
     */
    public void notifyLoginStatus(Context context, int status) {
        if (loginListener != null) {
            loginListener.finishLoginProgress(status);
        }
    }

    /**
     * The end of every login: closes the login screens, reports success, starts the session
     * (welcome toast, guest check) and shows the float view on the game's activity.
     */
    public void openMainScreen(Context context) {
        UiManager.getInstance().finishAll();
        notifyLoginStatus(context, LOGIN_SUCCESS);
        LoginManager.getInstance().initSession(context);
        Activity activity = gameActivity != null ? gameActivity.get() : null;
        if (activity == null && context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity != null) {
            FloatViewManager.getInstance().showFloatView(activity);
        }
    }

    /**
     * The cached login URLs (null if never fetched); fetches them again and calls the listener
     * on the main thread when they arrive.
     */
    public LoginUrls getLoginUrls(Context context, final com.evdavan.sdk.callback.UrlReadyListener listener) {
        final Context appContext = context.getApplicationContext();
        LoginUrls cached = AppPreferences.getInstance().loadWebViewConfig(appContext);
        new AsyncTask<Object, Object, ApiResult<LoginUrls>>() {
            @Override
            protected ApiResult<LoginUrls> doInBackground(Object... params) {
                return new AccountApi(appContext).getLoginUrls();
            }

            @Override
            protected void onPostExecute(ApiResult<LoginUrls> result) {
                if (result.getCode() == 0 && result.getData() != null) {
                    AppPreferences.saveWebViewConfig(appContext, result.getData());
                    if (listener != null) {
                        listener.onUrlsReady(result.getData());
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return cached;
    }

    /**
     * Opens the bind screen for sharing: bindType 0 QQ, 2 Sina; data holds share_content and
     * share_pic_path.
     */
    public static void startBind(Context context, short bindType, Bundle data) {
        Intent intent = new Intent(context, ActivityLogin.class);
        intent.putExtra("fragmentClazz", ShareBindFragment.class);
        intent.putExtra("extra_bind_type", bindType);
        intent.putExtra("extra_share_info", data);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void setOnPageCloseListener(Context context, OnPageCloseListener listener) {
        pageCloseListener = listener;
    }

    /** An SDK page opened over the game: the float view is hidden until the game resumes, as for the pay view. */
    public void onSdkPageOpened(Context context) {
        FloatServiceLauncher.getInstance().stopService(context, false);
    }

    /**
     * An SDK page was closed: tells the page-close listener once.
     */
    public void onSdkPageClosed(Context context) {
        OnPageCloseListener listener = pageCloseListener;
        pageCloseListener = null;
        if (listener != null) {
            listener.onPageClose();
        }
    }

    /** The pay flow was left. */
    public void onPayExit(Context context) {
        onSdkPageClosed(context);
    }

    /** The pay view was closed; the game goes on. */
    public void resumeAfterPay(Context context) {
    }

    public void setShareListener(EvdavanPlatform.OnShareListener listener) {
        shareListener = listener;
    }

    /** Tells the share listener the result of a share (0 success). */
    public void notifyShareResult(int status) {
        if (shareListener != null) {
            shareListener.onShareCallBack(status);
        }
    }

    public void initWeixin(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
        weixinHandler = new WeixinHandler(api);
    }

    /** Never null; unavailable until initWeixin ran and WeChat is installed. */
    public WeixinHandler getWeixinHandler() {
        return weixinHandler;
    }

    /**
     * Shares web pages through the WeChat Open SDK.
     */
    public static final class WeixinHandler {
        private static final int THUMB_SIZE = 100;
        private final IWXAPI api;

        WeixinHandler(IWXAPI api) {
            this.api = api;
        }

        public boolean isAvailable() {
            return api != null && api.isWXAppInstalled();
        }

        /**
         * Sends a web page to a WeChat friend (toFriend) or to the timeline. The picture at
         * imgUrl, if any, is fetched off the main thread as the thumbnail.
         */
        public void shareWebPage(final String url, final String title, final String desc,
                                 final String imgUrl, final boolean toFriend) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = desc;
                    Bitmap thumb = loadThumb(imgUrl);
                    if (thumb != null) {
                        msg.setThumbImage(thumb);
                    }
                    final SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "webpage" + System.currentTimeMillis();
                    req.message = msg;
                    req.scene = toFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            api.sendReq(req);
                        }
                    });
                }
            }).start();
        }

        private static Bitmap loadThumb(String imgUrl) {
            if (TextUtils.isEmpty(imgUrl)) {
                return null;
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(imgUrl).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                InputStream in = conn.getInputStream();
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                } finally {
                    in.close();
                    conn.disconnect();
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * SDK-wide settings set by the game through EvdavanPlatform.
     */
    public static final class Settings {
        private boolean debugMode;
        private boolean fullScreen = true;
        private int screenOrientation;

        public boolean isDebugMode() {
            return debugMode;
        }

        public void setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
        }

        public boolean isFullScreen() {
            return fullScreen;
        }

        public void setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
        }

        /** EvdavanPlatform.SCREEN_ORIENTATION_*: 0 none, 1 land, 2 sensor land, 3 port, 4 sensor port. */
        public int getScreenOrientation() {
            return screenOrientation;
        }

        public void setScreenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
        }
    }
}

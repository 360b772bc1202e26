package com.tortatix.sdk.core.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.tortatix.sdk.core.config.ConfigReader;
import com.tortatix.sdk.core.param.OrderParams;
import com.tortatix.sdk.core.param.Param;
import com.tortatix.sdk.core.ui.floatview.FloatViewItem;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The core's side of one channel SDK. getInstance makes the channel class the config file names;
 * the channel implements the *Impl steps and reports back through initSucceed, loginSucceed,
 * payOrdered and the like, which answer the game's callbacks.
 */
public abstract class SDKBase implements SDKInterface {

    private static SDKBase instance;

    private Activity mActivity;
    private HashMap<String, Param> initConfig;
    private HashMap<String, Param> loginConfig;

    private InitCallBack mInitCallBack;
    private LoginCallBack mLoginCallBack;
    private LogoutCallBack mLogoutCallBack;

    /**
     * The game's orders handed to the channel and not yet answered, each with its callback, the
     * latest first. Their pay views stack, so the channel's next result is the latest one's.
     */
    private final ArrayDeque<Map.Entry<OrderParams, PayCallBack>> mPays = new ArrayDeque<Map.Entry<OrderParams, PayCallBack>>();
    private String mCommonOrderId;
    /** The core's user id of the logged-in user, sent with the role info. */
    private String mUserId;

    /**
     * Returns the one channel SDK, made on the first call from the class named in the config file.
     * The activity given becomes the SDK's activity.
     */
    public static synchronized SDKBase getInstance(Activity activity) {
        if (instance == null) {
            try {
                JSONObject config = ConfigReader.loadConfig(activity);
                instance = (SDKBase) Class.forName(config.getString(ConfigReader.CHANNEL_CLASS)).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("no channel SDK in " + ConfigReader.CONFIG_FILE, e);
            }
        }
        if (activity != null) {
            instance.mActivity = activity;
        }
        return instance;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Reads the channel's config sections, then runs the channel's init. A config that cannot be
     * read (missing file, section or field, or a field of the wrong type) fails init at once.
     */
    public void init(int appId, String appKey, InitCallBack initCallBack) {
        mInitCallBack = initCallBack;
        ConfigReader reader = getConfigReader();
        try {
            reader.read();
        } catch (IOException | JSONException e) {
            initFailed("config error: " + e.getMessage());
            return;
        }
        initConfig = reader.getInitParams();
        loginConfig = reader.getLoginParams();
        initImpl();
    }

    public HashMap<String, Param> getInitConfig() {
        return initConfig;
    }

    public HashMap<String, Param> getLoginConfig() {
        return loginConfig;
    }

    protected void initSucceed(String extraJson) {
        mInitCallBack.initSucceed(extraJson);
    }

    protected void initFailed(String reason) {
        mInitCallBack.initFailed(reason);
    }

    public void doLogin(LoginCallBack loginCallBack) {
        mLoginCallBack = loginCallBack;
        doLoginImpl();
    }

    /**
     * msg is the core login reply's data: {"userId", "token", "timestamp", "sign"}.
     */
    protected void loginSucceed(String msg) {
        try {
            JSONObject data = new JSONObject(msg);
            mUserId = data.getString("userId");
            mLoginCallBack.succeed(mUserId, data.getString("token"), data.getString("timestamp"),
                    data.getString("sign"));
        } catch (JSONException e) {
            loginFailed(msg);
        }
    }

    protected void loginFailed(String msg) {
        mLoginCallBack.failed(msg);
    }

    protected void loginCancelled() {
        mLoginCallBack.cancelled();
    }

    /**
     * Gets a common order id from the core server on a background thread, then runs the channel's
     * pay on the main thread. Without an order id the pay fails.
     */
    public void doPay(final OrderParams orderParams, final PayCallBack payCallBack) {
        mCommonOrderId = null;
        final HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("channelId", String.valueOf(getChannelId()));
        fields.put("userId", mUserId);
        fields.put("orderNum", orderParams.getOrderNum());
        fields.put("price", String.valueOf(orderParams.getPrice()));
        fields.put("serverId", String.valueOf(orderParams.getServerId()));
        fields.put("roleId", orderParams.getRoleId());
        fields.put("productId", orderParams.getProductId());
        fields.put("productName", orderParams.getProductName());
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = SDKCoreFacade.getInstance().post(activity, "order", fields);
                JSONObject data = reply == null || reply.optInt("code", -1) != 0 ? null : reply.optJSONObject("data");
                final String orderId = data == null ? null : data.optString("orderId", null);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (orderId == null) {
                            payCallBack.failed(orderParams.getOrderNum(), "CORE_ORDER_FAIL");
                        } else {
                            mCommonOrderId = orderId;
                            mPays.push(new AbstractMap.SimpleEntry<OrderParams, PayCallBack>(orderParams, payCallBack));
                            doPayImpl(orderParams);
                        }
                    }
                });
            }
        }).start();
    }

    /** The core server's order id of the pay in progress. */
    protected String getCommonOrderId() {
        return mCommonOrderId;
    }

    protected void payOrdered(String msg) {
        Map.Entry<OrderParams, PayCallBack> pay = mPays.poll();
        if (pay != null) {
            pay.getValue().ordered(pay.getKey().getOrderNum(), msg);
        }
    }

    protected void paySucceed(String msg) {
        Map.Entry<OrderParams, PayCallBack> pay = mPays.poll();
        if (pay != null) {
            pay.getValue().succeed(pay.getKey().getOrderNum(), msg);
        }
    }

    protected void payFailed(String msg) {
        Map.Entry<OrderParams, PayCallBack> pay = mPays.poll();
        if (pay != null) {
            pay.getValue().failed(pay.getKey().getOrderNum(), msg);
        }
    }

    public void doLogout() {
        doLogoutImpl();
    }

    /** Answers every logout, also one the channel starts itself. */
    public void setLogoutCallBack(LogoutCallBack logoutCallBack) {
        mLogoutCallBack = logoutCallBack;
    }

    protected void logoutSucceed() {
        mUserId = null;
        if (mLogoutCallBack != null) {
            mLogoutCallBack.succeed();
        }
    }

    /** Posts the game's role to the core server (call "role"), then completes on the main thread. */
    public void submitUserInfo(UserInfo userInfo, final CompleteCallBack completeCallBack) {
        final HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("channelId", String.valueOf(getChannelId()));
        fields.put("userId", mUserId);
        fields.put("roleId", userInfo.getRoleId());
        fields.put("roleName", userInfo.getRoleName());
        fields.put("lv", userInfo.getLv());
        fields.put("zoneId", String.valueOf(userInfo.getZoneId()));
        fields.put("zoneName", userInfo.getZoneName());
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                SDKCoreFacade.getInstance().post(activity, "role", fields);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        completeCallBack.onComplete();
                    }
                });
            }
        }).start();
    }

    public void onCreate(CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    public void onStart(CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    public void onPause(CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    public void onResume(CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    public void onRestart(CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    public void onStop(CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    public void onDestroy(CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    public void onNewIntent(Intent intent, CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
    }

    /**
     * Lets the game's callback handle the key; the back key counts as handled, other keys do not.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, CompleteCallBack completeCallBack) {
        completeCallBack.onComplete();
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    protected abstract String getVersion();

    public abstract int getChannelId();

    public abstract String getChannelName();

    protected abstract ConfigReader getConfigReader();

    protected abstract void initImpl();

    protected abstract void doLoginImpl();

    protected abstract void doPayImpl(OrderParams orderParams);

    protected abstract void doLogoutImpl();

    protected abstract FloatViewItem[] getFloatViewItemImpl();

    protected abstract void dismissFloatViewImpl();

    protected abstract void showFloatViewImpl();

    protected abstract String getLoginSchemeVersion();
}

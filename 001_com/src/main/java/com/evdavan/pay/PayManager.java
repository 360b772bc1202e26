package com.evdavan.pay;

import android.content.Context;
import android.os.AsyncTask;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.PayAccount;
import com.evdavan.pay.bean.PayAppInfo;
import com.evdavan.pay.listener.PayExitListener;
import com.evdavan.pay.listener.PayResultListener;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.request.AccountApi;

/**
 * The pay module's state (one per application): the app info, the Unicom billing parameters and
 * the pay UI callback. startPay orders and pays through the platform server's "payOrder" call.
 */
public final class PayManager {

    /** Result codes given to PayResultListener. */
    public static final int RESULT_PENDING = 0;
    public static final int RESULT_ORDER_FAILED = 1;
    public static final int RESULT_PAID = 2;
    public static final int RESULT_NOT_PAID = 3;

    /**
     * Told when the pay view shows and closes, and when it asks for the account home.
     */
    public interface PayUiCallback {
        void onPayViewShown();

        void onPayViewClosed();

        void onAccountHomeRequested();
    }

    private static PayManager instance;

    private final Context context;
    private PayAppInfo appInfo;
    private PayUiCallback payUiCallback;
    private String unicomSoftCode;
    private String unicomKeys;
    private String unicomCompany;
    private String unicomGameName;

    private PayManager(Context context) {
        this.context = context;
    }

    public static synchronized PayManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PayManager(app);
        }
        return instance;
    }

    public void setAppInfo(PayAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public PayAppInfo getAppInfo() {
        return appInfo;
    }

    public void setPayUiCallback(PayUiCallback callback) {
        this.payUiCallback = callback;
    }

    public PayUiCallback getPayUiCallback() {
        return payUiCallback;
    }

    /** The Unicom carrier billing parameters. */
    public void initUnicomPayParams(String softCode, String keys, String company, String gameName) {
        this.unicomSoftCode = softCode;
        this.unicomKeys = keys;
        this.unicomCompany = company;
        this.unicomGameName = gameName;
    }

    public String getUnicomSoftCode() {
        return unicomSoftCode;
    }

    public String getUnicomKeys() {
        return unicomKeys;
    }

    public String getUnicomCompany() {
        return unicomCompany;
    }

    public String getUnicomGameName() {
        return unicomGameName;
    }

    /**
     * Orders and pays the order for the account off the main thread; then, on the main thread,
     * the result listener gets the result code, the pay view closes and the exit listener is told.
     * The server's data "paid" gives 2, "pending" 0, anything else 3; a refused order gives 1.
     */
    public void startPay(final EvdavanOrder order, final PayAccount account, final PayExitListener exitListener,
                         final PayResultListener resultListener) {
        if (payUiCallback != null) {
            payUiCallback.onPayViewShown();
        }
        new AsyncTask<Object, Object, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                ApiResult<String> result = new AccountApi(context).request("payOrder", String.class, null,
                        "userId", String.valueOf(account.getUserId()),
                        "token", account.getToken(),
                        "channelId", appInfo == null ? "0" : String.valueOf(appInfo.getChannelId()),
                        "orderNo", order.getOrderNo(),
                        "price", String.valueOf(order.getPrice()),
                        "description", order.getDescription(),
                        "serverId", String.valueOf(order.getServerId()),
                        "ext", order.getExt());
                if (result.getCode() != 0) {
                    return RESULT_ORDER_FAILED;
                }
                if ("paid".equals(result.getData())) {
                    return RESULT_PAID;
                }
                return "pending".equals(result.getData()) ? RESULT_PENDING : RESULT_NOT_PAID;
            }

            @Override
            protected void onPostExecute(Integer code) {
                if (resultListener != null) {
                    resultListener.onResult(code);
                }
                if (payUiCallback != null) {
                    payUiCallback.onPayViewClosed();
                }
                if (exitListener != null) {
                    exitListener.onExit();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

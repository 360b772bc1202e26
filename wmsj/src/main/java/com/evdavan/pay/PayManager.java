package com.evdavan.pay;

import android.content.Context;
import android.content.Intent;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.PayAccount;
import com.evdavan.pay.bean.PayAppInfo;
import com.evdavan.pay.listener.PayExitListener;
import com.evdavan.pay.listener.PayResultListener;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.request.AccountApi;

/**
 * The pay module's state (one per application): the app info, the Unicom billing parameters and
 * the pay UI callback. startPay shows the pay view, which pays through the platform server's
 * "payOrder" call (order and billing).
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
    /** The pay that the next pay view takes. */
    private EvdavanOrder order;
    private PayAccount account;
    private PayExitListener exitListener;
    private PayResultListener resultListener;

    private PayManager(Context context) {
        this.context = context;
    }

    public static synchronized PayManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PayManager(app);
        }
        return instance;
    }

    public void setAppInfo(PayAppInfo appInfo) {
        this.appInfo = appInfo;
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

    /**
     * Shows the pay view (PayActivity) for the order; it pays through payOrder and reports through
     * closePayView.
     */
    public void startPay(EvdavanOrder order, PayAccount account, PayExitListener exitListener,
                         PayResultListener resultListener) {
        this.order = order;
        this.account = account;
        this.exitListener = exitListener;
        this.resultListener = resultListener;
        context.startActivity(new Intent(context, PayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (payUiCallback != null) {
            payUiCallback.onPayViewShown();
        }
    }

    EvdavanOrder getOrder() {
        return order;
    }

    PayAccount getAccount() {
        return account;
    }

    PayExitListener getExitListener() {
        return exitListener;
    }

    PayResultListener getResultListener() {
        return resultListener;
    }

    /**
     * Orders and bills a pay view's order (blocking): the platform's "payOrder" call, with
     * the Unicom parameters for carrier billing when they are set. Data "paid" gives 2, "pending"
     * 0, anything else 3; a refused order gives 1.
     */
    int payOrder(EvdavanOrder order, PayAccount account) {
        ApiResult<String> result = new AccountApi(context).request("payOrder", String.class, null,
                "userId", String.valueOf(account.getUserId()),
                "token", account.getToken(),
                "channelId", appInfo == null ? "0" : String.valueOf(appInfo.getChannelId()),
                "orderNo", order.getOrderNo(),
                "price", String.valueOf(order.getPrice()),
                "description", order.getDescription(),
                "serverId", String.valueOf(order.getServerId()),
                "ext", order.getExt(),
                "softCode", unicomSoftCode,
                "keys", unicomKeys,
                "company", unicomCompany,
                "gameName", unicomGameName);
        if (result.getCode() != 0) {
            return RESULT_ORDER_FAILED;
        }
        if ("paid".equals(result.getData())) {
            return RESULT_PAID;
        }
        return "pending".equals(result.getData()) ? RESULT_PENDING : RESULT_NOT_PAID;
    }

    /** A pay view closed: its result listener gets code, then the UI callback and its exit listener. */
    void closePayView(int code, PayResultListener result, PayExitListener exit) {
        if (result != null) {
            result.onResult(code);
        }
        if (payUiCallback != null) {
            payUiCallback.onPayViewClosed();
        }
        if (exit != null) {
            exit.onExit();
        }
    }
}

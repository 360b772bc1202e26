/*
 * Shows the order and account that PayManager holds when the view is created, pays on confirm by
 * running PayManager.payOrder off the main thread, then closes with that result. The paying flag
 * stops a second payment, and blocks back and close presses, while a payment runs. finish reports
 * to PayManager.closePayView, which tells the result listener, the UI callback and the exit
 * listener in that order.
 */
package com.evdavan.pay;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.bean.PayAccount;
import com.evdavan.pay.listener.PayExitListener;
import com.evdavan.pay.listener.PayResultListener;
import com.evdavan.sdk.common.ResourceHelper;

/**
 * The pay view: the order (product, price) and the paying account, a pay button and a close
 * button, for the pay that PayManager.startPay gave it as it opened. Paying orders and bills it;
 * the result, or 3 (not paid) when closed unpaid, goes to PayManager.closePayView with the view's
 * own listeners as the view closes. Closing waits while a payment runs.
 */
public class PayActivity extends Activity {

    private PayManager manager;
    private EvdavanOrder order;
    private PayAccount account;
    private PayExitListener exitListener;
    private PayResultListener resultListener;
    private boolean paying;
    /**
     * Starts as 3, so a view closed without paying reports "not paid".
     */
    private int result = PayManager.RESULT_NOT_PAID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "lib_pay_view", "layout"));
        // The pay state is copied into fields here, so a later startPay does not change what this
        // view pays or whom it tells.
        manager = PayManager.getInstance(this);
        order = manager.getOrder();
        account = manager.getAccount();
        exitListener = manager.getExitListener();
        resultListener = manager.getResultListener();
        ((TextView) find("lib_pay_product")).setText("商品：" + order.getDescription());
        ((TextView) find("lib_pay_price")).setText("价格：" + order.getPrice() + "元");
        ((TextView) find("lib_pay_account")).setText("帐号：" + account.getUserId());
        find("lib_pay_account").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manager.getPayUiCallback() != null) {
                    manager.getPayUiCallback().onAccountHomeRequested();
                }
            }
        });
        find("lib_pay_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while the task runs is ignored, so each view makes at most one
                // payOrder call at a time.
                if (paying) {
                    return;
                }
                paying = true;
                new AsyncTask<Object, Object, Integer>() {
                    @Override
                    protected Integer doInBackground(Object... params) {
                        // payOrder makes a blocking network request, so it must stay off the main
                        // thread.
                        return manager.payOrder(order, account);
                    }

                    @Override
                    protected void onPostExecute(Integer code) {
                        paying = false;
                        // Set before finish so closePayView gets the server's code, for example 2
                        // when the data is "paid".
                        result = code;
                        finish();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        find("lib_pay_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private View find(String id) {
        // Views are looked up by resource name through ResourceHelper rather than by generated
        // ids.
        return findViewById(ResourceHelper.getResourceId(this, id, "id"));
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while paying; the payment's own completion closes the view.
        if (!paying) {
            finish();
        }
    }

    @Override
    public void finish() {
        // isFinishing is true after the first finish, so a repeated call does not report the
        // result twice.
        if (!isFinishing()) {
            manager.closePayView(result, resultListener, exitListener);
        }
        super.finish();
    }
}

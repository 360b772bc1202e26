package com.evdavan.pay.listener;

/**
 * The pay result: 0 ordered, pending (carrier billing); 1 order refused; 2 paid; 3 not paid.
 */
public interface PayResultListener {
    void onResult(int code);
}

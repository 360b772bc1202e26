package com.evdavan.pay.listener;

/**
 * Told when the pay flow is left.
 */
public interface PayExitListener {
    void onExit();
}

package com.evdavan.pay;

/**
 * The pay module; created once by the SDK's init (the pay state lives in PayManager).
 */
public class PayModule {
}

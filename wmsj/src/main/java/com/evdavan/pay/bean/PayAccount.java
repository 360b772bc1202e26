/*
 * Holds the paying platform user's id and token, which PayManager.payOrder sends as userId and
 * token and the pay view shows as the account.
 */
package com.evdavan.pay.bean;

/**
 * The paying platform account.
 */
public class PayAccount {

    private long userId;
    private String token;
    private boolean tempAccount;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTempAccount(boolean tempAccount) {
        this.tempAccount = tempAccount;
    }
}

package com.evdavan.sdk.bean;

/**
 * The forum login of the current account (kept by AppPreferences.ForumPreferences).
 */
public class ForumAccount {

    private long userId;
    private String userName;
    private String token;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

package com.evdavan.sdk.bean;

import java.io.Serializable;

/**
 * A platform account as the server describes it and the SDK stores it.
 * Platform: -1 guest, 0 evdavan, 1 QQ, 2 Sina, 3 tortatix web account.
 */
public class Account implements Serializable {

    private long userId;
    private String userName;
    private String nick;
    private String token;
    /** Null when a copy from the server does not name it. */
    private Short platform;
    /** Whether the account was activated for this game (activation code). */
    private boolean activeState;
    private String avatar;
    private String sex;
    private String email;
    private String phone;
    private boolean hasPwd;
    private String secureScore = "0";
    private int redEnvelope;
    private Identification identification;
    private BindInfo bindInfo;
    /** Last login time (ms), used to pick the last account. */
    private long lastLoginTime;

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

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public short getPlatform() {
        return platform == null ? 0 : platform;
    }

    public void setPlatform(short platform) {
        this.platform = platform;
    }

    public boolean getActiveState() {
        return activeState;
    }

    public void setActiveState(boolean activeState) {
        this.activeState = activeState;
    }

    /** A guest (temporary) account: one on the guest platform -1 (a bind moves it to the bound platform). */
    public boolean isTempAccount() {
        return getPlatform() == -1;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /** "true" male, "false" female, null not set. */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isHasPwd() {
        return hasPwd;
    }

    public void setHasPwd(boolean hasPwd) {
        this.hasPwd = hasPwd;
    }

    public boolean isHasBindEmailOrPhone() {
        return (email != null && email.length() > 0) || (phone != null && phone.length() > 0);
    }

    public String getSecureScore() {
        return secureScore;
    }

    public void setSecureScore(String secureScore) {
        this.secureScore = secureScore;
    }

    public int getRedEnvelope() {
        return redEnvelope;
    }

    public void setRedEnvelope(int redEnvelope) {
        this.redEnvelope = redEnvelope;
    }

    public Identification getIdentification() {
        return identification;
    }

    public void setIdentification(Identification identification) {
        this.identification = identification;
    }

    public BindInfo getBindInfo() {
        return bindInfo;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * Keeps the stored copy's token and login platform where this copy (e.g. from the server)
     * lacks them.
     */
    public void keepLoginState(Account stored) {
        if (stored == null || stored.userId != userId) {
            return;
        }
        if (token == null || token.length() == 0) {
            token = stored.token;
        }
        if (platform == null) {
            platform = stored.platform;
        }
    }
}

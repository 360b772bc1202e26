package com.evdavan.pay.bean;

/**
 * The game's identity for the pay module.
 */
public class PayAppInfo {

    private int appId;
    private String appKey;
    private int channelId;
    /** Set when the pay module is driven by the platform SDK. */
    private boolean fromSdk;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setFromSdk(boolean fromSdk) {
        this.fromSdk = fromSdk;
    }
}

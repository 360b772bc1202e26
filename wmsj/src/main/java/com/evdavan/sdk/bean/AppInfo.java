/*
 * Holds three values, set together by the full constructor or one at a time through the setters,
 * with no checks on any of them.
 */
package com.evdavan.sdk.bean;

/**
 * The game's identity on the platform, given to EvdavanPlatform.initAppInfo.
 */
public class AppInfo {

    private int appId;
    private String appKey;
    private int channelId;

    /**
     * Leaves appId and channelId at 0 and appKey null until the setters are called.
     */
    public AppInfo() {
    }

    /**
     * Stores each value as given, so a null or empty key is kept unchanged.
     */
    public AppInfo(int appId, String appKey, int channelId) {
        this.appId = appId;
        this.appKey = appKey;
        this.channelId = channelId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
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
}

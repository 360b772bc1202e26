/*
 * Holds one snapshot of device data that a caller fills field by field through the setters and
 * then stamps with updateTime. The class has no getters and no logic beyond storing values, so the
 * fields are meant to be read reflectively. Any field whose setter is never called keeps its Java
 * default.
 */
package com.evdavan.sdk.diagnostic;

/**
 * The device information DeviceInfoCollector collects; AccountApi uploads it as JSON (Gson, by
 * field name).
 */
public class DeviceInfoBean {

    /**
     * String fields start as null and stay null when their setter is never called. Each setter
     * stores its argument as given, with no check or trimming, so null and empty strings pass
     * straight through.
     */
    private String uniqueId;
    private String appVersion;
    private String imei;
    private String imsi;
    private String macAddress;
    private String androidId;
    private String model;
    private String osVersion;
    private String resolution;
    private String ipAddress;
    private String networkType;
    private String operator;
    private String meid;
    private String ssid;
    private String bssid;
    private String cpuInfo;
    private String sdkVersion;
    /**
     * These four counts are primitive longs, so an unset one reads 0 and looks the same as a real
     * zero. Their units are whatever the caller passes, since the setters do no conversion.
     */
    private long availableMemory;
    private long totalMemory;
    private long availableStorage;
    private long totalStorage;
    /** When the information was collected (ms). */
    private long collectTime;

    /** Stamps the collection time. */
    public void updateTime() {
        // Reads the wall clock, which can jump if the device time is changed. Nothing else writes
        // collectTime, so it stays 0 until this is called.
        collectTime = System.currentTimeMillis();
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setMeid(String meid) {
        this.meid = meid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setCpuInfo(String cpuInfo) {
        this.cpuInfo = cpuInfo;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setAvailableMemory(long availableMemory) {
        this.availableMemory = availableMemory;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setAvailableStorage(long availableStorage) {
        this.availableStorage = availableStorage;
    }

    public void setTotalStorage(long totalStorage) {
        this.totalStorage = totalStorage;
    }
}

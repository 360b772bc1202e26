/*
 * Gathers device, SIM, memory, storage, Wi-Fi and network details into one DeviceInfoBean held by
 * a lazily created singleton, and sends that bean or log text to the server from background tasks.
 * getInstance stores the application context and runs the full collection once. Later
 * getDeviceInfo calls rerun only collectNetworkInfo, which covers network type, IP, operator,
 * MEID, memory, storage, Wi-Fi, CPU and SDK version, and return the same bean. Each inner task
 * builds its own AccountApi in doInBackground. The two report tasks call getDeviceInfo there, so
 * these values are refreshed at upload time. CrashHandler creates ReportUploadTask through the
 * collector instance to send a compressed crash report.
 */
package com.evdavan.sdk.diagnostic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.util.DeviceUtil;
import com.evdavan.sdk.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * 机器信息收集器
 *
 */
public final class DeviceInfoCollector {

    /**
     * Collected once per process. After that, getDeviceInfo refreshes only the network part.
     */
    private DeviceInfoBean deviceInfo;
    /**
     * Always the application context, set by getInstance. The inner task classes also read it
     * through their outer instance.
     */
    private Context context;
    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls share one
     * collector.
     */
    private static DeviceInfoCollector instance;

    /**
     * 上传设备信息
     *
     */
    private final class DeviceInfoUploadTask extends AsyncRequestTask {

        /**
         * An inner, non-static class, so it can only be built from an existing collector and takes
         * that collector's current context.
         */
        public DeviceInfoUploadTask() {
            super(context, "", false);
        }

        @Override
        protected void onResult(ApiResult<?> apiResult) {
        }

        @Override
        protected Object doInBackground(Object... params) {
            // No collected bean is passed from here; uploadDeviceInfo is called with no arguments.
            AccountApi accountApi = new AccountApi(context);
            accountApi.uploadDeviceInfo();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
        }
    }

    /**
     * 上传模块日志
     *
     */
    final class ReportUploadTask extends AsyncRequestTask {

        /**
         * Always null for this task, so crash reports go out without an account, unlike
         * AccountUploadTask.
         */
        private Account account;
        private String content;

        /**
         * Package-private so CrashHandler, in the same package, can build it with collector.new
         * and the report text.
         */
        public ReportUploadTask(String content) {
            super(context, "", false);
            this.content = content;
            this.account = null;
        }

        @Override
        protected void onResult(ApiResult<?> apiResult) {

        }

        /**
         * Returns null for null or empty input and when compression throws. Otherwise returns the
         * gzip bytes of the UTF-8 text.
         */
        private byte[] compressString(String value) {
            byte[] data = null;
            if (!TextUtils.isEmpty(value)) {
                ByteArrayOutputStream out = null;
                GZIPOutputStream zout;
                try {
                    out = new ByteArrayOutputStream();
                    zout = new GZIPOutputStream(out);
                    zout.write(value.getBytes("utf-8"));
                    // Closing the gzip stream writes its trailer into the byte buffer, so
                    // toByteArray must come after close or the data would be cut short.
                    zout.close();
                    data = out.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return data;
        }

        @Override
        protected Object doInBackground(Object... params) {
            AccountApi accountApi = new AccountApi(context);
            // The report is gzipped and then Base64 encoded with DEFAULT flags, which wrap the
            // output in lines, so the binary data travels as plain text.
            byte[] encodeContent = Base64.encode(compressString(content), Base64.DEFAULT);
            String encodeContentString = new String(encodeContent);
            // getDeviceInfo runs here on the background thread, so the refreshed values describe
            // the device at upload time, not at crash time.
            accountApi.uploadCompressedReport(getDeviceInfo(), encodeContentString, account);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
        }
    }

    /**
     * 上传客户端日志
     *
     */
    private final class AccountUploadTask extends AsyncRequestTask {

        /**
         * Sends the text uncompressed, together with an account that may be null.
         */
        private Account account;
        private String content;

        public AccountUploadTask(String content, Account account) {
            super(context, "", false);
            this.content = content;
            this.account = account;
        }

        @Override
        protected void onResult(ApiResult<?> apiResult) {
        }

        @Override
        protected Object doInBackground(Object... params) {
            AccountApi accountApi = new AccountApi(context);
            accountApi.uploadReport(getDeviceInfo(), content, account);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
        }

    }

    /**
     * Private so getInstance is the only way to create the collector.
     */
    private DeviceInfoCollector() {

    }

    /**
     * Each call replaces the stored context with the application context, so no Activity is kept
     * alive by the singleton.
     */
    public static synchronized DeviceInfoCollector getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoCollector();
        }
        // Done on every call, before the null check below, so even the first collection uses the
        // application context.
        instance.context = context.getApplicationContext();
        // The full collection runs once, on the first call. Later calls skip it and leave
        // refreshing to getDeviceInfo.
        if (instance.deviceInfo == null) {
            instance.collectDeviceInfo(instance.context);
        }
        return instance;
    }

    /**
     * 收集手机信息以及网络基本信息
     */
    private void collectDeviceInfo(Context context) {
        // A new bean each time, so a full collection never keeps values from an earlier one.
        deviceInfo = new DeviceInfoBean();

        deviceInfo.setUniqueId(DeviceUtil.getUniqueId(context));
        deviceInfo.setAppVersion(getVersionName(context));
        deviceInfo.setImei(DeviceUtil.getImei(context));

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        // Empty values and the all-zero placeholders count as no IMSI and are stored as "". Real
        // values are lowercased.
        if (TextUtils.isEmpty(imsi)
                || imsi.equals("000000000000000")
                || imsi.equals("0")) {
            imsi = "";
        }
        else {
            imsi = imsi.toLowerCase();
        }
        deviceInfo.setImsi(imsi);
        deviceInfo.setMacAddress(DeviceUtil.getMacAddress(context));
        deviceInfo.setAndroidId(DeviceUtil.getAndroidId(context));
        deviceInfo.setModel(android.os.Build.MODEL);
        deviceInfo.setOsVersion(android.os.Build.VERSION.RELEASE);

        deviceInfo.updateTime();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width first, e.g. 1080 by 1920 pixels gives "1080X1920".
        deviceInfo.setResolution(dm.widthPixels + "X" + dm.heightPixels);

        // Runs last, so a full collection also fills every field that getDeviceInfo refreshes
        // later.
        collectNetworkInfo(context);
    }

    /**
     * Returns "" when the package is not found. An unset versionName comes back as null.
     */
    private static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * 收集网络信息
     */
    private void collectNetworkInfo(Context context) {
        // Wi-Fi is stored as "wifi" and mobile as "cell". For any other type the IP address is
        // not updated.
        if (NetworkUtil.getInstance(context).getNetworkType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Kept when the Wi-Fi manager or its connection info is null.
            String ipAddress = "no wifi";
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    int ipAddressInt = wifiInfo.getIpAddress();
                    // The last mask is needed because >> keeps the sign bit. A top byte of 0xC0
                    // would print as a negative number without it.
                    ipAddress = (ipAddressInt & 0xFF) + "." + ((ipAddressInt >> 8) & 0xFF) + "."
                            + ((ipAddressInt >> 16) & 0xFF) + "." + (ipAddressInt >> 24 & 0xFF);
                }
            }
            deviceInfo.setIpAddress(ipAddress);
            deviceInfo.setNetworkType("wifi");
        }
        else if (NetworkUtil.getInstance(context).getNetworkType() == ConnectivityManager.TYPE_MOBILE) {
            // On mobile the address comes from NetworkUtil instead of the Wi-Fi manager.
            deviceInfo.setIpAddress(NetworkUtil.getLocalIpAddress());
            deviceInfo.setNetworkType("cell");
        }
        else {
            deviceInfo.setNetworkType("other");
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator;
        // Listed operator codes map to short tags. Every other value, including "", becomes
        // "other".
        if (telephonyManager.getSimOperator().equals("46000")
                || telephonyManager.getSimOperator().equals("46002")
                || telephonyManager.getSimOperator().equals("46007")) {
            simOperator = "cm";
        }
        else if (telephonyManager.getSimOperator().equals("46001")) {
            simOperator = "cu";
        }
        else if (telephonyManager.getSimOperator().equals("46003")) {
            simOperator = "ct";
        }
        else {
            simOperator = "other";
        }
        deviceInfo.setOperator(simOperator);

        String meid = DeviceUtil.getMeid(context);
        // A null MEID leaves any earlier value in place.
        if (meid != null) {
            deviceInfo.setMeid(meid);
        }

        //内存大小
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // availMem is a snapshot from ActivityManager, while the total comes from DeviceUtil, so
        // the two figures are read from different sources.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        deviceInfo.setAvailableMemory(mi.availMem);
        deviceInfo.setTotalMemory(DeviceUtil.getTotalMemory(context));

        //机身内存
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;
        // From API 18 the byte counts come directly. Older versions multiply block size by block
        // count in long, e.g. 4096 × 1,000,000 = 4,096,000,000 bytes, which is past the int range.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = stat.getAvailableBytes();
        }
        else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
            availableBlocks = blockSize * availableBlocks;
        }
        deviceInfo.setAvailableStorage(availableBlocks);

        File dataDir = Environment.getDataDirectory();
        // Reads the same data directory as the available-space block above, through a second
        // StatFs.
        StatFs totalStat = new StatFs(dataDir.getPath());
        long totalBlocks;
        long totalBytes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalBytes = totalStat.getTotalBytes();
        }
        else {
            long totalBlockSize = totalStat.getBlockSize();
            totalBlocks = totalStat.getBlockCount();
            totalBytes = totalBlockSize * totalBlocks;
        }
        deviceInfo.setTotalStorage(totalBytes);

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The ssid stays at its default when there is no Wi-Fi manager or connection info.
        DeviceUtil.WifiState wifiStateInfo = new DeviceUtil.WifiState();
        if (wifi != null) {
            WifiInfo wi = wifi.getConnectionInfo();
            if (wi != null) {
                wifiStateInfo.ssid = wi.getSSID();
                String bssid = wi.getBSSID();
                if (!TextUtils.isEmpty(bssid)) {
                    // Colons are removed and letters uppercased, e.g. "aa:bb:cc:dd:ee:ff" becomes
                    // "AABBCCDDEEFF". Empty or null becomes "".
                    bssid = bssid.replace(":", "");
                }
                wifiStateInfo.bssid = TextUtils.isEmpty(bssid) ? "" : bssid.toUpperCase();
            }
        }
        // With no Wi-Fi manager or connection info, both ssid and bssid keep the WifiState
        // defaults.
        deviceInfo.setSsid(wifiStateInfo.ssid);
        deviceInfo.setBssid(wifiStateInfo.bssid);

        deviceInfo.setCpuInfo(DeviceUtil.getCpuInfo());

        // Read from a string resource by name. If that resource is missing,
        // ResourceHelper.getString ends in Resources.NotFoundException.
        deviceInfo.setSdkVersion(ResourceHelper.getString(context, "lib_laohusdk_version"));
    }

    /**
     * 上传机器信息
     */
    public void uploadDeviceInfo() {
        // Returns at once. The upload runs later in the task's background step, with no result
        // handling.
        new DeviceInfoUploadTask().startTask();
    }

    /**
     * 上传模块日志
     */
    public void uploadReport(String content) {
        // Same as uploadReportForAccount with a null account.
        uploadReportForAccount(content, null);
    }

    /**
     * 上传带帐号信息的日志
     */
    public void uploadReportForAccount(String content, Account account) {
        new AccountUploadTask(content, account).startTask();
    }

    /**
     * Synchronized with getInstance so a refresh never runs alongside the first collection.
     */
    public synchronized DeviceInfoBean getDeviceInfo() {
        // Only possible before getInstance has collected. Normally the else branch runs and
        // refreshes the collectNetworkInfo fields on the same bean.
        if (deviceInfo == null) {
            collectDeviceInfo(context);
        } else {
            collectNetworkInfo(context);
        }
        return deviceInfo;
    }
}

package com.evdavan.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

/**
 * Device identifiers and hardware facts for the device report and the guest login. Identifiers the
 * system withholds (IMEI/MEID need privileged permissions on recent Android) come back empty.
 */
public final class DeviceUtil {

    private static final String PREFS_NAME = "preference_device_util";
    private static final String KEY_UNIQUE_ID = "unique_id";

    /** Wi-Fi network the device is on. */
    public static class WifiState {
        public String ssid = "<unknown ssid>";
        public String bssid = "";

        public WifiState() {
        }
    }

    /**
     * A stable id of this device: ANDROID_ID, or (when there is none) a random id made once and
     * kept in the app's preferences.
     */
    public static synchronized String getUniqueId(Context context) {
        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_UNIQUE_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_UNIQUE_ID, id).apply();
        }
        return id;
    }

    /** IMEI, or "" when unavailable. */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm != null ? tm.getDeviceId() : null;
            return imei != null ? imei : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** MEID (CDMA phones), or null when unavailable. */
    public static String getMeid(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null ? tm.getMeid() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Wi-Fi MAC address, or "" when unavailable. */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        }
        return "";
    }

    /** Settings.Secure.ANDROID_ID, or "" when unavailable. */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /** Total RAM in bytes. */
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    /**
     * The CPU's name from /proc/cpuinfo ("Hardware" or "model name"), else android.os.Build's
     * hardware name.
     */
    public static String getCpuInfo() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            String modelName = null;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if ("Hardware".equals(key) && value.length() > 0) {
                    return value;
                }
                if (modelName == null && "model name".equals(key) && value.length() > 0) {
                    modelName = value;
                }
            }
            if (modelName != null) {
                return modelName;
            }
        } catch (IOException e) {
            // Not readable: fall back to Build below.
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return android.os.Build.HARDWARE;
    }
}

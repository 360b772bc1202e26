package com.tortatix.sdk.core.util;

import android.util.Log;

/**
 * The core's log helper.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

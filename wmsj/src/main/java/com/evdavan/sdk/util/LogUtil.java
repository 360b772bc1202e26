package com.evdavan.sdk.util;

import android.util.Log;

/**
 * The SDK's log. debug, warn, logError and logException log at their levels. setLogEnabled(false) silences debug and warn; errors are
 * always logged.
 */
public final class LogUtil {

    private static final String DEFAULT_TAG = "EvdavanSdk";

    private static volatile boolean logEnabled = true;

    private LogUtil() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void debug(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /** Debug message with the SDK's tag. */
    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void warn(String tag, String msg) {
        if (logEnabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logException(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}

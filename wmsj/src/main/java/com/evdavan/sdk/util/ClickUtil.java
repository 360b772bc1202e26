package com.evdavan.sdk.util;

import android.os.SystemClock;

/**
 * Guards against double taps.
 */
public final class ClickUtil {

    /** Taps closer together than this count as one. */
    private static final long MIN_INTERVAL_MS = 500;

    private static long lastClickTime;

    private ClickUtil() {
    }

    /** True when the previous call was less than 500 ms ago (the tap should be ignored). */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastClickTime;
        if (lastClickTime != 0 && elapsed >= 0 && elapsed < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}

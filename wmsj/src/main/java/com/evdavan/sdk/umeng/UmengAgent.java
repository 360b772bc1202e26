package com.evdavan.sdk.umeng;

import android.content.Context;

import com.evdavan.sdk.util.LogUtil;

/**
 * Analytics (Umeng) is not rebuilt: this keeps only getInstance() and
 * init(Context), which does nothing but log.
 */
public final class UmengAgent {

    private static final UmengAgent INSTANCE = new UmengAgent();

    private UmengAgent() {
    }

    public static UmengAgent getInstance() {
        return INSTANCE;
    }

    /** Logs only; no analytics are sent. */
    public void init(Context context) {
        LogUtil.debug("UmengAgent", "analytics not included, init ignored");
    }
}

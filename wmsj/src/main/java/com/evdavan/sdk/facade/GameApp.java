package com.evdavan.sdk.facade;

import android.content.Context;

/**
 * The game's SDK initialisation.
 */
public interface GameApp {

    /**
     * Stores the game's identity and starts the SDK (reports, crash handler, announcement).
     */
    void initAppInfo(Context context, int appId, String appKey, int channelId);
}

package com.evdavan.sdk.callback;

import com.evdavan.sdk.bean.LoginUrls;

/**
 * Told on the main thread when the login URLs fetched from the server are ready.
 */
public interface UrlReadyListener {

    void onUrlsReady(LoginUrls loginUrls);
}

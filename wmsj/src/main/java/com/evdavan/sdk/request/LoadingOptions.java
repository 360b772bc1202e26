package com.evdavan.sdk.request;

/**
 * What a request task needs: the callback, the loading text (no dialog when empty) and the
 * request to run (a RequestHelper.NetworkRequest).
 */
public interface LoadingOptions {

    RequestHelper.LifecycleCallback getCallback();

    String getLoadingMessage();

    RequestHelper.RequestMarker getNetworkRequest();
}

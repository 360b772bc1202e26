package com.evdavan.sdk.request;

/**
 * A request given to RequestHelper.execute2 / execute (built by NetworkRequest.Builder).
 */
public interface RequestConfig extends LoadingOptions {
}

package com.evdavan.sdk.request;

/**
 * A request given to RequestHelper.execute (built by NetworkRequest.Builder).
 */
public interface RequestConfig extends LoadingOptions {
}

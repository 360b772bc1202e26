package com.evdavan.sdk.request;

/**
 * A request for RequestHelper.execute: what to run off the main thread, the callback
 * and the loading text. Built with NetworkRequest.Builder.
 */
public class NetworkRequest implements RequestConfig {

    private RequestHelper.LifecycleCallback callback;
    private String loadingMessage;
    private RequestHelper.NetworkRequest request;

    @Override
    public RequestHelper.LifecycleCallback getCallback() {
        return callback;
    }

    @Override
    public String getLoadingMessage() {
        return loadingMessage;
    }

    @Override
    public RequestHelper.RequestMarker getNetworkRequest() {
        return request;
    }

    public static class Builder {
        private final NetworkRequest product = new NetworkRequest();

        /** The loading dialog's text; none is shown when empty. */
        public Builder setLoadingMessage(String message) {
            product.loadingMessage = message;
            return this;
        }

        public Builder setCallback(RequestHelper.LifecycleCallback callback) {
            product.callback = callback;
            return this;
        }

        /** What runs off the main thread; it returns the ApiResult. */
        public Builder setRequest(RequestHelper.NetworkRequest request) {
            product.request = request;
            return this;
        }

        public NetworkRequest build() {
            return product;
        }
    }
}

package com.evdavan.sdk.request;

/**
 * A request for RequestHelper.execute / execute2: what to run off the main thread, the callback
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

        /** Same as setLoadingMessage. */
        public Builder setMessage(String message) {
            return setLoadingMessage(message);
        }

        /** Same as setLoadingMessage. */
        public Builder setLoadingText(String message) {
            return setLoadingMessage(message);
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

        /** Same as setRequest. */
        public Builder setNetworkTask(RequestHelper.NetworkTask task) {
            return setRequest(task);
        }

        /** Same as setRequest. */
        public Builder setExecutor(RequestHelper.RequestExecutor executor) {
            return setRequest(executor);
        }

        /** Same as setRequest. */
        public Builder setNetworkInterface(RequestHelper.EvdavanNetworkInterface networkInterface) {
            return setRequest(networkInterface);
        }

        public NetworkRequest build() {
            return product;
        }
    }
}

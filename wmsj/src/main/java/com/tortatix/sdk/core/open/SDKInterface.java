package com.tortatix.sdk.core.open;

/**
 * The callbacks through which SDKBase answers the game.
 */
public interface SDKInterface {

    /** Answers a lifecycle call once the SDK has handled it. */
    interface CompleteCallBack {
        void onComplete();
    }

    interface InitCallBack {
        void initSucceed(String extraJson);

        void initFailed(String reason);
    }

    /** succeed gets the core's user id, token, timestamp and sign. */
    interface LoginCallBack {
        void succeed(String userId, String token, String timeStamp, String sign);

        void failed(String msg);

        void cancelled();
    }

    /** Each answer carries the game's order number and the channel's message. */
    interface PayCallBack {
        void succeed(String productOrderId, String ext);

        void failed(String productOrderId, String ext);

        void cancelled(String productOrderId, String ext);

        void ordered(String productOrderId, String ext);
    }

    interface LogoutCallBack {
        void succeed();

        void failed(String reason);
    }
}

/*
 * Runs one login against the core server: execute builds the form on the caller's thread, posts it
 * from a new worker thread, then hands the reply to the main looper so the callback runs on the UI
 * thread.
 */
package com.tortatix.sdk.core.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tortatix.sdk.core.open.SDKCoreFacade;
import com.tortatix.sdk.core.param.BaseLoginParams;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts a channel's login params to the core server (call "login") on a background thread and
 * answers the callback on the main thread.
 */
public class LoginTask {

    public interface LoginCallBack {
        /** msg is the reply's data: {"userId", "token", "timestamp", "sign"}. */
        void succeed(String msg);

        /**
         * Gets "CORE_NETWORK_ERROR" when no reply came back, otherwise the server's message.
         */
        void failed(String msg);
    }

    private final Context mContext;
    private final BaseLoginParams mLoginParams;
    private final LoginCallBack mCallBack;

    public LoginTask(Context context, BaseLoginParams loginParams, LoginCallBack callBack) {
        mContext = context;
        mLoginParams = loginParams;
        mCallBack = callBack;
    }

    public void execute() {
        // The base BaseLoginParams returns the map untouched, so every field comes from a subclass
        // override.
        final HashMap<String, String> fields = mLoginParams.addExtraParams(new HashMap<String, String>());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject reply = SDKCoreFacade.getInstance().post(mContext, "login", fields);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply == null) {
                            mCallBack.failed("CORE_NETWORK_ERROR");
                        } else if (reply.optInt("code", -1) != 0) {
                            mCallBack.failed(reply.optString("message"));
                        } else {
                            // A missing data value becomes the text "null".
                            mCallBack.succeed(String.valueOf(reply.opt("data")));
                        }
                    }
                });
            }
        }).start();
    }
}

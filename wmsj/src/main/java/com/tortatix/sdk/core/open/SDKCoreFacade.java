package com.tortatix.sdk.core.open;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tortatix.sdk.core.config.ConfigReader;
import com.tortatix.sdk.core.param.BaseLoginParams;
import com.tortatix.sdk.core.task.LoginTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * The core server's side of the SDK. Every call is a POST of form fields to
 * &lt;coreServerUrl&gt;/core/&lt;call&gt;, answered with JSON {"code", "message", "data"}.
 */
public class SDKCoreFacade {
    private static final String TAG = SDKCoreFacade.class.getName();
    private static final int TIMEOUT_MS = 15000;

    private static SDKCoreFacade instance;

    private String coreServerUrl;

    public static synchronized SDKCoreFacade getInstance() {
        if (instance == null) {
            instance = new SDKCoreFacade();
        }
        return instance;
    }

    /**
     * Logs the channel's user in to the core server. The callback is answered on the main thread:
     * succeed with the reply's data (user id, token, timestamp, sign as JSON text), failed with the
     * server's message.
     */
    public void loginCommonSDK(Activity activity, BaseLoginParams loginParams, LoginTask.LoginCallBack callBack) {
        new LoginTask(activity, loginParams, callBack).execute();
    }

    /**
     * Posts one call and returns the reply, or null when the server cannot be reached or the reply
     * is not JSON. Blocks: call it off the main thread. Null fields are left out.
     */
    public JSONObject post(Context ctx, String call, Map<String, String> fields) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (field.getValue() == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(getCoreServerUrl(ctx) + "/core/" + call).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new JSONObject(ConfigReader.readText(in));
        } catch (Exception e) {
            Log.d(TAG, "core call " + call + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private synchronized String getCoreServerUrl(Context ctx) throws Exception {
        if (coreServerUrl == null) {
            coreServerUrl = ConfigReader.loadConfig(ctx).getString(ConfigReader.CORE_SERVER_URL);
        }
        return coreServerUrl;
    }
}

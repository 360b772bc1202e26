package com.tortatix.sdk.core.config;

import android.content.Context;

import com.tortatix.sdk.core.param.Param;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the core's config file from assets. The file names the channel class to run
 * (channelClass), the core server's URL (coreServerUrl) and the channel's "init" and "login"
 * sections, which the channel's reader turns into Param maps.
 */
public abstract class ConfigReader {
    public static final String CONFIG_FILE = "tortatix_sdk_config.json";
    public static final String CHANNEL_CLASS = "channelClass";
    public static final String CORE_SERVER_URL = "coreServerUrl";
    public static final String INIT = "init";
    public static final String LOGIN = "login";

    private final Context mContext;
    private HashMap<String, Param> initParams;
    private HashMap<String, Param> loginParams;

    public ConfigReader(Context ctx) {
        mContext = ctx;
    }

    /**
     * Loads the file and hands the "init" and "login" sections to the channel's reader. A missing
     * section or field, or a field of the wrong type, throws JSONException.
     */
    public void read() throws IOException, JSONException {
        JSONObject config = loadConfig(mContext);
        initParams = readChannelInitParams(config.getJSONObject(INIT));
        loginParams = readChannelLoginParams(config.getJSONObject(LOGIN));
    }

    public HashMap<String, Param> getInitParams() {
        return initParams;
    }

    public HashMap<String, Param> getLoginParams() {
        return loginParams;
    }

    protected abstract HashMap<String, Param> readChannelInitParams(JSONObject initJson) throws JSONException;

    protected abstract HashMap<String, Param> readChannelLoginParams(JSONObject loginJson) throws JSONException;

    /** The whole config file as JSON. */
    public static JSONObject loadConfig(Context ctx) throws IOException, JSONException {
        return new JSONObject(readText(ctx.getAssets().open(CONFIG_FILE)));
    }

    /** The stream's UTF-8 text to its end; closes it. */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

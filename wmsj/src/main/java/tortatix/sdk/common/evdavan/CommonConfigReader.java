/*
 * Turns the channel's init and login JSON sections into HashMaps of Param, one entry per field,
 * with each value stored as a string and flagged true or false. The two overrides share no state,
 * and each builds and returns a new map. CommonSDK later reads the same keys back through
 * getInitConfig and getLoginConfig and converts the strings to int, boolean, float or String.
 */
package tortatix.sdk.common.evdavan;

import android.content.Context;

import com.tortatix.sdk.core.config.ConfigReader;
import com.tortatix.sdk.core.param.Param;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the evdavan channel's init and login sections into Param maps. Each map key is the same as
 * the JSON field name it comes from.
 */
public class CommonConfigReader extends ConfigReader {

    /**
     * Only these three init keys are flagged true; every other init key is flagged false.
     */
    public static final String EVDAVAN_APP_ID = "evdavan_appId";
    public static final String EVDAVAN_APP_KEY = "evdavan_appKey";
    public static final String EVDAVAN_CHANNEL_ID = "evdavan_channelId";

    /**
     * CommonSDK switches on this value against the three LOGIN_TYPE_ constants; any other number
     * starts no login.
     */
    public static final String LOGIN_TYPE = "loginType";
    public static final int LOGIN_TYPE_GAME = 0;
    public static final int LOGIN_TYPE_TORTATIX = 1;
    public static final int LOGIN_TYPE_EVDAVAN = 2;

    /**
     * The orientation is kept as a plain int and passed to setScreenOrientation unchanged.
     */
    public static final String ORIENTATION = "orientation";
    public static final String FULL_SCREEN = "fullScreen";
    public static final String SHARE_WEIXIN_ID = "shareWeiXin";
    public static final String OPEN_WIFI_LOCK = "openWifiLock";
    public static final String FLOAT_LOCATION = "floatLocation";

    /**
     * The Unicom fields are passed as one group to initUnicomPayParams; the soft code goes through
     * getInt, so 4501 is stored as "4501".
     */
    public static final String UNICOM_SOFT_CODE = "unicom_softCode";
    public static final String UNICOM_KEYS = "unicom_keys";
    public static final String UNICOM_COMPANY = "unicom_company";
    public static final String UNICOM_GAME_NAME = "unicom_gameName";
    /**
     * This field is read with getDouble, so 0.5 is stored as "0.5" and an integral 1 as "1.0";
     * CommonSDK reads it back with getFloatValue.
     */
    public static final String FLOAT_LOCATION_Y = "floatLocationY";
    public static final String FLOAT_CAN_ADSORB_MOVE = "canAdsorbMove";
    public static final String FLOAT_USE_SMALL_FLOATVIEW = "useSmallFloatView";


    public CommonConfigReader(Context ctx) {
        super(ctx);
    }

    @Override
    protected HashMap<String, Param> readChannelInitParams(JSONObject initJson) throws JSONException {
        // Each map key is the same constant as the JSON field name it comes from, so a key missing
        // from the JSON cannot be stored under another name.
        HashMap<String, Param> evdavanInitParams = new HashMap<String, Param>();
        // Every getInt, getBoolean and getString call here throws JSONException if its key is
        // missing or has the wrong type. That makes every listed field required, including those
        // flagged false, and one bad field fails the whole read. Numbers are stored as decimal
        // strings, so 1001 becomes "1001".
        evdavanInitParams.put(EVDAVAN_APP_ID, new Param(EVDAVAN_APP_ID, String.valueOf(initJson.getInt(EVDAVAN_APP_ID)), true));
        // The app key is kept as the raw JSON string, while the id fields go through getInt.
        evdavanInitParams.put(EVDAVAN_APP_KEY, new Param(EVDAVAN_APP_KEY, initJson.getString(EVDAVAN_APP_KEY), true));
        evdavanInitParams.put(EVDAVAN_CHANNEL_ID, new Param(EVDAVAN_CHANNEL_ID, String.valueOf(initJson.getInt(EVDAVAN_CHANNEL_ID)), true));
        evdavanInitParams.put(ORIENTATION, new Param(ORIENTATION, String.valueOf(initJson.getInt(ORIENTATION)),  false));
        // Booleans are stored as "true" or "false" and read back with getBooleanValue.
        evdavanInitParams.put(FULL_SCREEN, new Param(FULL_SCREEN, String.valueOf(initJson.getBoolean(FULL_SCREEN)),  false));
        evdavanInitParams.put(SHARE_WEIXIN_ID, new Param(SHARE_WEIXIN_ID, initJson.getString(SHARE_WEIXIN_ID),  false));
        evdavanInitParams.put(OPEN_WIFI_LOCK, new Param(OPEN_WIFI_LOCK, String.valueOf(initJson.getBoolean(OPEN_WIFI_LOCK)),  false));
        evdavanInitParams.put(FLOAT_LOCATION, new Param(FLOAT_LOCATION, String.valueOf(initJson.getInt(FLOAT_LOCATION)), false));
        evdavanInitParams.put(FLOAT_LOCATION_Y, new Param(FLOAT_LOCATION_Y, String.valueOf(initJson.getDouble(FLOAT_LOCATION_Y)), false));

        evdavanInitParams.put(UNICOM_SOFT_CODE, new Param(UNICOM_SOFT_CODE, String.valueOf(initJson.getInt(UNICOM_SOFT_CODE)), false));
        evdavanInitParams.put(UNICOM_KEYS, new Param(UNICOM_KEYS, initJson.getString(UNICOM_KEYS),  false));
        evdavanInitParams.put(UNICOM_COMPANY, new Param(UNICOM_COMPANY, initJson.getString(UNICOM_COMPANY),  false));
        evdavanInitParams.put(UNICOM_GAME_NAME, new Param(UNICOM_GAME_NAME, initJson.getString(UNICOM_GAME_NAME),  false));
        evdavanInitParams.put(FLOAT_CAN_ADSORB_MOVE, new Param(FLOAT_CAN_ADSORB_MOVE, String.valueOf(initJson.getBoolean(FLOAT_CAN_ADSORB_MOVE)),  false));
        evdavanInitParams.put(FLOAT_USE_SMALL_FLOATVIEW, new Param(FLOAT_USE_SMALL_FLOATVIEW, String.valueOf(initJson.getBoolean(FLOAT_USE_SMALL_FLOATVIEW)),  false));
        return evdavanInitParams;
    }

    @Override
    protected HashMap<String, Param> readChannelLoginParams(JSONObject loginJson) throws JSONException {
        HashMap<String, Param> loginConfig = new HashMap<String, Param>();
        // This map holds a single entry flagged true; for example, loginType 2 is stored as "2".
        loginConfig.put(LOGIN_TYPE, new Param(LOGIN_TYPE, String.valueOf(loginJson.getInt(LOGIN_TYPE)), true));
        return loginConfig;
    }
}

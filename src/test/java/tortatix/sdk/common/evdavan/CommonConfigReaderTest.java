package tortatix.sdk.common.evdavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tortatix.sdk.core.config.ConfigReader;
import com.tortatix.sdk.core.param.Param;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The channel config's init section: every field is required and typed; a bad one fails init. */
@RunWith(RobolectricTestRunner.class)
public class CommonConfigReaderTest {

    private static JSONObject shippedInit() throws Exception {
        return ConfigReader.loadConfig(RuntimeEnvironment.getApplication()).getJSONObject(ConfigReader.INIT);
    }

    private static void assertRefused(JSONObject init) {
        try {
            new CommonConfigReader(RuntimeEnvironment.getApplication()).readChannelInitParams(init);
            fail("init section accepted: " + init);
        } catch (JSONException expected) {
        }
    }

    @Test
    public void shippedConfigIsReadWithItsTypes() throws Exception {
        HashMap<String, Param> init = new CommonConfigReader(RuntimeEnvironment.getApplication())
                .readChannelInitParams(shippedInit());
        assertEquals(9, init.get(CommonConfigReader.EVDAVAN_CHANNEL_ID).getIntValue());
        assertEquals(0.2f, init.get(CommonConfigReader.FLOAT_LOCATION_Y).getFloatValue(), 0.0001f);
    }

    @Test
    public void missingOrIllTypedFieldFailsTheRead() throws Exception {
        JSONObject missing = shippedInit();
        missing.remove(CommonConfigReader.UNICOM_KEYS);
        assertRefused(missing);

        JSONObject illTyped = shippedInit();
        illTyped.put(CommonConfigReader.EVDAVAN_APP_ID, "not a number");
        assertRefused(illTyped);
    }
}

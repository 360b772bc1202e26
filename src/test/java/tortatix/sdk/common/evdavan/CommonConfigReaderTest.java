/*
 * Feeds CommonConfigReader the init section of the shipped channel config with one field removed
 * or given the wrong type, and expects a JSONException each time. shippedInit reloads the config
 * for every case, so each change starts from an untouched section.
 */
package tortatix.sdk.common.evdavan;

import static org.junit.Assert.fail;

import com.tortatix.sdk.core.config.ConfigReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel config's init section: every field is required and typed; a bad one fails init. */
@RunWith(RobolectricTestRunner.class)
public class CommonConfigReaderTest {

    private static JSONObject shippedInit() throws Exception {
        return ConfigReader.loadConfig(RuntimeEnvironment.getApplication()).getJSONObject(ConfigReader.INIT);
    }

    private static void assertRefused(JSONObject init) {
        try {
            // readChannelInitParams must throw JSONException; any other exception escapes and
            // fails the test.
            new CommonConfigReader(RuntimeEnvironment.getApplication()).readChannelInitParams(init);
            fail("init section accepted: " + init);
        } catch (JSONException expected) {
        }
    }

    @Test
    public void missingOrIllTypedFieldFailsTheRead() throws Exception {
        JSONObject missing = shippedInit();
        // Dropping this one required key alone must be enough to refuse the section.
        missing.remove(CommonConfigReader.UNICOM_KEYS);
        assertRefused(missing);

        JSONObject illTyped = shippedInit();
        // An app id given as text that is not a number must fail the typed read.
        illTyped.put(CommonConfigReader.EVDAVAN_APP_ID, "not a number");
        assertRefused(illTyped);

        // The float settings held as text must hold a number and booleans.
        JSONObject floatY = shippedInit();
        floatY.put(CommonConfigReader.FLOAT_LOCATION_Y, "top");
        assertRefused(floatY);
        JSONObject adsorb = shippedInit();
        adsorb.put(CommonConfigReader.FLOAT_CAN_ADSORB_MOVE, "yes");
        assertRefused(adsorb);
    }
}

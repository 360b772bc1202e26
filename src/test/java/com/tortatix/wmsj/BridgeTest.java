package com.tortatix.wmsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.evdavan.sdk.floatwindow.FloatService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import stub.host.GameHost;
import stub.server.StandInServer;

/** The game's bridge: setUserInfo, the info calls, the lifecycle, the back key. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * Started once in startServer and read by the tests through server.core.
     */
    private static StandInServer server;
    private GameHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Before
    public void startGame() {
        // A new host per test, so the activity list that top() and settle() walk starts empty.
        host = new GameHost();
    }

    @Test
    public void setUserInfoReachesTheCoreServerUnlessTheZoneIsNotANumber() throws Exception {
        host.startGame();
        // Only three fields are checked: the first argument arrives as roleId, the fourth as
        // zoneId and the fifth as zoneName, all kept as text.
        host.call("setUserInfo", "r-77", "hero", "12", "3", "zone three");
        Map<String, String> role = server.core.lastRole();
        assertEquals("r-77", role.get("roleId"));
        assertEquals("3", role.get("zoneId"));
        assertEquals("zone three", role.get("zoneName"));

        // call invokes the bridge by reflection, so an exception thrown inside setUserInfo arrives
        // wrapped in InvocationTargetException, with the parse failure as its cause.
        try {
            host.call("setUserInfo", "r-78", "hero", "12", "three", "zone three");
            fail("a zone that is not a number was accepted");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof NumberFormatException);
        }
        // The refused call never reached the server: the last role is still the r-77 one from
        // above.
        assertEquals("r-77", server.core.lastRole().get("roleId"));
    }

    @Test
    public void infoCallsAnswerTheChannelTheDirectoryAndAStableDeviceId() throws Exception {
        host.startGame();
        assertEquals(9, host.call("getsdkid"));
        // With external storage removed, the directory call answers null rather than a path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(host.call("getExtDir"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Once storage is mounted it answers the wmsj folder under external storage, and the
        // folder exists after the call.
        String dir = (String) host.call("getExtDir");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "wmsj").getPath(), dir);
        assertTrue(new File(dir).isDirectory());

        String model = (String) host.call("getDeviceModel");
        // The model text is a JSON object holding one 36-character uuid of lowercase hex digits
        // and dashes.
        assertTrue(model, model.matches("\\{\"uuid\":\"[0-9a-f-]{36}\"\\}"));
        assertEquals(model, host.call("getDeviceModel"));
        // Without the telephony ids the id comes from files/.uuid, so it survives a restart.
        File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".uuid");
        // The file holds the bare uuid, so wrapping it in the same JSON must give back exactly the
        // answered text.
        assertEquals("{\"uuid\":\"" + new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8) + "\"}", model);

        Activity game = host.top();
        // The test call opens another Zl_card on top; comparing both the class name and identity
        // shows it is a second instance, not the original.
        host.call("test");
        assertEquals(Zl_card.class.getName(), host.top().getClass().getName());
        assertTrue(host.top() != game);
    }

    @Test
    public void lifecycleStopsAndRestartsTheFloatViewAndDestroyEndsTheProcess() throws Exception {
        // The account is stored before the activity is built, and the test then expects setup to
        // start FloatService.
        GameHost.signIn(server, "life");

        // Built directly rather than through host.startGame, so the test holds the controller and
        // can drive pause, resume and destroy itself.
        ActivityController<Zl_card> game = Robolectric.buildActivity(Zl_card.class).setup();
        // Runs the looper and waits for background work, so a service start made after setup is
        // recorded before it is read.
        host.settle();
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(shown);
        assertEquals(FloatService.class.getName(), shown.getComponent().getClassName());

        // Pausing must stop the float service; resuming must start it again.
        game.pause();
        assertEquals(FloatService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        game.resume();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        game.pause().stop().destroy();
        // Robolectric records the kill of the app's own pid instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void backKeyAsksFirstAndFinishesOnASecondPressWithinTwoSeconds() throws Exception {
        Zl_card game = host.startGame();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first press is consumed and only shows the toast; the activity keeps running.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());

        // Waiting 2.1 seconds lets the two-second window expire, so the next press counts as a
        // first press again.
        Thread.sleep(2100);
        // Clearing the toast record makes the next assertion see a newly shown toast, not the
        // earlier one.
        ShadowToast.reset();
        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());

        // This press comes right after the previous one, within two seconds, so it finishes the
        // activity.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(game.isFinishing());
    }
}

/*
 * Checks the facade's settings calls under Robolectric with a StandInServer. At init, a
 * server-side announcement is shown in a dialog and the server's float URL is stored in
 * FloatView.URL_CONTENT. The other test covers several things: orientation and full-screen values
 * read back as set, the wifi lock toggling, concurrent facade calls on two threads, and float
 * setters that show up only as extras on the FloatService intent started by the next initAppInfo.
 */
package com.evdavan.sdk.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.evdavan.sdk.floatwindow.FloatView;
import com.tortatix.wmsj.Zl_card;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.host.GameHost;
import stub.server.StandInServer;

/** The settings calls; the announcement dialog and the float URL fetched at init. */
@RunWith(RobolectricTestRunner.class)
public class SdkSettingsTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Test
    public void announcementShowsTheServersTextAndTheFloatUrlIsStored() {
        // The announcement and URL are set before the game starts, because both are fetched during
        // init; the announcement is cleared in finally so later inits show no dialog.
        server.platform.setAnnouncement("今晚维护两小时");
        server.platform.setFloatViewUrl(server.baseUrl() + "/platform/page/gamedata?from=test");
        try {
            new GameHost().startGame();
        } finally {
            server.platform.setAnnouncement(null);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Context ctx = dialog.getContext();
        // The dialog's "message" and "confirm" ids are looked up in its own context's package.
        TextView message = dialog.findViewById(ctx.getResources().getIdentifier("message", "id", ctx.getPackageName()));
        assertEquals("今晚维护两小时", message.getText().toString());
        dialog.findViewById(ctx.getResources().getIdentifier("confirm", "id", ctx.getPackageName())).performClick();
        assertFalse(dialog.isShowing());
        // The URL is kept in a static field, so it stays in effect for later code in the same
        // process.
        assertEquals(server.baseUrl() + "/platform/page/gamedata?from=test", FloatView.URL_CONTENT);
    }

    @Test
    public void settingsCallsAreKeptAndTheFloatSettersApplyAtTheNextInit() throws Exception {
        Zl_card game = new GameHost().startGame();
        EvdavanPlatform platform = EvdavanPlatform.getInstance();

        platform.setScreenOrientation(game, 3);
        platform.setFullScreen(game, false);
        platform.setDebugMode(game, true);
        assertEquals(3, platform.getScreenOrientation(game));
        assertFalse(platform.isFullScreen(game));

        // The shadow WifiManager counts active locks: turning the power lock on holds one, and
        // turning it off releases it.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        platform.setOpenWifiPowerLock(game, true);
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        platform.setOpenWifiPowerLock(game, false);
        assertEquals(0, shadowOf(wifi).getActiveLockCount());

        // A signed-in account makes getLoginStatus return 1 below.
        GameHost.signIn(server, "floaty");
        // Facade calls of two delegate groups on two threads each reach their own delegate.
        RuntimeException[] failed = new RuntimeException[1];
        Thread other = new Thread(() -> {
            try {
                // Many calls on each thread make the two groups overlap; any mix-up surfaces as a
                // wrong status or an exception.
                for (int i = 0; i < 20000; i++) {
                    platform.isFullScreen(game);
                }
            } catch (RuntimeException e) {
                failed[0] = e;
            }
        });
        other.start();
        for (int i = 0; i < 20000; i++) {
            assertEquals(1, platform.getLoginStatus(game));
        }
        other.join();
        assertNull(failed[0]);

        platform.setDirection(AbstractFloatView.Direction.RIGHT);
        platform.setDirectionY(0.5f);
        platform.setUseSmallFloatView(true);
        platform.setCanAdsorbMove(false);
        // Drains every earlier service start, so the next one read comes from initAppInfo.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        platform.initAppInfo(game, 1001, "wmsj1001key", 9);
        Intent floatService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AbstractFloatView.Direction.RIGHT, floatService.getSerializableExtra("DIRECTION"));
        assertEquals(0.5f, floatService.getFloatExtra("DIRECTION_Y", 0), 0.0001f);
        assertFalse(floatService.getBooleanExtra("CAN_ADSORB_MOVE", true));
        assertTrue(floatService.getBooleanExtra("use_small_float_view", false));
    }
}

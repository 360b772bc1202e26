package com.tortatix.wmsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdavan.sdk.SdkCore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stub.host.GameHost;
import stub.server.StandInServer;

/** The game activity starts and the SDK initialises from the channel config. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server object is not kept, because nothing in the test reads it.
        StandInServer.start();
    }

    /**
     * Collects the message text of every log line Robolectric captured under the given tag.
     */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void gameStartRunsTheChannelInitFromTheConfig() {
        Zl_card game = new GameHost().startGame();

        assertTrue(logs(AndroidSdkManager.class.getName()).contains("sdk initSucceed"));
        // EvdavanPlatform.initAppInfo stored the config's app identity.
        assertEquals(1001, SdkCore.getInstance().getAppId(game));
        assertTrue(SdkCore.getInstance().isAppInfoValid(game));
    }
}

/*
 * Checks two things under Robolectric against a StandInServer. First, starting the game uploads
 * device info containing Build.MODEL and a "start" report. Second, an uncaught exception on a
 * plain thread leads to a toast, one crash report on the server, a file under external storage, a
 * killed process and System.exit(10). ExitTrap turns that exit into a SecurityException, so the
 * JVM running the tests survives.
 */
package com.evdavan.sdk.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;

import stub.host.GameHost;
import stub.server.StandInServer;

/** Device info and the "start" report at init; the crash handler's toast, upload, file and exit. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    /**
     * Shared by the whole class; received reports are cleared at the start of the test.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    /** Turns the crash handler's System.exit into an exception, so the test process lives on. */
    static final class ExitTrap extends SecurityManager {
        /**
         * Stays -1 until exit is attempted. It is volatile because the crashing thread writes it
         * and the test thread reads it.
         */
        volatile int status = -1;

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing here is what stops the exit from ending the JVM.
            throw new SecurityException("exit " + status);
        }

        /**
         * Allows every other permission, so that installing the trap blocks nothing except exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }
    }

    @Test
    public void initUploadsTheDeviceAndACrashIsToastedUploadedAndWritten() throws Exception {
        server.platform.clearReceived();
        GameHost host = new GameHost();
        host.startGame();
        assertTrue(server.platform.lastDeviceInfo().contains(Build.MODEL));
        assertTrue(server.platform.reportTexts("report").contains("start"));

        ExitTrap trap = new ExitTrap();
        // Installed only around the crash and removed in finally, so no later code runs under the
        // trap.
        System.setSecurityManager(trap);
        try {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom in the game");
            });
            crashing.start();
            // Waits at most 10 s for the crash handler to finish on that thread.
            crashing.join(10000);
        } finally {
            System.setSecurityManager(null);
        }
        // Settling the host and idling the main looper runs the toast and upload the handler
        // posted there.
        host.settle();
        ShadowLooper.idleMainLooper();

        assertEquals(10, trap.status);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals("对不起，程序出错了，请重试。", ShadowToast.getTextOfLatestToast());
        List<String> crashes = server.platform.reportTexts("crash");
        assertEquals(1, crashes.size());
        assertTrue(crashes.get(0).contains("boom in the game"));
        // Crash files are written to a directory named after the game's package on external
        // storage; the first one is read.
        File[] written = new File(Environment.getExternalStorageDirectory(), host.top().getPackageName()).listFiles();
        assertNotNull(written);
        String file = new String(Files.readAllBytes(written[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(file.contains("STACK_TRACE=") && file.contains("boom in the game"));
    }
}

/*
 * Stand-in for the Cocos2d-x engine's host side and for Android's activity manager: under Robolectric it creates the
 * game activity Zl_card, calls AndroidSdkManager's static methods as the game's scripts would, brings up each activity
 * that the code starts, lets the main looper and the background tasks run, and saves pictures of the screen.
 */
package stub.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.evdavan.sdk.account.AccountManager;
import com.evdavan.sdk.bean.Account;
import com.tortatix.wmsj.AndroidSdkManager;
import com.tortatix.wmsj.Zl_card;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stub.server.PlatformCalls;
import stub.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

public final class GameHost {

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    /** Creates, starts and resumes the game activity, then lets the SDK init run. */
    public Zl_card startGame() {
        ActivityController<Zl_card> game = Robolectric.buildActivity(Zl_card.class).setup();
        activities.add(game);
        settle();
        return game.get();
    }

    /**
     * A test's own setup behind the activation check: an account made on the stand-in and activated
     * there by the test's own in-process call, stored on the device as a finished login stores it.
     */
    public static Account signIn(StandInServer server, String name) {
        PlatformCalls.StoredAccount stored = server.platform.createAccount(name + System.nanoTime(), "pw123456", name);
        server.platform.activateAccount(stored.userId);
        Account account = new Account();
        account.setUserId(stored.userId);
        account.setUserName(stored.userName);
        account.setNick(stored.nick);
        account.setToken(stored.token);
        account.setPlatform((short) 0);
        account.setActiveState(true);
        AccountManager.saveAccount(RuntimeEnvironment.getApplication(), account);
        return account;
    }

    /** Calls one of AndroidSdkManager's static methods (private, called by the engine through JNI). */
    public Object call(String name, Object... args) throws Exception {
        for (Method m : AndroidSdkManager.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length
                    && java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                m.setAccessible(true);
                Object result = m.invoke(null, args);
                settle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Runs the main looper and waits for background work until nothing is left to do, starting new activities. */
    public void settle() {
        for (int quiet = 0, round = 0; quiet < 5 && round < 400; round++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            busy |= startNextActivities();
            if (busy) {
                quiet = 0;
            } else {
                // Not quiet while an AsyncTask (a server call) is still running.
                quiet = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0 ? 0 : quiet + 1;
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private boolean startNextActivities() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        boolean started = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            Intent next;
            while ((next = shadowOf(c.get()).getNextStartedActivity()) != null) {
                started |= launch(next);
            }
        }
        Intent next;
        while ((next = shadowApp.getNextStartedActivity()) != null) {
            started |= launch(next);
        }
        return started;
    }

    @SuppressWarnings("unchecked")
    private boolean launch(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return false;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            activities.add(Robolectric.buildActivity(cls, intent).setup());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The activity on top: the last one started that is not finishing. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** Saves a PNG of the top activity's window. */
    public File screenshot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 320;
        int h = root.getHeight() > 0 ? root.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

/*
 * Drives the float window, small (SmallFloatButton) and big (FloatView), directly under
 * Robolectric against a StandInServer. start() builds a FloatConfig, has FloatServiceLauncher
 * produce the service intent, runs FloatService through a ServiceController and reads its private
 * floatView. Touches are sent as raw MotionEvents to the view's root. idle() runs main-looper
 * tasks one at a time while moving the shadow clock, so animations, docking, the 8 s message
 * timeout and the 20-minute poll all happen in test time. shown() looks for views in visible
 * windows of the shadow WindowManager, and opened() names the page from the next started activity
 * intent.
 */
package com.evdavan.sdk.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.account.AppPreferences;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.floatwindow.AbstractFloatView.Direction;
import com.nineoldandroids.animation.ValueAnimator;
import com.tortatix.wmsj.Zl_card;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stub.host.GameHost;
import stub.server.StandInServer;

/** The float window, small and big. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final GameHost host = new GameHost();
    private Zl_card game;
    private ServiceController<FloatService> service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Before
    public void startGame() {
        // Every test starts with no account and the big view, and clears service starts left by
        // the game's launch, so each test sees only its own starts.
        SdkCore.getInstance().setCurrentAccount(null);
        EvdavanPlatform.getInstance().setUseSmallFloatView(false);
        game = host.startGame();
        shadowOf(app).clearStartedServices();
    }

    @After
    public void stop() {
        // The null check makes stop() harmless when a test has already called it.
        if (service != null) {
            service.destroy();
            service = null;
        }
        // Robolectric drops the looper's queue after a test; animations still listed would stall later ones.
        ValueAnimator.clearAllAnimations();
    }

    @Test
    public void shownAfterLoginForAnAccountOnAnActivityAskingOnceForTheSetting() {
        EvdavanPlatform platform = EvdavanPlatform.getInstance();
        // Without an account no service is started.
        platform.startFloatView(game, Direction.LEFT, 0.5f, true, true);
        assertNull(shadowOf(app).getNextStartedService());

        GameHost.signIn(server, "f1");
        // Given the Application instead of an activity, the call only toasts an error.
        platform.startFloatView(app);
        assertEquals("startFloatView接口传递Context参数错误！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // A login ends showing the big view on the game's activity, the first time with the dialog.
        AppPreferences.setBooleanPref(app, "preference_floatview_setting_alert_state", false);
        SdkCore.getInstance().openMainScreen(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button is found by its label in the dialog's view tree; it opens the app-details
        // settings of the game's package and closes the dialog.
        find(dialog.getWindow().getDecorView(), "设置").performClick();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.tortatix.wmsj", settings.getDataString());
        assertFalse(dialog.isShowing());
        // Once the dialog is answered, the big FloatView starts.
        assertTrue(start(shadowOf(app).getNextStartedService()) instanceof FloatView);
        stop();

        platform.startFloatView(game, Direction.RIGHT, 0.7f, false, true);
        // The count of shown dialogs stays at 1, so the setting is not asked about again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AbstractFloatView small = start(shadowOf(app).getNextStartedService());
        assertTrue(small instanceof SmallFloatButton);
        // The small view's root is added to the window manager as its own window.
        assertTrue(windows().getViews().contains(small.getFloatViewGroup().getRootView()));

        // Pause stops it, resume starts it again as it was.
        platform.onPause(game);
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        platform.onResume(game);
        // After resume, the service starts again with the small view and the RIGHT direction given
        // before the pause.
        Intent again = shadowOf(app).getNextStartedService();
        assertTrue(again.getBooleanExtra("use_small_float_view", false));
        assertEquals(Direction.RIGHT, again.getSerializableExtra("DIRECTION"));

        // An SDK page opened over the game hides it too, until the game resumes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        platform.startAccountHome(game);
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        platform.onResume(game);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void dragMovesReleaseSnapsToTheNearerEdgeAndATapOpensAndClosesTheMenu() {
        GameHost.signIn(server, "f2");
        // The same checks run for the small view and then the big view, each stopped at the end of
        // its round.
        for (boolean small : new boolean[] {true, false}) {
            AbstractFloatView view = start(small, Direction.LEFT, 0.5f, true);
            WindowManager.LayoutParams at = view.getFloatViewGroup().getRootLayoutParams();
            // Half the root's width; a drag puts the view's left edge that far left of the finger.
            int half = view.getFloatViewGroup().getRootView().getMeasuredWidth() / 2;
            // Along one axis only, the view follows too.
            drag(view, 250, at.y + 10);
            // Drag to x=250: the left edge becomes 250 minus half, so the finger stays at the
            // view's centre.
            assertEquals(250 - half, at.x);
            idle(500);
            // After release the view slides to the nearer edge, here the right one, and the
            // launcher remembers RIGHT.
            assertTrue(at.x >= 320);
            assertEquals(Direction.RIGHT, FloatServiceLauncher.getInstance().getDirection());
            drag(view, 100, 200);
            idle(500);
            assertTrue(at.x <= 0);
            assertEquals(Direction.LEFT, FloatServiceLauncher.getInstance().getDirection());
            // The stored Y is (200 − half) / 470; with half = 24 that is 176 / 470 ≈ 0.374.
            assertEquals((200f - half) / 470, FloatServiceLauncher.getInstance().getDirectionY(), 0.01f);

            tap(view);
            idle(600);
            // The menu shows in its own window; the second tap closes it again.
            assertNotNull(shown("spread_content"));
            tap(view);
            idle(600);
            assertNull(shown("spread_content"));
            if (!small) {
                // Left alone, the big view docks: half of its logo stays on the screen.
                idle(5000);
                assertEquals(AbstractFloatView.StateType.ADSORB_STATE, AbstractFloatView.sCurrentState);
                assertEquals(AbstractFloatView.Location.LEFT_EDGE, view.getAdsorbState().getLocation());
                assertEquals(24, ((BitmapDrawable) view.getFloatView().getBackground()).getBitmap().getWidth());
            }
            stop();
        }
        // With adsorb off, a drag to (100,100) still ends with x at 320 after release.
        AbstractFloatView fixed = start(false, Direction.RIGHT, 0.5f, false);
        drag(fixed, 100, 100);
        idle(500);
        assertEquals(320, fixed.getFloatViewGroup().getRootLayoutParams().x);
    }

    @Test
    public void eachMenuButtonOpensItsPageAndQuitLogsOut() {
        // A unique name, so bob is a new account on each run.
        long bob = server.platform.createAccount("bob" + System.nanoTime(), "pw123456", "bob").userId;
        for (boolean small : new boolean[] {true, false}) {
            Account me = GameHost.signIn(server, "f3");
            // Only the small round gets an unread message and a status poll, which is why the
            // message dot shows only there.
            if (small) {
                server.social.sendText(bob, me.getUserId(), "hi");
                server.social.nextStatus(me.getUserId());
            }
            // Null for the small round makes the game-data entry toast an error instead of opening
            // a page; the big round gets a URL and opens WebPageFragment.
            FloatView.URL_CONTENT = small ? null : server.baseUrl() + "/platform/page/gamedata";
            tap(start(small, Direction.LEFT, 0.5f, true));
            ViewGroup menu = (ViewGroup) shown("spread_content");
            // A second of clock before each page open keeps successive openings apart.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            assertEquals("AccountInfoFragment", click(menu, 0));
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            assertEquals("ForumFragment", click(menu, 1));
            // The message entry always shows; its dot only while the server counts unread messages.
            assertEquals(View.VISIBLE, menu.getChildAt(2).getVisibility());
            assertEquals(small ? View.VISIBLE : View.GONE, ((ViewGroup) menu.getChildAt(2)).getChildAt(1).getVisibility());
            if (small) {
                // All five entries fit the side window.
                assertTrue(menu.getChildAt(4).getHeight() > 0 && menu.getChildAt(4).getBottom() <= menu.getHeight());
                assertEquals("SessionListFragment", click(menu, 2));
                assertNull(click(menu, 3));
                assertEquals("游戏资料URL错误：Url = null or \" \"", ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals("WebPageFragment", click(menu, 3));
            }
            // Quit logs out, clearing the current account and starting a page from the login
            // package.
            assertTrue(click(menu, 4).startsWith("com.evdavan.sdk.ui.login."));
            assertNull(SdkCore.getInstance().getCurrentAccount(app));
            stop();
        }
    }

    @Test
    public void aQueuedStatusMessageShowsWithItsTitleOpensItsScreenAndHidesAfter8s() {
        Account me = GameHost.signIn(server, "f4");
        long bob = server.platform.createAccount("bob" + System.nanoTime(), "pw123456", "bob").userId;
        for (boolean small : new boolean[] {true, false}) {
            // A status of type 1 is queued, so it shows as soon as the view starts.
            server.social.queueStatus(me.getUserId(), 1, "好友请求", "bob请求加您为好友");
            AbstractFloatView view = start(small, Direction.LEFT, 0.5f, true);
            idle(300);
            View message = shown("message_content");
            assertEquals("好友请求", text(message, "title").getText().toString());
            // Titles of this queued status use the colour #242424; the chat message below uses
            // #D45C51.
            assertEquals(Color.parseColor("#242424"), text(message, "title").getCurrentTextColor());
            ((View) message.getParent()).performClick();
            // A tap on the message opens a page that differs by view: the small view opens
            // FriendRequestFragment, the big one FriendListFragment.
            assertEquals(small ? "FriendRequestFragment" : "FriendListFragment", opened());
            idle(400);
            assertNull(shown("message_content"));

            // The next poll, 20 minutes on, brings bob's chat message; it hides by itself after 8 s.
            server.social.sendText(bob, me.getUserId(), "hi");
            // Idling 20 minutes reaches the next poll; settle then lets its request return.
            idle(20 * 60 * 1000);
            host.settle();
            idle(300);
            message = shown("message_content");
            assertEquals("新消息", text(message, "title").getText().toString());
            assertEquals(Color.parseColor("#D45C51"), text(message, "title").getCurrentTextColor());
            // Still shown at 7.5 s and gone by 8.5 s: a message hides 8 s after it appears.
            idle(7500);
            assertNotNull(shown("message_content"));
            idle(1000);
            assertNull(shown("message_content"));

            // A message shown while another shows replaces it and stays its own 8 s.
            show(view, "甲");
            // 甲 shows at 0 and 乙 at 3 s. At 8.4 s 乙 is still visible although 甲's 8 s are over,
            // and by 11.4 s it is gone, matching 乙's own 8 s ending at 11 s.
            idle(3000);
            show(view, "乙");
            idle(400);
            assertEquals("乙", text(shown("message_content"), "title").getText().toString());
            idle(5000);
            assertNotNull(shown("message_content"));
            idle(3000);
            assertNull(shown("message_content"));
            stop();
        }

        // At the bottom edge the big view waits for its message to hide after 8 s, then docks at the corner.
        server.social.queueStatus(me.getUserId(), 1, "好友请求", "bob请求加您为好友");
        // Starting at y = 1 puts the big view at the bottom edge, so it docks at the corner.
        AbstractFloatView view = start(false, Direction.LEFT, 1f, true);
        idle(7500);
        assertNotNull(shown("message_content"));
        idle(1000);
        assertNull(shown("message_content"));
        // Docking happens only once the message has hidden, 5 s later, at LEFT_BOTTOM.
        idle(5000);
        assertEquals(AbstractFloatView.Location.LEFT_BOTTOM, view.getAdsorbState().getLocation());
    }

    @Test
    public void aNewMessageRipplesTheViewEveryMinuteAndPulsesTheMenuDotUntilRead() {
        Account me = GameHost.signIn(server, "f5");
        for (boolean small : new boolean[] {true, false}) {
            // A system message (status 3) marks the account.
            server.social.queueStatus(me.getUserId(), 3, "系统消息", "欢迎");
            AbstractFloatView view = start(small, Direction.LEFT, 0.5f, true);
            View ring = view.getFloatViewGroup().getRootView().findViewById(ResourceHelper.getResourceId(app, "floatViewBg1", "id"));
            // About a minute after start, the ring view shows; by 800 ms later it has grown past
            // 1.1× scale, and by 1.5 s after that it is hidden again.
            idle(60100);
            assertEquals(View.VISIBLE, ring.getVisibility());
            idle(800);
            assertTrue(ring.getScaleX() > 1.1f);
            idle(1500);
            assertEquals(View.GONE, ring.getVisibility());

            tap(view);
            idle(600);
            View menu = shown("spread_content");
            View dot = small ? ((SpreadVerticalLayout) menu).getMessageView() : ((SpreadLinearLayout) menu).getMessageView();
            assertEquals(View.VISIBLE, dot.getVisibility());
            // While the flag is set, the menu's message dot is visible and pulsing (scale above
            // 1).
            assertTrue(dot.getScaleX() > 1f);
            // With the flag cleared, closing and reopening the menu shows the dot hidden; the last
            // tap closes the menu before stop.
            SdkCore.setAccountFlag(app, false);
            tap(view);
            idle(600);
            tap(view);
            idle(600);
            assertEquals(View.GONE, dot.getVisibility());
            tap(view);
            idle(600);
            stop();
        }
    }

    private static void show(AbstractFloatView view, String title) {
        // Each view type has its own getFloatGroup, so the call is made through a cast to the
        // concrete type.
        if (view instanceof SmallFloatButton) {
            ((SmallFloatButton) view).getFloatGroup().showMessage(Direction.LEFT, title, "", 1);
        } else {
            ((FloatView) view).getFloatGroup().showMessage(Direction.LEFT, title, "", 1);
        }
    }

    private AbstractFloatView start(boolean small, Direction direction, float y, boolean adsorb) {
        // FloatServiceLauncher records the config and starts FloatService; the intent it starts is
        // then run directly.
        FloatServiceLauncher.getInstance().startWithConfig(game, new FloatConfig.FloatConfigBuilder(small)
                .setDirection(direction).setDirectionY(y).setCanAdsorbMove(adsorb).build());
        return start(shadowOf(app).getNextStartedService());
    }

    private AbstractFloatView start(Intent intent) {
        // Robolectric does not run started services, so the intent is driven through create and
        // startCommand here. The private floatView field is read by reflection.
        service = Robolectric.buildService(FloatService.class, intent).create().startCommand(0, 1);
        host.settle();
        return ReflectionHelpers.getField(service.get(), "floatView");
    }

    /** Runs the main looper's tasks due within ms, one by one, moving the clock to each. */
    private static void idle(long ms) {
        // The end is fixed before any task runs, so tasks that schedule follow-ups move toward it
        // rather than past it.
        long end = SystemClock.uptimeMillis() + ms;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // getNextScheduledTaskTime is 0 when the queue is empty, which ends the loop. runOneTask
        // moves the clock to each task's time, so chained animation frames play in order.
        for (long next; (next = looper.getNextScheduledTaskTime().toMillis()) > 0 && next <= end; ) {
            looper.runOneTask();
        }
        // Moves the clock the rest of the way to end, so successive idle calls add up exactly;
        // e.g. idle(7500) then idle(1000) reaches 8.5 s.
        ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
    }

    /**
     * The shadow window manager lists every view added as a window.
     */
    private static ShadowWindowManagerImpl windows() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
    }

    /** The shown window's view with that id, or null. */
    private View shown(String id) {
        for (View window : windows().getViews()) {
            View v = window.findViewById(ResourceHelper.getResourceId(app, id, "id"));
            // A view in a window that exists but is hidden counts as not shown.
            if (v != null && window.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        return null;
    }

    private TextView text(View parent, String id) {
        return (TextView) parent.findViewById(ResourceHelper.getResourceId(app, id, "id"));
    }

    /**
     * Depth-first: returns the first TextView whose whole text matches, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the menu's button at index; the page it opened (null if none), the service stopped. */
    private String click(ViewGroup menu, int index) {
        View button = menu.getChildAt(index);
        (button instanceof ViewGroup ? ((ViewGroup) button).getChildAt(0) : button).performClick();
        String page = opened();
        if (page != null) {
            // Every entry that opens a page also stops FloatService, which is asserted here.
            assertEquals(FloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
        return page;
    }

    /** The fragment (or activity) of the next page started, or null. */
    private String opened() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // SDK pages name their fragment class in "container_fragment_class"; any other started
        // activity is named by its component class.
        Object fragment = intent.getSerializableExtra("container_fragment_class");
        return fragment != null ? ((Class<?>) fragment).getSimpleName() : intent.getComponent().getClassName();
    }

    private void touch(AbstractFloatView view, int action, float x, float y, long down, long at) {
        // Events go to the float window's root, with the given down time and event time and no
        // meta state.
        view.getFloatViewGroup().getRootView().dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    private void drag(AbstractFloatView view, float x, float y) {
        WindowManager.LayoutParams at = view.getFloatViewGroup().getRootLayoutParams();
        long t = SystemClock.uptimeMillis();
        // Down lands 10 px inside the view's top-left. The move comes 50 ms later and the up 400
        // ms after down, both at the target, so the release happens where the drag ended.
        touch(view, MotionEvent.ACTION_DOWN, at.x + 10, at.y + 10, t, t);
        touch(view, MotionEvent.ACTION_MOVE, x, y, t, t + 50);
        touch(view, MotionEvent.ACTION_UP, x, y, t, t + 400);
    }

    private void tap(AbstractFloatView view) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart with no move, so this counts as a tap and not
        // a drag.
        touch(view, MotionEvent.ACTION_DOWN, 20, 20, t, t);
        touch(view, MotionEvent.ACTION_UP, 20, 20, t, t + 50);
    }
}

/*
 * Runs the SDK's payment paths under Robolectric against a StandInServer, with a GameHost that
 * starts the game activity and runs its tasks. Each test signs an account in and starts a pay,
 * either through the game's "pay" call or through EvdavanPlatform.payment. It then clicks the pay
 * view's buttons by resource id and checks three things: what the game logged under tag "game",
 * the codes passed to the payment callback, and the order records the server kept. Before a
 * confirm, the server's next billing answer is set, so each case chooses paid, pending or unpaid
 * ahead of time.
 */
package com.evdavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.evdavan.sdk.floatwindow.FloatService;
import com.evdavan.sdk.ui.charge.TrafficPacketActivity;
import com.tortatix.wmsj.Zl_card;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.host.GameHost;
import stub.server.StandInServer;

/** Pay: the game's pay and the public API's payment, carrier billing, traffic packets. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Parameter names for host.call("pay"); the values arrays line up with them by position, so in
     * gamePay orderSerial gets the order number, productPrice gets "6" and roleId gets "r-1".
     */
    private static final String[] KEYS = {"orderSerial", "productPrice", "gameServerId", "productName", "extInfo", "roleId"};

    private StandInServer server;
    private GameHost host;

    /**
     * Each test gets its own server handle and host, and looks orders up only by the numbers it
     * created itself.
     */
    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        host = new GameHost();
    }

    /**
     * ShadowLog keeps every "game" message of the test in order, so callers take the last element
     * as the newest callback the game received.
     */
    private List<String> gameLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Resolves the id by name in the package of whichever activity is on top, so the pay view's
     * "lib_pay_*" ids work on the current pay view; the cast fails for a view that is not a
     * TextView.
     */
    private TextView view(String id) {
        Activity top = host.top();
        return (TextView) top.findViewById(top.getResources().getIdentifier(id, "id", top.getPackageName()));
    }

    /**
     * The settle after the click lets the click's work and its callbacks finish before the caller
     * asserts on logs or server state.
     */
    private void click(String id) {
        view(id).performClick();
        host.settle();
    }

    /** The game's pay; the pay view is paid at once. */
    private String gamePay(String order, String billing) throws Exception {
        // A second between pays keeps this one from counting as a repeat of the previous call; the
        // second test shows that a pay sent without this gap is ignored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // With null, no billing answer is chosen; the first case shows this ends unpaid, reported
        // as code 0.
        server.pay.setNextBilling(billing);
        host.call("pay", KEYS, new String[] {order, "6", "3", "元宝", "ext", "r-1"});
        assertEquals("商品：desc", view("lib_pay_product").getText().toString());
        assertEquals("价格：6元", view("lib_pay_price").getText().toString());
        // The confirm sends the order, and its outcome reaches the game as a log line.
        click("lib_pay_confirm");
        List<String> log = gameLog();
        return log.get(log.size() - 1);
    }

    /**
     * Also sets the account as the SDK's current one, so that payment and the float view see a
     * signed-in user.
     */
    private Account signIn(String name) {
        Account account = GameHost.signIn(server, name);
        SdkCore.getInstance().setCurrentAccount(account);
        return account;
    }

    private List<Integer> pay(Activity game, String orderNo, List<Integer> codes) {
        EvdavanOrder order = new EvdavanOrder();
        order.setOrderNo(orderNo);
        order.setPrice(6);
        order.setDescription(orderNo);
        EvdavanPlatform.getInstance().payment(game, order, codes::add);
        host.settle();
        return codes;
    }

    @Test
    public void gamePayGoesThroughThePayViewAndTheGameGetsTheBillingResult() throws Exception {
        signIn("g4");
        host.startGame();
        host.call("login");
        // The whole log is passed as the message, so a failed login shows everything the game
        // received.
        assertTrue(gameLog().toString(), gameLog().get(gameLog().size() - 1).startsWith("loginSuccess"));

        // Unpaid ends as payFailed with code 0 and ext PLATFORM_ORDER_PAY_FAIL, still under the
        // game's own order number g-1.
        assertEquals("payFailed order=g-1 code=0 ext=PLATFORM_ORDER_PAY_FAIL", gamePay("g-1", null));
        // The platform order carries the core's order id of the game's order.
        String orderNo = PayManager.getInstance(host.top()).getOrder().getOrderNo();
        assertEquals("g-1", server.core.orderOf(orderNo).get("orderNum"));
        // The pay server keeps the order under the platform number, with billing "unpaid".
        assertEquals("unpaid", server.pay.order(orderNo).get("billing"));
        assertEquals("paySucceed order=g-2", gamePay("g-2", "paid"));
        // Pending does not count as success here: the game gets payFailed with code 2012 and ext
        // PLATFORM_ORDER_SUCCESS.
        assertEquals("payFailed order=g-3 code=2012 ext=PLATFORM_ORDER_SUCCESS", gamePay("g-3", "pending"));

        // Without roleId: no pay view, nothing reaches the game.
        int logged = gameLog().size();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        host.call("pay", new String[] {"orderSerial", "productPrice", "gameServerId", "productName", "extInfo"},
                new String[] {"g-4", "6", "3", "元宝", "ext"});
        // Without roleId no pay view opens, so the game activity stays on top.
        assertTrue(host.top() instanceof Zl_card);
        assertEquals(logged, gameLog().size());

        // A second pay view over the first: each pays the order it shows, answered under its own number.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        host.call("pay", KEYS, new String[] {"g-5", "6", "3", "元宝", "ext", "r-1"});
        String first = PayManager.getInstance(host.top()).getOrder().getOrderNo();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Price 648 tells this view apart from g-5's view, which has price 6.
        host.call("pay", KEYS, new String[] {"g-6", "648", "3", "元宝", "ext", "r-1"});
        String second = PayManager.getInstance(host.top()).getOrder().getOrderNo();
        // Closing the top view reports g-6 as unpaid and uncovers g-5's view, whose price line is
        // checked next.
        click("lib_pay_close");
        assertEquals("payFailed order=g-6 code=0 ext=PLATFORM_ORDER_PAY_FAIL", gameLog().get(gameLog().size() - 1));
        assertEquals("价格：6元", view("lib_pay_price").getText().toString());
        server.pay.setNextBilling("paid");
        click("lib_pay_confirm");
        assertEquals("paySucceed order=g-5", gameLog().get(gameLog().size() - 1));
        assertEquals("paid", server.pay.order(first).get("billing"));
        // g-6 was closed before any confirm, so the pay server never received its order.
        assertNull(server.pay.order(second));
    }

    @Test
    public void paymentNeedsAnAccountIgnoresADoubleTapAndReportsCloseAndRefusal() throws Exception {
        Zl_card game = host.startGame();
        // No current account: payment must stop at a toast and open no pay view.
        SdkCore.getInstance().setCurrentAccount(null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        pay(game, "p-0", new ArrayList<>());
        assertEquals("您还没有登录，请先登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof Zl_card);

        Account account = signIn("p1");
        // Starts the float view, so that closing the pay view can be seen starting FloatService
        // again.
        EvdavanPlatform.getInstance().startFloatView(game, AbstractFloatView.Direction.LEFT, 0.2f, true, true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        List<Integer> first = pay(game, "p-1", new ArrayList<>());
        // Sent without a clock advance after p-1, this call is ignored: the view still shows p-1
        // and p-2's list stays empty.
        List<Integer> second = pay(game, "p-2", new ArrayList<>());
        assertEquals("商品：p-1", view("lib_pay_product").getText().toString());
        List<String> closed = new ArrayList<>();
        SdkCore.getInstance().setOnPageCloseListener(game, () -> closed.add("closed"));
        // Clears earlier starts, so the next started service is the one caused by closing.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        // Closing unpaid: code 3, the exit listener, the float view back.
        click("lib_pay_close");
        assertEquals("[3]", first.toString());
        assertEquals("[]", second.toString());
        assertEquals("[closed]", closed.toString());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatService.class.getName(), started.getComponent().getClassName());
        assertTrue(host.top() instanceof Zl_card);

        // A bad token: the order is refused.
        server.platform.invalidateToken(account.getUserId());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        List<Integer> refused = pay(game, "p-3", new ArrayList<>());
        click("lib_pay_confirm");
        // With the token invalidated the callback gets 1, and no order is created on the pay
        // server.
        assertEquals("[1]", refused.toString());
        assertNull(server.pay.order("p-3"));
    }

    @Test
    public void theUnicomParamsOfTheConfigAreUsedForCarrierBilling() throws Exception {
        Zl_card game = host.startGame();
        signIn("p2");
        server.pay.setNextBilling("pending");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Pending billing here reaches the payment callback as 0, unlike the game's pay path,
        // which reports pending as 2012.
        List<Integer> carrier = pay(game, "u-1", new ArrayList<>());
        click("lib_pay_confirm");
        assertEquals("[0]", carrier.toString());
        // The order sent to the pay server carries softCode and keys from the config's Unicom
        // params.
        assertEquals("90001", server.pay.order("u-1").get("softCode"));
        assertEquals("wmsjunicomkey", server.pay.order("u-1").get("keys"));
    }

    /** The page as the web view loads it, or, with form fields, as its form posts them. */
    private static String load(String url, String form) throws Exception {
        // setDoOutput switches HttpURLConnection from GET to POST. The form is written as raw
        // UTF-8 bytes, so callers pass it already encoded, e.g. "packet=1".
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // Opening the input stream sends the request; the whole body is read as UTF-8.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void chargeTrafficPacketShowsThePlatformPageWhoseFormOrdersByCarrierBilling() throws Exception {
        Zl_card game = host.startGame();
        SdkCore.getInstance().setCurrentAccount(null);
        EvdavanPlatform.getInstance().chargeTrafficPacket(game);
        host.settle();
        assertEquals("您还没有登录，请先登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof Zl_card);

        Account account = signIn("p3");
        EvdavanPlatform.getInstance().chargeTrafficPacket(game);
        host.settle();
        Activity top = host.top();
        assertTrue(top instanceof TrafficPacketActivity);
        WebView web = (WebView) top.findViewById(top.getResources().getIdentifier("lib_webview", "id", top.getPackageName()));
        // The shadow WebView only records the URL it was asked to load, so load() fetches the page
        // over HTTP to check its content.
        String page = shadowOf(web).getLastLoadedUrl();
        // The page URL carries the signed-in account's userId and token as query parameters.
        assertEquals(server.baseUrl() + "/platform/page/trafficPacket?userId=" + account.getUserId() + "&token="
                + account.getToken(), page);
        // The page lists the 30M packet with a hidden form field packet=1.
        assertTrue(load(page, null).contains("30M流量包 5元<input type=\"hidden\" name=\"packet\" value=\"1\">"));
        // Posting the form with no billing answer chosen shows the packet as unpaid.
        assertTrue(load(page, "packet=1").contains("<p>30M流量包：未支付</p>"));
        // Pending is an answer of carrier billing only.
        server.pay.setNextBilling("pending");
        assertTrue(load(page, "packet=1").contains("<p>30M流量包：订单处理中</p>"));
    }
}

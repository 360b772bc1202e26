/*
 * Stand-in for the evdavan platform's pay call (order and billing), which is not rebuilt:
 *   /platform/payOrder  userId, token, orderNo, price, description, serverId, ext and, for carrier
 *                       billing, the Unicom fields softCode, keys, company, gameName. The order is
 *                       refused (code 1) for a bad token, no order number, a price below 1 or an
 *                       order already paid; else it is kept and billed: data "unpaid", unless a test's
 *                       own call set the next answer to "paid", or to "pending", which only carrier
 *                       billing gives.
 */
package stub.server;

import java.util.HashMap;
import java.util.Map;

public final class PayCalls {

    private final StandInServer server;
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private String nextBilling;

    public PayCalls(StandInServer server) {
        this.server = server;
        server.register("/platform/payOrder", this::payOrder);
    }

    private synchronized StandInServer.Reply payOrder(Map<String, String> p) {
        String orderNo = p.get("orderNo");
        if (server.platform.signedIn(p) == null) {
            return StandInServer.Reply.fail(1, "帐号无效，请重新登录");
        }
        Map<String, String> old = orders.get(orderNo);
        if (orderNo == null || orderNo.isEmpty() || Integer.parseInt(p.get("price")) < 1
                || old != null && "paid".equals(old.get("billing"))) {
            return StandInServer.Reply.fail(1, "下单失败");
        }
        boolean carrier = !p.get("softCode").isEmpty() && !p.get("keys").isEmpty();
        String billing = nextBilling == null || "pending".equals(nextBilling) && !carrier ? "unpaid" : nextBilling;
        nextBilling = null;
        Map<String, String> order = new HashMap<>(p);
        order.put("billing", billing);
        orders.put(orderNo, order);
        return StandInServer.Reply.ok(billing);
    }

    /** A test's own call: the next billing answers "paid" or "pending" (carrier billing only). */
    public synchronized void setNextBilling(String answer) {
        nextBilling = answer;
    }

    /** The fields the order was placed with, plus its "billing" answer; null if unknown. */
    public synchronized Map<String, String> order(String orderNo) {
        return orders.get(orderNo);
    }
}

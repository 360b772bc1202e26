/*
 * Stand-in for the evdavan platform's pay call (order and billing) and traffic-packet page, which are not rebuilt:
 *   /platform/payOrder  userId, token, orderNo, price, description, serverId, ext and, for carrier
 *                       billing, the Unicom fields softCode, keys, company, gameName. The order is
 *                       refused (code 1) for a bad token, no order number, a price below 1 or an
 *                       order already paid; else it is kept and billed: data "unpaid", unless a test's
 *                       own call set the next answer to "paid", or to "pending", which only carrier
 *                       billing gives.
 *   /platform/page/trafficPacket  userId, token: the traffic packets, each with a form that posts its packet to
 *                       the page's own URL; a post places a carrier-billing order of that packet for the account,
 *                       billed as above, and answers the result.
 */
package stub.server;

import java.util.HashMap;
import java.util.Map;

public final class PayCalls {

    /** id, name, price in yuan. */
    private static final String[][] PACKETS = {{"1", "30M流量包", "5"}, {"2", "100M流量包", "10"}, {"3", "500M流量包", "30"}};

    private final StandInServer server;
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private String nextBilling;
    private int trafficOrders;

    public PayCalls(StandInServer server) {
        this.server = server;
        server.register("/platform/payOrder", this::payOrder);
        server.register("/platform/page/trafficPacket", this::trafficPage);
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
        return StandInServer.Reply.ok(bill(orderNo, new HashMap<>(p), carrier));
    }

    /** Keeps the order and answers its billing. */
    private String bill(String orderNo, Map<String, String> order, boolean carrier) {
        String billing = nextBilling == null || "pending".equals(nextBilling) && !carrier ? "unpaid" : nextBilling;
        nextBilling = null;
        order.put("billing", billing);
        orders.put(orderNo, order);
        return billing;
    }

    private synchronized StandInServer.Reply trafficPage(Map<String, String> p) {
        StringBuilder body = new StringBuilder();
        if (server.platform.signedIn(p) == null) {
            body.append("<p>请先登录</p>");
        } else if (p.get("packet") == null) {
            for (String[] packet : PACKETS) {
                body.append("<form method=\"post\">").append(packet[1]).append(" ").append(packet[2])
                        .append("元<input type=\"hidden\" name=\"packet\" value=\"").append(packet[0])
                        .append("\"><input type=\"submit\" value=\"购买\"></form>");
            }
        } else {
            String[] packet = PACKETS[Integer.parseInt(p.get("packet")) - 1];
            String orderNo = "traffic-" + ++trafficOrders;
            Map<String, String> order = new HashMap<>(p);
            order.put("orderNo", orderNo);
            order.put("price", packet[2]);
            order.put("description", packet[1]);
            String billing = bill(orderNo, order, true);
            body.append("<p>").append(packet[1]).append("：").append("paid".equals(billing) ? "购买成功"
                    : "pending".equals(billing) ? "订单处理中" : "未支付").append("</p><p>订单号：").append(orderNo).append("</p>");
        }
        return StandInServer.Reply.html("<html><head><meta charset=\"utf-8\"><title>流量包充值</title></head><body>"
                + body + "</body></html>");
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

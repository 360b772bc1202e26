/*
 * Stand-in for the tortatix core server, which is not rebuilt. In-memory state, registered on
 * StandInServer:
 *   /core/login  fields UID, platToken, channelId: checks the platform uid and token with the
 *                platform part and answers the core's user id, token, timestamp and sign
 *                (sign = hex MD5 of userId + token + timestamp + the core's secret);
 *   /core/order  the game's order fields: answers a new, unique and increasing order id for a
 *                user id the core login gave out;
 *   /core/role   the game's role fields: kept, readable through lastRole().
 */
package stub.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CoreCalls {

    /** The secret the core signs its login answers with. */
    private static final String SIGN_SECRET = "wmsj-core-sign-secret";

    private final StandInServer server;
    /** "channelId:platform uid" -> the core's user id. */
    private final Map<String, Long> userIds = new HashMap<>();
    private long nextUserId = 100001;
    private long nextOrderId = 1000000001L;
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final List<Map<String, String>> roles = new ArrayList<>();

    public CoreCalls(StandInServer server) {
        this.server = server;
        server.register("/core/login", this::login);
        server.register("/core/order", this::order);
        server.register("/core/role", this::role);
    }

    private synchronized StandInServer.Reply login(Map<String, String> params) throws Exception {
        String uid = params.get("UID");
        String platToken = params.get("platToken");
        if (uid == null || platToken == null) {
            return StandInServer.Reply.fail(1, "missing UID or platToken");
        }
        if (!server.platform.isValidToken(Long.parseLong(uid), platToken)) {
            return StandInServer.Reply.fail(1, "invalid platform token");
        }
        String key = params.get("channelId") + ":" + uid;
        Long userId = userIds.get(key);
        if (userId == null) {
            userId = nextUserId++;
            userIds.put(key, userId);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return StandInServer.Reply.ok(StandInServer.map(
                "userId", String.valueOf(userId),
                "token", token,
                "timestamp", timestamp,
                "sign", sign(String.valueOf(userId), token, timestamp)));
    }

    private synchronized StandInServer.Reply order(Map<String, String> params) {
        String userId = params.get("userId");
        if (userId == null || !userIds.containsValue(Long.valueOf(userId))) {
            return StandInServer.Reply.fail(1, "user not logged in");
        }
        String orderId = String.valueOf(nextOrderId++);
        orders.put(orderId, new HashMap<>(params));
        return StandInServer.Reply.ok(StandInServer.map("orderId", orderId));
    }

    private synchronized StandInServer.Reply role(Map<String, String> params) {
        roles.add(new HashMap<>(params));
        return StandInServer.Reply.ok(null);
    }

    /** The sign of a login answer: hex MD5 of userId + token + timestamp + the core's secret. */
    public static String sign(String userId, String token, String timestamp) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((userId + token + timestamp + SIGN_SECRET).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The fields the game's order was placed with, or null for an unknown order id. */
    public synchronized Map<String, String> orderOf(String orderId) {
        return orders.get(orderId);
    }

    /** The last role submitted (fields channelId, userId, roleId, roleName, lv, zoneId, zoneName), or null. */
    public synchronized Map<String, String> lastRole() {
        return roles.isEmpty() ? null : roles.get(roles.size() - 1);
    }
}

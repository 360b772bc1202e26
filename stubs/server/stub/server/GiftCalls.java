/*
 * Stand-in for the evdavan platform server's gift, red-envelope, game and forum calls (paths
 * /platform/...), which are not rebuilt. In-memory state: a small gift catalogue and game list held
 * as data, each account's red envelopes, records and exchanged gifts (with their codes).
 */
package stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the platform's gift, red-envelope and followed-games calls from in-memory maps, and
 * serves two plain HTML pages for games and the forum. The constructor fills a fixed three-gift
 * catalogue and a two-game list, with times relative to when it runs, then registers the account
 * calls through on() and the two page paths directly. Each account call runs under this object's
 * lock, the same lock the public synchronized methods take. gift() builds one account's view of a
 * catalogue entry from the shared balances and exchanged maps. exchange() spends from balances,
 * stores the code in exchanged and appends to records; grantRedEnvelopes() is the test's way to
 * add to a balance.
 */
public final class GiftCalls {

    /**
     * One day in milliseconds; the catalogue's start and end times are epoch milliseconds offset
     * from construction time by whole days.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private final StandInServer server;
    private final List<Map<String, Object>> catalogue = new ArrayList<>();
    private final List<Map<String, Object>> games = new ArrayList<>();
    /**
     * Account uid -> red envelope count; an account with no entry counts as 0.
     */
    private final Map<Long, Integer> balances = new HashMap<>();
    /**
     * Account uid -> its records in the order they happened; type 0 is an exchange and type 1 is
     * red envelopes obtained.
     */
    private final Map<Long, List<Map<String, Object>>> records = new HashMap<>();
    /** uid -> gift id -> {code, exchange time}. */
    private final Map<Long, Map<Long, Object[]>> exchanged = new HashMap<>();

    public GiftCalls(StandInServer server) {
        this.server = server;
        long now = System.currentTimeMillis();
        catalogue.add(StandInServer.map("id", 1L, "title", "新手礼包", "content", "金币x1000，体力药水x5",
                "requiredRedEnvelope", 5, "exchangeMinLevel", 1, "exchangeMaxLevel", 30,
                "startTime", now - 7 * DAY, "endTime", now + 30 * DAY));
        // An endTime of 0 means the gift never ends, because gift() marks a gift unavailable only
        // when endTime is above 0 and already past.
        catalogue.add(StandInServer.map("id", 2L, "title", "至尊礼包", "content", "钻石x100，坐骑碎片x10",
                "requiredRedEnvelope", 20, "exchangeMinLevel", 30, "exchangeMaxLevel", 99,
                "startTime", now - 7 * DAY, "endTime", 0L));
        // This gift ended 30 days before construction, so gift() always reports it unavailable and
        // exchange() refuses it as expired.
        catalogue.add(StandInServer.map("id", 3L, "title", "春节礼包", "content", "烟花x3",
                "requiredRedEnvelope", 3, "exchangeMinLevel", 1, "exchangeMaxLevel", 99,
                "startTime", now - 60 * DAY, "endTime", now - 30 * DAY));
        games.add(StandInServer.map("id", 1L, "name", "武魔神迹", "description", "角色扮演",
                "url", server.baseUrl() + "/platform/page/game?id=1"));
        games.add(StandInServer.map("id", 2L, "name", "三国卡牌", "description", "卡牌策略",
                "url", server.baseUrl() + "/platform/page/game?id=2"));
        // Each handler receives the signed-in account's user id, not the account, so all
        // per-account state below is keyed by uid.
        on("giftList", (uid, p) -> StandInServer.Reply.ok(giftList(uid)));
        on("giftInfo", this::giftInfo);
        on("exchangeGift", this::exchange);
        on("redEnvelopeRecords", (uid, p) -> StandInServer.Reply.ok(records(uid)));
        on("attentionGames", (uid, p) -> StandInServer.Reply.ok(games));
        server.register("/platform/page/game", this::gamePage);
        server.register("/platform/page/forum", this::forumPage);
    }

    private interface Handler {
        StandInServer.Reply handle(long uid, Map<String, String> p);
    }

    /** A call of a signed-in account; the calls run one at a time. */
    private void on(String call, Handler handler) {
        server.onAccount(call, (a, p) -> {
            // Taking this object's monitor serialises the handlers with grantRedEnvelopes and
            // redEnvelopes, so a balance check and its deduction in exchange() cannot interleave
            // with a grant.
            synchronized (this) {
                return handler.handle(a.userId, p);
            }
        });
    }

    /** The catalogue gift as this account sees it, or null. */
    private Map<String, Object> gift(long uid, long id) {
        for (Map<String, Object> base : catalogue) {
            if ((Long) base.get("id") == id) {
                // A copy is made so that the per-account flags added below never reach the shared
                // catalogue entry.
                Map<String, Object> gift = new HashMap<>(base);
                long end = (Long) gift.get("endTime");
                gift.put("unavailable", end > 0 && end < System.currentTimeMillis());
                // Entry 0 holds the exchange code and entry 1 the exchange time in milliseconds.
                Object[] done = exchangedOf(uid).get(id);
                gift.put("exchanged", done != null);
                if (done != null) {
                    gift.put("exchangeCode", done[0]);
                    gift.put("exchangeTime", done[1]);
                }
                return gift;
            }
        }
        return null;
    }

    private List<Map<String, Object>> giftList(long uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> base : catalogue) {
            list.add(gift(uid, (Long) base.get("id")));
        }
        return list;
    }

    private StandInServer.Reply giftInfo(long uid, Map<String, String> p) {
        Map<String, Object> gift = gift(uid, PlatformCalls.parseLong(p.get("giftId")));
        return gift == null ? StandInServer.Reply.fail(1, "礼包不存在") : StandInServer.Reply.ok(gift);
    }

    /** Spends the gift's red envelopes and issues its exchange code. */
    private StandInServer.Reply exchange(long uid, Map<String, String> p) {
        Map<String, Object> gift = gift(uid, PlatformCalls.parseLong(p.get("giftId")));
        if (gift == null) {
            return StandInServer.Reply.fail(1, "礼包不存在");
        }
        // The checks run in a fixed order: already exchanged, then expired, then balance. An
        // account that exchanged gift 1 and now has 0 envelopes is told it already exchanged, not
        // that it lacks envelopes.
        if ((Boolean) gift.get("exchanged")) {
            return StandInServer.Reply.fail(1, "您已兑换过该礼包");
        }
        if ((Boolean) gift.get("unavailable")) {
            return StandInServer.Reply.fail(1, "该礼包已过期");
        }
        int required = (Integer) gift.get("requiredRedEnvelope");
        if (redEnvelopes(uid) < required) {
            return StandInServer.Reply.fail(1, "红包不足，兑换需要" + required + "个红包");
        }
        // Example: a balance of 7 and gift 1 needing 5 leaves 2; the balance cannot go below 0
        // because of the check above.
        balances.put(uid, redEnvelopes(uid) - required);
        // The code is the first 12 hex digits of a random UUID with its dashes removed, in upper
        // case.
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
        long now = System.currentTimeMillis();
        exchangedOf(uid).put((Long) gift.get("id"), new Object[]{code, now});
        record(uid, 0, required, "兑换" + gift.get("title"), now);
        return StandInServer.Reply.ok(code);
    }

    private Map<Long, Object[]> exchangedOf(long uid) {
        return exchanged.computeIfAbsent(uid, k -> new HashMap<>());
    }

    /** The records grouped by type (exchanges, then obtained), newest first; each group's first is marked. */
    private List<Map<String, Object>> records(long uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        // The default list is not stored, so an account with no records gets an empty result and
        // no map entry.
        List<Map<String, Object>> own = records.getOrDefault(uid, new ArrayList<>());
        // Example: records obtain 5, exchange 5, obtain 3 in that order give exchange 5 (mark
        // true), obtain 3 (mark true), obtain 5 (mark false).
        for (int type = 0; type <= 1; type++) {
            boolean first = true;
            for (int i = own.size() - 1; i >= 0; i--) {
                if ((Integer) own.get(i).get("type") == type) {
                    Map<String, Object> record = new HashMap<>(own.get(i));
                    record.put("mark", first);
                    first = false;
                    list.add(record);
                }
            }
        }
        return list;
    }

    private void record(long uid, int type, int value, String content, long time) {
        records.computeIfAbsent(uid, k -> new ArrayList<>())
                .add(StandInServer.map("type", type, "value", value, "content", content, "time", time));
    }

    /** A test's own in-process call: the account obtains n red envelopes. */
    public synchronized void grantRedEnvelopes(long uid, int n) {
        // The grant is also logged as a type 1 record, so it shows in redEnvelopeRecords.
        balances.put(uid, redEnvelopes(uid) + n);
        record(uid, 1, n, "获得红包", System.currentTimeMillis());
    }

    /** The account's red envelopes. */
    public synchronized int redEnvelopes(long uid) {
        return balances.getOrDefault(uid, 0);
    }

    private StandInServer.Reply gamePage(Map<String, String> p) {
        for (Map<String, Object> game : games) {
            // The id query value is compared as text with the Long id, so "1" matches game 1 but
            // "01" matches no game.
            if (String.valueOf(game.get("id")).equals(p.get("id"))) {
                return page(game.get("name") + "", "<p>" + game.get("description") + "</p><a href=\""
                        + server.baseUrl() + "/platform/download/game" + game.get("id") + ".apk\">下载游戏</a>");
            }
        }
        return page("游戏", "<p>没有这个游戏</p>");
    }

    /** The forum's page of the show type, for a signed-in account. */
    private StandInServer.Reply forumPage(Map<String, String> p) {
        PlatformCalls.StoredAccount account = server.platform.signedIn(p);
        if (account == null) {
            return page("论坛", "<p>请先登录</p>");
        }
        // Only the type value forum_show_customer gives the customer-centre page; any other or
        // missing type gives the forum.
        boolean customer = "forum_show_customer".equals(p.get("type"));
        return page(customer ? "客服中心" : "游戏论坛", "<p>" + account.nick + "，欢迎来到"
                + (customer ? "客服中心，请描述您遇到的问题" : "游戏论坛") + "</p>");
    }

    private static StandInServer.Reply page(String title, String body) {
        return StandInServer.Reply.html("<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }
}

/*
 * Stand-in for the evdavan platform server's calls (paths /platform/...), which are not rebuilt.
 * In-memory state: accounts and their tokens, received device information and reports, the
 * announcement and the float view's game data page. Answers come from the requests and this state.
 */
package stub.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

public final class PlatformCalls {

    /** Code of a bad or expired token. */
    public static final int INVALID_TOKEN = 10004;

    /** One account as the platform keeps it. */
    public static final class StoredAccount {
        public final long userId;
        public volatile String userName;
        public volatile String password;
        public volatile String nick;
        public volatile String token;
        /** -1 guest, 0 evdavan, 1 QQ, 2 Sina, 3 web account. */
        public volatile short platform;
        /** Game activation; false until a test activates the account. */
        public volatile boolean active;
        /** Bound Weibo ("qqWeiboBound", "sinaWeiboBound"), as the account info's bindInfo. */
        public final Map<String, Boolean> bindInfo = new ConcurrentHashMap<>();

        StoredAccount(long userId, String userName, String password, String nick, short platform) {
            this.userId = userId;
            this.userName = userName;
            this.password = password;
            this.nick = nick;
            this.platform = platform;
        }
    }

    /** One uploaded report. */
    public static final class Report {
        /** "report" (plain text) or "crash" (sent gzip + Base64, kept decoded). */
        public final String kind;
        public final String content;

        Report(String kind, String content) {
            this.kind = kind;
            this.content = content;
        }
    }

    private final StandInServer server;
    private final AtomicLong nextUserId = new AtomicLong(100001);
    private final Map<Long, StoredAccount> accounts = new ConcurrentHashMap<>();
    private final List<String> deviceInfos = Collections.synchronizedList(new ArrayList<String>());
    private final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());
    private volatile String announcement;
    private volatile String floatViewUrl;

    public PlatformCalls(StandInServer server) {
        this.server = server;
        server.register("/platform/deviceInfo", this::deviceInfo);
        server.register("/platform/report", p -> report(p, false));
        server.register("/platform/crashReport", p -> report(p, true));
        server.register("/platform/announcement", this::announcement);
        server.register("/platform/floatViewUrl", this::floatViewUrl);
        server.register("/platform/checkToken", this::checkToken);
        server.register("/platform/page/gamedata", p -> StandInServer.Reply.html(
                "<html><head><meta charset=\"utf-8\"><title>游戏资料</title></head>"
                        + "<body><h1>游戏资料</h1></body></html>"));
    }

    private StandInServer.Reply deviceInfo(Map<String, String> p) {
        String info = p.get("deviceInfo");
        if (info == null || info.isEmpty()) {
            return StandInServer.Reply.fail(1, "没有设备信息");
        }
        deviceInfos.add(info);
        return StandInServer.Reply.ok(null);
    }

    private StandInServer.Reply report(Map<String, String> p, boolean compressed) throws IOException {
        String content = p.get("content");
        if (content == null || content.isEmpty()) {
            return StandInServer.Reply.fail(1, "没有日志内容");
        }
        if (compressed) {
            content = gunzip(Base64.getMimeDecoder().decode(content));
        }
        reports.add(new Report(compressed ? "crash" : "report", content));
        return StandInServer.Reply.ok(null);
    }

    private StandInServer.Reply announcement(Map<String, String> p) {
        String text = announcement;
        if (text == null || text.isEmpty()) {
            return StandInServer.Reply.fail(1, "没有公告");
        }
        return StandInServer.Reply.ok(text);
    }

    private StandInServer.Reply floatViewUrl(Map<String, String> p) {
        String url = floatViewUrl;
        return StandInServer.Reply.ok(url != null ? url : server.baseUrl() + "/platform/page/gamedata");
    }

    private StandInServer.Reply checkToken(Map<String, String> p) {
        return signedIn(p) != null ? StandInServer.Reply.ok(null) : badToken();
    }

    /** Whether token is the current login token of the account uid. */
    public boolean isValidToken(long uid, String token) {
        StoredAccount account = accounts.get(uid);
        return account != null && token != null && !token.isEmpty() && token.equals(account.token);
    }

    /** The account whose valid login the request's userId and token are, or null. */
    StoredAccount signedIn(Map<String, String> p) {
        StoredAccount account = accounts.get(parseLong(p.get("userId")));
        return account != null && isValidToken(account.userId, p.get("token")) ? account : null;
    }

    /** The answer to a request without a valid login. */
    static StandInServer.Reply badToken() {
        return StandInServer.Reply.fail(INVALID_TOKEN, "本次登录失效，请重新登录！");
    }

    /** Creates an account (platform 0, not activated) with a fresh login token. */
    public StoredAccount createAccount(String userName, String password, String nick) {
        return createAccount(userName, password, nick, (short) 0);
    }

    /** Creates an account on a platform (-1 guest, 0..3), not activated, with a fresh token. */
    public StoredAccount createAccount(String userName, String password, String nick, short platform) {
        StoredAccount account = new StoredAccount(nextUserId.getAndIncrement(), userName, password, nick, platform);
        account.token = newToken();
        accounts.put(account.userId, account);
        return account;
    }

    /** The account, or null. */
    public StoredAccount account(long uid) {
        return accounts.get(uid);
    }

    /** The account with this user name, or null. */
    public StoredAccount accountByName(String userName) {
        for (StoredAccount account : accounts.values()) {
            if (account.userName != null && account.userName.equals(userName)) {
                return account;
            }
        }
        return null;
    }

    /** Gives the account a new login token (the old one stops being valid) and returns it. */
    public String renewToken(long uid) {
        StoredAccount account = accounts.get(uid);
        if (account == null) {
            return null;
        }
        account.token = newToken();
        return account.token;
    }

    /** Makes the account's token invalid. */
    public void invalidateToken(long uid) {
        StoredAccount account = accounts.get(uid);
        if (account != null) {
            account.token = null;
        }
    }

    /** A test's own activation of an account for the game. */
    public void activateAccount(long uid) {
        StoredAccount account = accounts.get(uid);
        if (account != null) {
            account.active = true;
        }
    }

    /** Sets the announcement text; null or "" means there is none. */
    public void setAnnouncement(String text) {
        announcement = text;
    }

    /** Sets the float view's game data URL; null answers the stand-in's own page. */
    public void setFloatViewUrl(String url) {
        floatViewUrl = url;
    }

    /** The last device information received (JSON text), or null. */
    public String lastDeviceInfo() {
        synchronized (deviceInfos) {
            return deviceInfos.isEmpty() ? null : deviceInfos.get(deviceInfos.size() - 1);
        }
    }

    /** Every report received (plain and crash), oldest first. */
    public List<Report> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    /** The texts of the reports of one kind ("report" or "crash"), oldest first. */
    public List<String> reportTexts(String kind) {
        List<String> texts = new ArrayList<>();
        for (Report report : reports()) {
            if (report.kind.equals(kind)) {
                texts.add(report.content);
            }
        }
        return texts;
    }

    /** Forgets the received device information and reports. */
    public void clearReceived() {
        deviceInfos.clear();
        reports.clear();
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return StandInServer.read(in);
        }
    }
}

/*
 * Stand-in for the evdavan platform's login calls, which are not rebuilt: password login, guest
 * login (one guest account per device id), register (with an account given: a guest becomes a
 * registered account), the guest check, game activation (refuses every code: there is no key; a
 * test activates an account with server.platform.activateAccount), find password (a code for an
 * account with a bound email or phone, kept here; a test reads it with code()), the login URLs and
 * the plain web login and bind pages. A page's form posts to the page's own URL; the answer
 * redirects to /m/home with the result, as the real pages do:
 *   login: userId, username, nickname, token, flag (the account's platform), isActive; userId 0
 *          when the name or password is wrong or the account is not one of the page's platform;
 *   bind:  error (0 bound, -101 that name is bound to another account, 10010 this account already
 *          has a binding of the platform, 10004 bad token), msg, nickname, flag.
 */
package stub.server;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class LoginCalls {

    private final StandInServer server;
    /** Device id -> its guest account. */
    private final Map<String, Long> guests = new ConcurrentHashMap<>();
    /** "platform:name" of a bound third-party account -> the account it is bound to. */
    private final Map<String, Long> bindings = new ConcurrentHashMap<>();
    /** User name -> find-password code. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public LoginCalls(StandInServer server) {
        this.server = server;
        server.register("/platform/login", this::login);
        server.register("/platform/guestLogin", this::guestLogin);
        server.register("/platform/register", this::register);
        server.onAccount("accountState", (a, p) -> StandInServer.Reply.ok(a.platform == -1 ? 1 : 0));
        server.onAccount("activateGame", (a, p) -> StandInServer.Reply.fail(1, "激活码无效"));
        server.register("/platform/findPasswordCode", this::findPasswordCode);
        server.register("/platform/resetPassword", this::resetPassword);
        server.register("/platform/loginUrls", p -> StandInServer.Reply.ok(StandInServer.map(
                "qqLoginUrl", page("login", 1), "sinaLoginUrl", page("login", 2), "webAccountLoginUrl", page("login", 3),
                "qqBindUrl", page("bind", 1), "sinaBindUrl", page("bind", 2), "webAccountBindUrl", page("bind", 3))));
        server.register("/platform/page/login", this::loginPage);
        server.register("/platform/page/bind", this::bindPage);
    }

    private String page(String kind, int platform) {
        return server.baseUrl() + "/platform/page/" + kind + "?platform=" + platform;
    }

    /** The account as the client's Account reads it: the account info with the login's token and platform. */
    private Map<String, Object> data(PlatformCalls.StoredAccount a) {
        Map<String, Object> data = server.settings.info(a, server.settings.profile(a.userId));
        data.put("token", a.token);
        data.put("platform", a.platform);
        return data;
    }

    /** The account with this name and password (not a guest), or null. */
    private PlatformCalls.StoredAccount check(Map<String, String> p) {
        PlatformCalls.StoredAccount a = server.platform.accountByName(p.get("userName"));
        return a != null && a.platform != -1 && a.password != null && a.password.equals(p.get("password")) ? a : null;
    }

    private StandInServer.Reply login(Map<String, String> p) {
        PlatformCalls.StoredAccount a = check(p);
        if (a == null) {
            return StandInServer.Reply.fail(1, "账号或密码错误");
        }
        server.platform.renewToken(a.userId);
        return StandInServer.Reply.ok(data(a));
    }

    private StandInServer.Reply guestLogin(Map<String, String> p) {
        String device = p.getOrDefault("deviceId", "");
        Long uid = guests.get(device);
        PlatformCalls.StoredAccount a = uid == null ? null : server.platform.account(uid);
        if (a == null || a.platform != -1) {
            a = server.platform.createAccount(null, null, "游客", (short) -1);
            a.nick = "游客" + a.userId;
            guests.put(device, a.userId);
        }
        server.platform.renewToken(a.userId);
        return StandInServer.Reply.ok(data(a));
    }

    private StandInServer.Reply register(Map<String, String> p) {
        String name = p.getOrDefault("userName", "").trim();
        String password = p.getOrDefault("password", "");
        if (name.isEmpty() || password.length() < 6) {
            return StandInServer.Reply.fail(1, "账号不能为空，密码至少6位");
        }
        if (server.platform.accountByName(name) != null) {
            return StandInServer.Reply.fail(1, "该账号已被注册");
        }
        if (!p.containsKey("userId")) {
            return StandInServer.Reply.ok(data(server.platform.createAccount(name, password, name)));
        }
        PlatformCalls.StoredAccount a = server.platform.signedIn(p);
        if (a == null || a.platform != -1) {
            return PlatformCalls.badToken();
        }
        a.userName = name;
        a.password = password;
        a.nick = name;
        a.platform = 0;
        return StandInServer.Reply.ok(data(a));
    }

    private StandInServer.Reply findPasswordCode(Map<String, String> p) {
        PlatformCalls.StoredAccount a = server.platform.accountByName(p.get("userName"));
        if (a == null || a.platform == -1) {
            return StandInServer.Reply.fail(1, "账号不存在");
        }
        SettingCalls.Profile pr = server.settings.profile(a.userId);
        String to = pr.email != null ? pr.email : pr.phone;
        if (to == null) {
            return StandInServer.Reply.fail(1, "该账号未绑定邮箱或手机，无法找回密码");
        }
        codes.put(a.userName, String.format("%06d", random.nextInt(1000000)));
        return new StandInServer.Reply(0, "验证码已发送至" + to, null);
    }

    private StandInServer.Reply resetPassword(Map<String, String> p) {
        String name = p.get("userName");
        String code = name == null ? null : codes.get(name);
        if (code == null || !code.equals(p.get("code"))) {
            return StandInServer.Reply.fail(1, "验证码错误");
        }
        if (p.getOrDefault("password", "").length() < 6) {
            return StandInServer.Reply.fail(1, "密码至少6位");
        }
        codes.remove(name);
        PlatformCalls.StoredAccount a = server.platform.accountByName(name);
        a.password = p.get("password");
        server.platform.renewToken(a.userId);
        return new StandInServer.Reply(0, "密码已重置，请重新登录", null);
    }

    private static StandInServer.Reply form(String title, String submit) {
        return StandInServer.Reply.html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<form method=\"post\">账号 <input name=\"userName\"><br>"
                + (submit.equals("登录") ? "密码 <input type=\"password\" name=\"password\"><br>" : "")
                + "<input type=\"submit\" value=\"" + submit + "\"></form></body></html>");
    }

    private StandInServer.Reply home(String... fields) throws Exception {
        StringBuilder url = new StringBuilder(server.baseUrl()).append("/m/home?");
        for (int i = 0; i < fields.length; i += 2) {
            url.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return StandInServer.Reply.redirect(url.toString());
    }

    private StandInServer.Reply loginPage(Map<String, String> p) throws Exception {
        if (!p.containsKey("password")) {
            return form("登录", "登录");
        }
        PlatformCalls.StoredAccount a = check(p);
        if (a == null || !String.valueOf(a.platform).equals(p.get("platform"))) {
            return home("userId", "0", "msg", "账号或密码错误");
        }
        return home("userId", String.valueOf(a.userId), "username", a.userName, "nickname", a.nick,
                "token", server.platform.renewToken(a.userId), "flag", p.get("platform"), "isActive", String.valueOf(a.active));
    }

    private StandInServer.Reply bindPage(Map<String, String> p) throws Exception {
        if (!p.containsKey("userName")) {
            return form("绑定账号", "授权并绑定");
        }
        PlatformCalls.StoredAccount a = server.platform.signedIn(p);
        String platform = p.get("platform");
        String key = platform + ":" + p.get("userName");
        if (a == null) {
            return home("error", "10004", "msg", "本次登录失效，请重新登录！");
        }
        long uid = a.userId;
        for (Map.Entry<String, Long> e : bindings.entrySet()) {
            if (e.getValue() == uid && e.getKey().startsWith(platform + ":")) {
                return home("error", "10010", "msg", "您已绑定过该类型的账号", "nickname", a.nick, "flag", String.valueOf(a.platform));
            }
        }
        if (bindings.containsKey(key) || server.platform.accountByName(p.get("userName")) != null) {
            return home("error", "-101", "msg", "该账号已绑定其他账号");
        }
        bindings.put(key, uid);
        if (a.platform == -1) {
            a.nick = p.get("userName");
        }
        a.platform = Short.parseShort(platform);
        return home("error", "0", "msg", "绑定成功", "nickname", a.nick, "flag", platform);
    }

    /** The last find-password code sent for the user name, or null. */
    public String code(String userName) {
        return codes.get(userName);
    }
}

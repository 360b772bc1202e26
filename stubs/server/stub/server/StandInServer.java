/*
 * Stand-in for the evdavan platform server and the tortatix core server, which are not rebuilt.
 * A small HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 with in-memory state.
 * Every call is a POST of form fields (application/x-www-form-urlencoded) to /<area>/<call>;
 * the answer is JSON {"code": int, "message": text, "data": ...}. GET pages (web login) answer HTML.
 * The core's calls are in CoreCalls; the platform's are in PlatformCalls (accounts, tokens, reports) and
 * one class per area: LoginCalls, SettingCalls, SocialCalls, GiftCalls, ShareCalls, PayCalls (order and billing).
 */
package stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {

    /** The port the shipped settings (assets) name on 127.0.0.1. */
    public static final int PORT = 18090;

    /** One server call: the request's form fields in, the reply out. */
    public interface Call {
        Reply handle(Map<String, String> params) throws Exception;
    }

    /** A call of a signed-in account: the account and the request's form fields in, the reply out. */
    public interface AccountCall {
        Reply handle(PlatformCalls.StoredAccount account, Map<String, String> params) throws Exception;
    }

    /** A JSON reply {"code", "message", "data"}; html set means an HTML page instead. */
    public static final class Reply {
        public final int code;
        public final String message;
        public final Object data;
        String html;
        String redirect;
        byte[] bytes;

        public Reply(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }

        public static Reply ok(Object data) {
            return new Reply(0, "ok", data);
        }

        public static Reply fail(int code, String message) {
            return new Reply(code, message, null);
        }

        public static Reply html(String page) {
            Reply r = new Reply(0, null, null);
            r.html = page;
            return r;
        }

        /** A file's bytes (404 when null). */
        public static Reply bytes(byte[] bytes) {
            Reply r = new Reply(bytes == null ? 404 : 0, null, null);
            r.bytes = bytes;
            return r;
        }

        public static Reply redirect(String location) {
            Reply r = new Reply(0, null, null);
            r.redirect = location;
            return r;
        }
    }

    private static StandInServer running;

    private final HttpServer http;
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    public final PlatformCalls platform;
    public final CoreCalls core;
    public final LoginCalls login;
    public final ShareCalls share;
    public final GiftCalls gifts;
    public final SettingCalls settings;
    public final PayCalls pay;
    public final SocialCalls social;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        platform = new PlatformCalls(this);
        core = new CoreCalls(this);
        login = new LoginCalls(this);
        share = new ShareCalls(this);
        gifts = new GiftCalls(this);
        settings = new SettingCalls(this);
        pay = new PayCalls(this);
        social = new SocialCalls(this);
        http.start();
    }

    /** Starts the one server of this process (tests and the start command), or returns it. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer(PORT);
        }
        return running;
    }

    /** Registers a call under its path, e.g. "/platform/report". */
    public void register(String path, Call call) {
        calls.put(path, call);
    }

    /** Registers /platform/<call>, answered only for the request's valid login (userId and token). */
    public void onAccount(String call, AccountCall c) {
        register("/platform/" + call, p -> {
            PlatformCalls.StoredAccount a = platform.signedIn(p);
            return a == null ? PlatformCalls.badToken() : c.handle(a, p);
        });
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(read(exchange.getRequestBody()), params);
        Call call = calls.get(exchange.getRequestURI().getPath());
        Reply reply;
        int status = 200;
        if (call == null) {
            status = 404;
            reply = Reply.fail(404, "no such call");
        } else {
            try {
                reply = call.handle(params);
            } catch (Exception e) {
                reply = Reply.fail(1, String.valueOf(e));
            }
        }
        if (reply.redirect != null) {
            exchange.getResponseHeaders().set("Location", reply.redirect);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        byte[] body;
        if (reply.bytes != null) {
            body = reply.bytes;
        } else if (reply.html != null) {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            body = reply.html.getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("code", reply.code);
            json.put("message", reply.message);
            json.put("data", reply.data);
            body = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Small helper for the calls: a map from alternating keys and values. */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return m;
    }
}

/*
 * Stand-in for the evdavan platform's Weibo share posts and the pages binding a Weibo for sharing
 * (/platform/page/qqBind and sinaBind, see LoginUrls.getLoginUrl), which are not rebuilt. The pages
 * stand in for the QQ/Sina Weibo sign-in (any Weibo name and password is taken) and, unlike the
 * account bind pages of LoginCalls, leave the account's platform as it is. What is bound is kept in
 * the account's bindInfo (PlatformCalls.StoredAccount), which the account info carries.
 */
package stub.server;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ShareCalls {

    /** One post to a Weibo. */
    public static final class Post {
        /** "qq" or "sina". */
        public final String weibo;
        public final String content;
        /** The picture's file name, or null when sent without one. */
        public final String picture;

        Post(String weibo, String content, String picture) {
            this.weibo = weibo;
            this.content = content;
            this.picture = picture;
        }
    }

    private final StandInServer server;
    private final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());

    public ShareCalls(StandInServer server) {
        this.server = server;
        for (String weibo : new String[]{"qq", "sina"}) {
            server.register("/platform/page/" + weibo + "Bind", p -> bindPage(weibo, p));
        }
        server.register("/platform/shareWeibo", this::share);
    }

    /**
     * Without a Weibo name: the form (posted to the same address, whose query names the account).
     * Its post binds the Weibo and redirects to /m/home?error=&lt;code&gt;&amp;msg=&lt;text&gt;.
     */
    private StandInServer.Reply bindPage(String weibo, Map<String, String> p) throws Exception {
        if (!p.containsKey("weiboName")) {
            return StandInServer.Reply.html("<html><head><meta charset=\"utf-8\"><title>绑定微博</title></head><body>"
                    + "<form method=\"post\">微博帐号 <input name=\"weiboName\"><br>"
                    + "密码 <input name=\"password\" type=\"password\"><br>"
                    + "<input type=\"submit\" value=\"授权并绑定\"></form></body></html>");
        }
        PlatformCalls.StoredAccount a = server.platform.signedIn(p);
        int error = 0;
        String msg = "绑定成功";
        if (a == null) {
            error = PlatformCalls.INVALID_TOKEN;
            msg = "本次登录失效，请重新登录！";
        } else if (p.get("weiboName").isEmpty() || p.getOrDefault("password", "").isEmpty()) {
            error = 1;
            msg = "请输入微博帐号和密码";
        } else {
            a.bindInfo.put(weibo + "WeiboBound", true);
        }
        return StandInServer.Reply.redirect(server.baseUrl() + "/m/home?error=" + error + "&msg="
                + URLEncoder.encode(msg, "UTF-8"));
    }

    /** A post of content (and a picture) to the account's bound Weibo "qq" or "sina". */
    private StandInServer.Reply share(Map<String, String> p) {
        PlatformCalls.StoredAccount a = server.platform.signedIn(p);
        String weibo = p.get("weibo");
        String content = p.getOrDefault("content", "").trim();
        if (a == null) {
            return PlatformCalls.badToken();
        }
        if (!Boolean.TRUE.equals(a.bindInfo.get(weibo + "WeiboBound"))) {
            return StandInServer.Reply.fail(10011, "请先绑定微博");
        }
        if (content.isEmpty()) {
            return StandInServer.Reply.fail(1, "分享内容不能为空");
        }
        posts.add(new Post(weibo, content, p.get("fileName")));
        return StandInServer.Reply.ok(null);
    }

    /** Every post received, oldest first. */
    public List<Post> posts() {
        synchronized (posts) {
            return new ArrayList<>(posts);
        }
    }
}

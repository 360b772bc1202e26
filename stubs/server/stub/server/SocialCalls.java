/*
 * Stand-in for the evdavan platform's friends and messages calls, which are not rebuilt: user
 * search, friend requests and friends, chat sessions between two accounts with their messages
 * (text, and voice or image files kept here and served at /platform/file), the new-message count
 * and the account status messages the float view polls (a friend request or a chat message queues
 * one for the other account). Calls with an account need its valid token.
 */
package stub.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public final class SocialCalls {

    private interface AccountCall {
        StandInServer.Reply handle(long uid, Map<String, String> p);
    }

    /** A chat between two accounts. */
    private static final class Chat {
        final long id;
        final long a;
        final long b;
        final List<Map<String, Object>> messages = new ArrayList<>();
        /** Last message id each member has read. */
        final Map<Long, Long> read = new ConcurrentHashMap<>();

        Chat(long id, long a, long b) {
            this.id = id;
            this.a = a;
            this.b = b;
        }
    }

    private final StandInServer server;
    private final AtomicLong ids = new AtomicLong(1);
    private final Map<Long, Set<Long>> friends = new ConcurrentHashMap<>();
    /** Pending friend requests by "from>to": the request message. */
    private final Map<String, String> requests = new ConcurrentHashMap<>();
    private final Map<Long, Chat> chats = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<Long, Queue<Map<String, Object>>> statuses = new ConcurrentHashMap<>();

    public SocialCalls(StandInServer server) {
        this.server = server;
        on("searchFriend", (uid, p) -> {
            List<Map<String, Object>> found = new ArrayList<>();
            String key = p.getOrDefault("keyword", "").trim();
            int type = (int) num(p, "searchType");
            for (long id = 100001; server.platform.account(id) != null; id++) {
                PlatformCalls.StoredAccount a = server.platform.account(id);
                SettingCalls.Profile pr = server.settings.profile(id);
                boolean match = type == 0 ? a.nick != null && a.nick.contains(key)
                        : key.equals(a.userName) || key.equals(type == 1 ? pr.phone : pr.email);
                if (match && id != uid && !key.isEmpty()) {
                    found.add(user(uid, id));
                }
            }
            return StandInServer.Reply.ok(found);
        });
        on("friendRequest", (uid, p) -> {
            long to = num(p, "targetUserId");
            if (server.platform.account(to) == null || to == uid) {
                return StandInServer.Reply.fail(1, "该用户不存在");
            }
            if (isFriend(uid, to)) {
                return StandInServer.Reply.fail(1, "对方已经是您的好友");
            }
            requests.put(uid + ">" + to, p.getOrDefault("message", ""));
            queueStatus(to, 1, "好友请求", nick(uid) + "请求加您为好友：" + p.get("message"));
            return StandInServer.Reply.ok(null);
        });
        on("friendRequests", (uid, p) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, String> r : requests.entrySet()) {
                String[] ends = r.getKey().split(">");
                if (Long.parseLong(ends[1]) == uid) {
                    Map<String, Object> u = user(uid, Long.parseLong(ends[0]));
                    u.put("requestMessage", r.getValue());
                    list.add(u);
                }
            }
            return StandInServer.Reply.ok(list);
        });
        on("friendRequestReply", (uid, p) -> {
            long from = num(p, "fromUserId");
            if (requests.remove(from + ">" + uid) == null) {
                return StandInServer.Reply.fail(1, "该请求已处理");
            }
            if (Boolean.parseBoolean(p.get("accept"))) {
                friendsOf(uid).add(from);
                friendsOf(from).add(uid);
            }
            return StandInServer.Reply.ok(null);
        });
        on("friendList", (uid, p) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : friendsOf(uid)) {
                list.add(user(uid, id));
            }
            return StandInServer.Reply.ok(list);
        });
        on("sessionList", (uid, p) -> {
            List<Chat> mine = new ArrayList<>();
            for (Chat c : chats.values()) {
                if (c.a == uid || c.b == uid) {
                    mine.add(c);
                }
            }
            mine.sort(Comparator.comparingLong(c -> -c.id));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Chat c : mine) {
                list.add(session(c, uid));
            }
            return StandInServer.Reply.ok(list);
        });
        on("createSession", (uid, p) -> {
            Chat c = chat(uid, num(p, "toUserId"));
            return c == null ? StandInServer.Reply.fail(1, "该用户不存在") : StandInServer.Reply.ok(session(c, uid));
        });
        on("sessionMessages", (uid, p) -> {
            Chat c = member(uid, num(p, "sessionId"));
            if (c == null) {
                return StandInServer.Reply.fail(1, "会话不存在");
            }
            synchronized (c) {
                int n = c.messages.size();
                List<Map<String, Object>> page = new ArrayList<>(c.messages.subList(Math.max(0, n - (int) num(p, "count")), n));
                c.read.put(uid, n == 0 ? 0L : (Long) c.messages.get(n - 1).get("messageId"));
                return StandInServer.Reply.ok(page);
            }
        });
        on("sendTextToSession", (uid, p) -> sendToSession(uid, p, 0, p.get("content")));
        on("sendTextToUser", (uid, p) -> sendToUser(uid, p, 0, p.get("content")));
        on("sendFileToSession", (uid, p) -> sendToSession(uid, p, (int) num(p, "messageType"), upload(p)));
        on("sendFileToUser", (uid, p) -> sendToUser(uid, p, (int) num(p, "messageType"), upload(p)));
        server.register("/platform/file", p -> StandInServer.Reply.bytes(files.get(p.get("name"))));
        on("messageCount", (uid, p) -> {
            int count = 0;
            for (Chat c : chats.values()) {
                if (c.a == uid || c.b == uid) {
                    count += unread(c, uid);
                }
            }
            return StandInServer.Reply.ok(count == 0 ? "" : String.valueOf(count));
        });
        on("accountStatus", (uid, p) -> StandInServer.Reply.ok(nextStatus(uid)));
    }

    private void on(String call, AccountCall c) {
        server.onAccount(call, (a, p) -> c.handle(a.userId, p));
    }

    private StandInServer.Reply sendToSession(long uid, Map<String, String> p, int type, String content) {
        Chat c = member(uid, num(p, "sessionId"));
        if (c == null || content == null || content.trim().isEmpty()) {
            return StandInServer.Reply.fail(1, c == null ? "会话不存在" : "消息内容不能为空");
        }
        return StandInServer.Reply.ok(send(c, uid, type, content, (int) num(p, "voiceLength")));
    }

    private StandInServer.Reply sendToUser(long uid, Map<String, String> p, int type, String content) {
        Chat c = chat(uid, num(p, "toUserId"));
        if (c == null || content == null || content.trim().isEmpty()) {
            return StandInServer.Reply.fail(1, c == null ? "该用户不存在" : "消息内容不能为空");
        }
        send(c, uid, type, content, (int) num(p, "voiceLength"));
        return StandInServer.Reply.ok(session(c, uid));
    }

    private String upload(Map<String, String> p) {
        String name = "f" + ids.getAndIncrement() + "_" + p.get("fileName");
        files.put(name, Base64.getDecoder().decode(p.getOrDefault("file", "")));
        return server.baseUrl() + "/platform/file?name=" + name;
    }

    private Map<String, Object> send(Chat c, long from, int type, String content, int voiceLength) {
        long id = ids.getAndIncrement();
        Map<String, Object> m = StandInServer.map("messageId", id, "sessionId", c.id, "userId", from,
                "nick", nick(from), "avatar", server.settings.profile(from).avatar, "time", System.currentTimeMillis(),
                "messageType", type, "content", content, "voiceLength", voiceLength, "sendState", 0);
        synchronized (c) {
            c.messages.add(m);
            c.read.put(from, id);
        }
        queueStatus(from == c.a ? c.b : c.a, 2, "新消息",
                nick(from) + "：" + (type == 0 ? content : type == 1 ? "[语音]" : "[图片]"));
        return m;
    }

    private Chat chat(long uid, long to) {
        if (server.platform.account(to) == null || to == uid) {
            return null;
        }
        for (Chat c : chats.values()) {
            if (c.a == uid && c.b == to || c.a == to && c.b == uid) {
                return c;
            }
        }
        Chat c = new Chat(ids.getAndIncrement(), uid, to);
        chats.put(c.id, c);
        return c;
    }

    private Chat member(long uid, long sessionId) {
        Chat c = chats.get(sessionId);
        return c != null && (c.a == uid || c.b == uid) ? c : null;
    }

    private Map<String, Object> session(Chat c, long uid) {
        long other = c.a == uid ? c.b : c.a;
        synchronized (c) {
            return StandInServer.map("sessionId", c.id, "sessionType", 1, "toUserId", other, "toUserName", nick(other),
                    "avatar", server.settings.profile(other).avatar, "hasNewMessage", unread(c, uid) > 0,
                    "lastMessage", c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1));
        }
    }

    private int unread(Chat c, long uid) {
        int n = 0;
        synchronized (c) {
            for (Map<String, Object> m : c.messages) {
                n += (Long) m.get("messageId") > c.read.getOrDefault(uid, 0L) ? 1 : 0;
            }
        }
        return n;
    }

    private Map<String, Object> user(long viewer, long id) {
        SettingCalls.Profile pr = server.settings.profile(id);
        return StandInServer.map("userId", id, "nick", nick(id), "avatar", pr.avatar, "sex", pr.sex,
                "friend", isFriend(viewer, id));
    }

    private String nick(long uid) {
        PlatformCalls.StoredAccount a = server.platform.account(uid);
        return a == null ? "" : a.nick;
    }

    private Set<Long> friendsOf(long uid) {
        return friends.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    private static long num(Map<String, String> p, String key) {
        return PlatformCalls.parseLong(p.get(key));
    }

    /** Whether the two accounts are friends. */
    public boolean isFriend(long uid, long other) {
        return friendsOf(uid).contains(other);
    }

    /** A text message from one account to another, as that account's client sends it; the message. */
    public Map<String, Object> sendText(long from, long to, String text) {
        return send(chat(from, to), from, 0, text, 0);
    }

    /** Queues an account status message (for the float view) for the account. */
    public void queueStatus(long uid, int status, String title, String content) {
        statuses.computeIfAbsent(uid, k -> new ConcurrentLinkedQueue<>()).add(StandInServer.map(
                "status", status, "title", title, "content", content, "messageId", ids.getAndIncrement()));
    }

    /** Takes the account's oldest queued status message (status, title, content, messageId), or null. */
    public Map<String, Object> nextStatus(long uid) {
        Queue<Map<String, Object>> queue = statuses.get(uid);
        return queue == null ? null : queue.poll();
    }
}

/*
 * Stand-in for the evdavan platform's account-data calls (account home and settings), which are
 * not rebuilt: account info, nickname, avatar, sex, passwords, bind email/phone with verification
 * codes (kept here; a test reads them with code()), real-name records, login devices and
 * promotion codes (a small set, each usable once per account). Answers come from the requests and
 * this state; calls with an account need its valid token.
 */
package stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SettingCalls {

    /** The promotion codes the stand-in knows. */
    public static final List<String> PROMOTION_CODES = Arrays.asList("WMSJ2015", "LAOHU888", "EVDAVAN01");

    /** What the platform keeps of an account beside its login data. */
    public static final class Profile {
        public volatile String email;
        public volatile String phone;
        public volatile String avatar;
        public volatile String sex;
        /** realName, idNumber, needCheck; null before the real-name submission. */
        public volatile Map<String, Object> identification;
        /** Each: deviceType (1 iOS, 2 Android), deviceName, deviceId. */
        public final List<Map<String, Object>> devices = new ArrayList<>();
        final Set<String> usedCodes = new HashSet<>();
    }

    private interface AccountCall {
        StandInServer.Reply handle(PlatformCalls.StoredAccount account, Profile profile, Map<String, String> p);
    }

    private final StandInServer server;
    private final Map<Long, Profile> profiles = new ConcurrentHashMap<>();
    /** Sent verification codes by email address or phone number. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<Long, byte[]> avatars = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public SettingCalls(StandInServer server) {
        this.server = server;
        on("accountInfo", (a, pr, p) -> StandInServer.Reply.ok(info(a, pr)));
        on("updateNickname", (a, pr, p) -> {
            if (p.getOrDefault("nickname", "").trim().isEmpty()) {
                return StandInServer.Reply.fail(1, "昵称不能为空");
            }
            a.nick = p.get("nickname").trim();
            return StandInServer.Reply.ok(null);
        });
        on("uploadAvatar", (a, pr, p) -> {
            byte[] file = java.util.Base64.getDecoder().decode(p.getOrDefault("file", ""));
            if (file.length == 0) {
                return StandInServer.Reply.fail(1, "没有图片");
            }
            avatars.put(a.userId, file);
            pr.avatar = server.baseUrl() + "/platform/avatar?userId=" + a.userId + "&v=" + System.nanoTime();
            return StandInServer.Reply.ok(pr.avatar);
        });
        server.register("/platform/avatar", p -> StandInServer.Reply.bytes(avatars.get(PlatformCalls.parseLong(p.get("userId")))));
        on("updateSex", (a, pr, p) -> {
            pr.sex = p.get("sex");
            return StandInServer.Reply.ok(null);
        });
        on("setPassword", (a, pr, p) -> {
            if (a.password != null && !a.password.isEmpty()) {
                return StandInServer.Reply.fail(1, "已设置过密码");
            }
            a.password = p.get("password");
            return StandInServer.Reply.ok(null);
        });
        on("modifyPassword", (a, pr, p) -> {
            if (a.password == null || !a.password.equals(p.get("oldPassword"))) {
                return StandInServer.Reply.fail(1, "原密码错误");
            }
            a.password = p.get("password");
            return StandInServer.Reply.ok(null);
        });
        server.register("/platform/checkEmail", p -> owner(p.get("email")) != null
                ? StandInServer.Reply.fail(1, "该邮箱已被其他账号绑定") : StandInServer.Reply.ok(null));
        on("sendBindEmailCode", (a, pr, p) -> sendCode(p.get("email")));
        on("sendBindPhoneCode", (a, pr, p) -> sendCode(p.get("phone")));
        on("bindEmail", (a, pr, p) -> bind(pr, "email", p));
        on("bindPhone", (a, pr, p) -> bind(pr, "phone", p));
        on("identification", (a, pr, p) -> {
            Map<String, Object> id = pr.identification;
            if (id == null) {
                id = new ConcurrentHashMap<>();
                id.put("realName", p.get("realName"));
                id.put("idNumber", p.get("idNumber"));
                // The ID number's 17th digit: odd male ("true"), even female ("false").
                pr.sex = String.valueOf(p.get("idNumber").charAt(16) % 2 == 1);
            } else if (!id.get("idNumber").equals(p.get("idNumber"))) {
                return StandInServer.Reply.fail(1, "实名信息提交后无法修改");
            }
            id.put("needCheck", Boolean.parseBoolean(p.get("needCheck")));
            pr.identification = id;
            return StandInServer.Reply.ok(id);
        });
        on("verifyIdNumber", (a, pr, p) -> pr.identification != null
                && pr.identification.get("idNumber").equals(p.get("idNumber"))
                ? StandInServer.Reply.ok(null) : StandInServer.Reply.fail(1, "身份证号码不正确"));
        on("onlineDevices", (a, pr, p) -> {
            synchronized (pr.devices) {
                // The asking device is listed first, added when it is new.
                Map<String, Object> self = device(pr, p.get("deviceId"));
                if (self == null) {
                    self = StandInServer.map("deviceType", 2, "deviceName", p.get("deviceName"), "deviceId", p.get("deviceId"));
                }
                pr.devices.remove(self);
                pr.devices.add(0, self);
                return StandInServer.Reply.ok(new ArrayList<>(pr.devices));
            }
        });
        on("deviceOffline", (a, pr, p) -> {
            synchronized (pr.devices) {
                return pr.devices.remove(device(pr, p.get("deviceId")))
                        ? StandInServer.Reply.ok(null) : StandInServer.Reply.fail(1, "该设备已不在线");
            }
        });
        on("promotionCode", (a, pr, p) -> {
            String code = p.getOrDefault("code", "").trim().toUpperCase();
            if (!PROMOTION_CODES.contains(code)) {
                return StandInServer.Reply.fail(1, "推广码无效");
            }
            synchronized (pr.usedCodes) {
                if (!pr.usedCodes.add(code)) {
                    return StandInServer.Reply.fail(1, "您已使用过该推广码");
                }
            }
            return new StandInServer.Reply(0, "推广码提交成功", null);
        });
    }

    private void on(String call, AccountCall c) {
        server.onAccount(call, (a, p) -> c.handle(a, profile(a.userId), p));
    }

    /** The account's data (also in every login reply); the login state (token, login platform) stays the device's. */
    Map<String, Object> info(PlatformCalls.StoredAccount a, Profile pr) {
        int score = 30 + (pr.email != null ? 20 : 0) + (pr.phone != null ? 20 : 0) + (pr.identification != null ? 30 : 0);
        return StandInServer.map("userId", a.userId, "userName", a.userName, "nick", a.nick,
                "activeState", a.active, "avatar", pr.avatar, "sex", pr.sex, "email", pr.email, "phone", pr.phone,
                "hasPwd", a.password != null && !a.password.isEmpty(), "secureScore", String.valueOf(score),
                "identification", pr.identification, "bindInfo", a.bindInfo);
    }

    private StandInServer.Reply sendCode(String target) {
        if (target == null || target.isEmpty()) {
            return StandInServer.Reply.fail(1, "请输入邮箱或手机号");
        }
        codes.put(target, String.format("%06d", random.nextInt(1000000)));
        return new StandInServer.Reply(0, "验证码已发送", null);
    }

    private StandInServer.Reply bind(Profile pr, String field, Map<String, String> p) {
        String target = p.get(field);
        String code = codes.get(target);
        if (code == null || !code.equals(p.get("code"))) {
            return StandInServer.Reply.fail(1, "验证码错误");
        }
        codes.remove(target);
        if (field.equals("email")) {
            pr.email = target;
        } else {
            pr.phone = target;
        }
        return StandInServer.Reply.ok(null);
    }

    private Profile owner(String email) {
        for (Profile pr : profiles.values()) {
            if (email != null && email.equals(pr.email)) {
                return pr;
            }
        }
        return null;
    }

    private static Map<String, Object> device(Profile pr, String deviceId) {
        for (Map<String, Object> d : pr.devices) {
            if (String.valueOf(d.get("deviceId")).equals(deviceId)) {
                return d;
            }
        }
        return null;
    }

    /** The account's profile on the platform (made empty on first use). */
    public Profile profile(long uid) {
        return profiles.computeIfAbsent(uid, k -> new Profile());
    }

    /** The last verification code sent to the email address or phone number, or null. */
    public String code(String target) {
        return codes.get(target);
    }

    /** A login of the account on another device. */
    public void addDevice(long uid, int deviceType, String deviceName, String deviceId) {
        Profile pr = profile(uid);
        synchronized (pr.devices) {
            pr.devices.add(StandInServer.map("deviceType", deviceType, "deviceName", deviceName, "deviceId", deviceId));
        }
    }
}

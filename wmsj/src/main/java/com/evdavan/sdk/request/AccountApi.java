package com.evdavan.sdk.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountStatus;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.bean.GameGift;
import com.evdavan.sdk.bean.Identification;
import com.evdavan.sdk.bean.LoginUrls;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.OnLineDevices;
import com.evdavan.sdk.bean.RedEnvelope;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.diagnostic.DeviceInfoBean;
import com.evdavan.sdk.diagnostic.DeviceInfoCollector;
import com.evdavan.sdk.util.DeviceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The platform server's calls. Each call is a blocking POST of form fields to
 * &lt;platform_url&gt;/platform/&lt;call&gt; answered by JSON {"code", "message", "data"}; run it off
 * the main thread. A call that cannot reach the server answers code -1. Calls made for an account
 * send its "userId" and "token".
 * The server URL is the setting platform_url of assets/evdavan_sdk.properties.
 */
public class AccountApi {

    /** The settings file in assets. */
    public static final String SETTINGS_FILE = "evdavan_sdk.properties";
    public static final String KEY_PLATFORM_URL = "platform_url";

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;
    private static String platformUrl;

    private final Context context;
    private final Gson gson = new Gson();
    private ImageLoader.TransferProgressListener progressListener;

    public AccountApi(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The platform server's base URL from the settings in assets (read once).
     */
    public static synchronized String getPlatformUrl(Context context) {
        if (platformUrl == null) {
            Properties properties = new Properties();
            try {
                InputStream in = context.getAssets().open(SETTINGS_FILE);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("missing assets/" + SETTINGS_FILE, e);
            }
            String url = properties.getProperty(KEY_PLATFORM_URL, "").trim();
            platformUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }
        return platformUrl;
    }

    /**
     * Upload progress (percent) of the file calls, delivered on the main thread.
     */
    public void setProgressListener(ImageLoader.TransferProgressListener listener) {
        this.progressListener = listener;
    }

    /** Checks the account's token: 0 valid, 10004 invalid. */
    public ApiResult<Object> verifyToken(Account account) {
        return request("checkToken", Object.class, account);
    }

    /** The account's data as the server holds it. */
    public ApiResult<Account> fetchAccountInfo(Account account) {
        return request("accountInfo", Account.class, account);
    }

    /** A guest account for this device. */
    public ApiResult<Account> guestLogin() {
        return request("guestLogin", Account.class, null, "deviceId", DeviceUtil.getUniqueId(context));
    }

    public ApiResult<Account> login(String userName, String password) {
        return request("login", Account.class, null, "userName", userName, "password", password);
    }

    /** Data 1 when the guest account should be registered. */
    public ApiResult<Integer> checkAccountState(Account account) {
        return request("accountState", Integer.class, account);
    }

    /** Activates the game for the account with an activation code. */
    public ApiResult<Object> activateGame(Account account, String activationCode) {
        return request("activateGame", Object.class, account, "activationCode", activationCode);
    }

    /** A new account; with guest given, the guest becomes this registered account. */
    public ApiResult<Account> register(Account guest, String userName, String password) {
        return request("register", Account.class, guest, "userName", userName, "password", password);
    }

    /** Sends a find-password code to the account's bound email or phone. */
    public ApiResult<Object> sendFindPasswordCode(String userName) {
        return request("findPasswordCode", Object.class, null, "userName", userName);
    }

    public ApiResult<Object> resetPassword(String userName, String code, String password) {
        return request("resetPassword", Object.class, null, "userName", userName, "code", code, "password", password);
    }

    /** The web login and bind page addresses. */
    public ApiResult<LoginUrls> getLoginUrls() {
        return request("loginUrls", LoginUrls.class, null);
    }

    public ApiResult<Object> updateNickname(Account account, String nickname) {
        return request("updateNickname", Object.class, account, "nickname", nickname);
    }

    /** Uploads a picture as the head photo; data is its URL. */
    public ApiResult<String> uploadAvatar(Account account, String localPath) {
        return requestWithFile("uploadAvatar", String.class, account, localPath);
    }

    /** The account's devices, this one (sent as deviceId/deviceName) first. */
    public ApiResult<ArrayList<OnLineDevices>> getOnlineDevices(Account account) {
        return request("onlineDevices", new TypeToken<ArrayList<OnLineDevices>>() {
        }.getType(), account, "deviceId", DeviceUtil.getUniqueId(context), "deviceName", android.os.Build.MODEL);
    }

    public ApiResult<Object> updateSex(Account account, String sex) {
        return request("updateSex", Object.class, account, "sex", sex);
    }

    public ApiResult<Object> setPassword(Account account, String password) {
        return request("setPassword", Object.class, account, "password", password);
    }

    public ApiResult<Object> modifyPassword(Account account, String oldPassword, String password) {
        return request("modifyPassword", Object.class, account, "oldPassword", oldPassword, "password", password);
    }

    public ApiResult<Object> forceDeviceOffline(Account account, String deviceId) {
        return request("deviceOffline", Object.class, account, "deviceId", deviceId);
    }

    /** Code 0 when the email is not used by another account. */
    public ApiResult<Object> checkEmail(String email) {
        return request("checkEmail", Object.class, null, "email", email);
    }

    public ApiResult<Object> sendBindEmailCode(Account account, String email) {
        return request("sendBindEmailCode", Object.class, account, "email", email);
    }

    public ApiResult<Object> sendBindPhoneCode(Account account, String phone) {
        return request("sendBindPhoneCode", Object.class, account, "phone", phone);
    }

    public ApiResult<Object> bindEmail(Account account, String email, String code) {
        return request("bindEmail", Object.class, account, "email", email, "code", code);
    }

    public ApiResult<Object> bindPhone(Account account, String phone, String code) {
        return request("bindPhone", Object.class, account, "phone", phone, "code", code);
    }

    public ApiResult<Object> submitPromotionCode(Account account, String code) {
        return request("promotionCode", Object.class, account, "code", code);
    }

    public ApiResult<Identification> submitIdentification(Account account, String idNumber, String realName,
                                                          boolean needCheck) {
        return request("identification", Identification.class, account, "idNumber", idNumber,
                "realName", realName, "needCheck", String.valueOf(needCheck));
    }

    public ApiResult<Object> verifyIdNumber(Account account, String idNumber) {
        return request("verifyIdNumber", Object.class, account, "idNumber", idNumber);
    }

    /** searchType: 1 phone, 2 email, 0 nickname. */
    public ApiResult<ArrayList<Friend>> searchFriend(Account account, String keyword, int searchType) {
        return request("searchFriend", new TypeToken<ArrayList<Friend>>() {
        }.getType(), account, "keyword", keyword, "searchType", String.valueOf(searchType));
    }

    public ApiResult<Object> sendFriendRequest(Account account, long targetUserId, String message, int source) {
        return request("friendRequest", Object.class, account, "targetUserId", String.valueOf(targetUserId),
                "message", message, "source", String.valueOf(source));
    }

    public ApiResult<ArrayList<Friend>> getFriendList(Account account) {
        return request("friendList", new TypeToken<ArrayList<Friend>>() {
        }.getType(), account);
    }

    /** The requests sent to the account: the senders, each with its requestMessage. */
    public ApiResult<ArrayList<Friend>> getFriendRequests(Account account) {
        return request("friendRequests", new TypeToken<ArrayList<Friend>>() {
        }.getType(), account);
    }

    public ApiResult<Object> replyFriendRequest(Account account, long fromUserId, boolean accept) {
        return request("friendRequestReply", Object.class, account, "fromUserId", String.valueOf(fromUserId),
                "accept", String.valueOf(accept));
    }

    public ApiResult<ArrayList<GameGift>> getGiftList(Account account) {
        return request("giftList", new TypeToken<ArrayList<GameGift>>() {
        }.getType(), account);
    }

    public ApiResult<GameGift> getGiftInfo(Account account, long giftId) {
        return request("giftInfo", GameGift.class, account, "giftId", String.valueOf(giftId));
    }

    /** Data is the exchange code. */
    public ApiResult<String> exchangeGift(Account account, long giftId) {
        return request("exchangeGift", String.class, account, "giftId", String.valueOf(giftId));
    }

    /** The red-envelope records, grouped by type; the first of a group is marked. */
    public ApiResult<ArrayList<RedEnvelope>> getRedEnvelopeRecords(Account account) {
        return request("redEnvelopeRecords", new TypeToken<ArrayList<RedEnvelope>>() {
        }.getType(), account);
    }

    /** The games of the account's game attention list. */
    public ApiResult<ArrayList<Game>> getAttentionGames(Account account) {
        return request("attentionGames", new TypeToken<ArrayList<Game>>() {
        }.getType(), account);
    }

    /** Data is the count of new messages as text, "" when there are none. */
    public ApiResult<String> getMessageCount() {
        return request("messageCount", String.class, SdkCore.getInstance().getCurrentAccount(context));
    }

    public ApiResult<AccountStatus> queryAccountStatus(Account account, String deviceToken) {
        return request("accountStatus", AccountStatus.class, account, "deviceToken", deviceToken);
    }

    public ApiResult<ArrayList<Session>> getSessionList(Account account) {
        return request("sessionList", new TypeToken<ArrayList<Session>>() {
        }.getType(), account);
    }

    public ApiResult<Session> createSession(Account account, String toUserId) {
        return request("createSession", Session.class, account, "toUserId", toUserId);
    }

    public ApiResult<ArrayList<Message>> getSessionMessages(Account account, long sessionId, int count) {
        return request("sessionMessages", new TypeToken<ArrayList<Message>>() {
        }.getType(), account, "sessionId", String.valueOf(sessionId), "count", String.valueOf(count));
    }

    public ApiResult<Message> sendTextToSession(Account account, long sessionId, String text) {
        return request("sendTextToSession", Message.class, account, "sessionId", String.valueOf(sessionId),
                "content", text);
    }

    /** Data is the (new) session, its last message the sent one. */
    public ApiResult<Session> sendTextToUser(Account account, String toUserId, String text) {
        return request("sendTextToUser", Session.class, account, "toUserId", toUserId, "content", text);
    }

    /** type: 1 voice, 2 image. */
    public ApiResult<Message> sendFileToSession(Account account, long sessionId, String filePath,
                                                int voiceLength, int type) {
        return requestWithFile("sendFileToSession", Message.class, account, filePath,
                "sessionId", String.valueOf(sessionId), "voiceLength", String.valueOf(voiceLength),
                "messageType", String.valueOf(type));
    }

    /** Data is the (new) session, its last message the sent one. */
    public ApiResult<Session> sendFileToUser(Account account, String toUserId, String filePath, Message message) {
        return requestWithFile("sendFileToUser", Session.class, account, filePath, "toUserId", toUserId,
                "voiceLength", String.valueOf(message.getVoiceLength()),
                "messageType", String.valueOf(message.getMessageType()));
    }

    /** Posts content (and the picture at picPath, if any) to the bound Weibo "qq" or "sina". */
    public ApiResult<Object> shareToWeibo(Account account, String weibo, String content, String picPath) {
        if (picPath == null || picPath.length() == 0) {
            return request("shareWeibo", Object.class, account, "weibo", weibo, "content", content);
        }
        return requestWithFile("shareWeibo", Object.class, account, picPath, "weibo", weibo, "content", content);
    }

    /** The announcement text; a non-zero code when there is none. */
    public ApiResult<String> getAnnouncement() {
        return request("announcement", String.class, null);
    }

    /** The game data page shown by the float view. */
    public ApiResult<String> getFloatViewUrl() {
        return request("floatViewUrl", String.class, null);
    }

    /** Uploads the collected device information. */
    public ApiResult<Object> uploadDeviceInfo() {
        DeviceInfoBean info = DeviceInfoCollector.getInstance(context).getDeviceInfo();
        return request("deviceInfo", Object.class, null, "deviceInfo", gson.toJson(info));
    }

    /** Uploads a plain text report (e.g. "start"). */
    public ApiResult<Object> uploadReport(DeviceInfoBean info, String content, Account account) {
        return request("report", Object.class, account, "deviceInfo", gson.toJson(info), "content", content);
    }

    /** Uploads a crash report: content is Base64 of the gzip of the UTF-8 text. */
    public ApiResult<Object> uploadCompressedReport(DeviceInfoBean info, String content, Account account) {
        return request("crashReport", Object.class, account, "deviceInfo", gson.toJson(info), "content", content);
    }

    /**
     * One call: posts the app id, the account's userId/token (if an account is given) and the
     * fields (alternating names and values) to /platform/&lt;call&gt;; data is read as dataType.
     */
    public <T> ApiResult<T> request(String call, Type dataType, Account account, String... fields) {
        return send(call, dataType, form(account, fields), null);
    }

    /** Like request, with the file's bytes sent Base64 in the field "file" (and "fileName"). */
    public <T> ApiResult<T> requestWithFile(String call, Type dataType, Account account, String filePath,
                                            String... fields) {
        Map<String, String> form = form(account, fields);
        try {
            File file = new File(filePath);
            form.put("fileName", file.getName());
            form.put("file", Base64.encodeToString(readAll(new FileInputStream(file)), Base64.NO_WRAP));
        } catch (IOException e) {
            return new ApiResult<T>(1, "文件读取失败", null);
        }
        return send(call, dataType, form, progressListener);
    }

    private Map<String, String> form(Account account, String... fields) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("appId", String.valueOf(SdkCore.getInstance().getAppId(context)));
        if (account != null) {
            form.put("userId", String.valueOf(account.getUserId()));
            form.put("token", account.getToken() == null ? "" : account.getToken());
        }
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
        }
        return form;
    }

    private <T> ApiResult<T> send(String call, Type dataType, Map<String, String> form,
                                  ImageLoader.TransferProgressListener listener) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : form.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(getPlatformUrl(context) + "/platform/" + call).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                int lastPercent = -1;
                for (int off = 0, end; off < bytes.length; off = end) {
                    end = Math.min(off + 8192, bytes.length);
                    out.write(bytes, off, end - off);
                    int percent = (int) (end * 100L / bytes.length);
                    if (listener != null && percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(listener, percent);
                    }
                }
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return gson.fromJson(new String(readAll(in), "UTF-8"),
                    TypeToken.getParameterized(ApiResult.class, dataType).getType());
        } catch (Exception e) {
            // No connection, a broken reply or an unreadable one.
            return new ApiResult<T>(-1, "网络连接失败，请稍后再试！", null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void postProgress(final ImageLoader.TransferProgressListener listener, final int percent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(percent);
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ImageLoader.copy(in, buf);
        return buf.toByteArray();
    }
}

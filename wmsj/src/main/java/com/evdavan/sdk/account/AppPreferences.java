/*
 * Keeps the SDK's small persistent settings in Android SharedPreferences: app registration info, a
 * serialized set of login URLs, a push-registration flag, generic int and boolean flags, and
 * per-user data held by three nested helper classes. The plain static methods read and write the
 * file preference_app_info in the context's normal preferences directory. The web view config, the
 * push flag and the nested helpers' stored values go through getPrefsInDataDir, which first
 * repoints the application context's preferences directory by reflection. The helpers find the
 * current account through SdkCore and build file names from its user id, so each user's data lands
 * in separate files. Every write uses commit, so it finishes on the calling thread.
 */
package com.evdavan.sdk.account;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.bean.ForumAccount;
import com.evdavan.sdk.bean.LoginUrls;
import com.evdavan.sdk.util.DeviceUtil;

import java.io.File;
import java.lang.reflect.Field;

public final class AppPreferences {

    /**
     * Created when the class loads and final, so getInstance and direct field access always yield
     * this same object.
     */
    public static final AppPreferences INSTANCE = new AppPreferences();
    /**
     * Each helper stays null until its getter first runs, then is kept for the life of INSTANCE.
     */
    private MessagePreferences messagePrefs;
    private ForumPreferences forumPrefs;
    private SexPreferences sexPrefs;

    private AppPreferences() {
    }

    /**
     * Lazily created under the instance lock so exactly one of each helper exists.
     */
    public synchronized MessagePreferences getMessagePrefs() {
        if (messagePrefs == null) {
            messagePrefs = new MessagePreferences();
        }
        return messagePrefs;
    }

    public synchronized ForumPreferences getForumPrefs() {
        if (forumPrefs == null) {
            forumPrefs = new ForumPreferences();
        }
        return forumPrefs;
    }

    public synchronized SexPreferences getSexPrefs() {
        if (sexPrefs == null) {
            sexPrefs = new SexPreferences();
        }
        return sexPrefs;
    }

    /**
     * Points the application context's preferences directory at the SDK data directory via reflection,
     * then opens the named preferences file.
     */
    public static SharedPreferences getPrefsInDataDir(Context context, String name) {
        try {
            // mBase is the context a ContextWrapper delegates to; reading it from the application
            // context reaches the object that holds the preferences directory field.
            Field baseField = ContextWrapper.class
                    .getDeclaredField("mBase");
            baseField.setAccessible(true);
            // If the application context is not a ContextWrapper, this get throws
            // IllegalArgumentException, which is caught below and skips the redirect.
            Object base = baseField.get(context.getApplicationContext());

            // getDeclaredField searches only the runtime class of base, not its superclasses, so a
            // base class that inherits the field raises NoSuchFieldException and no redirect
            // happens.
            Field prefsDirField = base.getClass().getDeclaredField("mPreferencesDir");
            prefsDirField.setAccessible(true);
            // The directory is reassigned on every call, not only the first, and the field keeps
            // this value after the method returns.
            prefsDirField.set(base, new File(StorageDirs.getDataDir(context)));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The same application context whose base was modified above, so the lookup sees the
        // redirected directory when it was set.
        context = context.getApplicationContext();
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);

    }

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    /**
     * appInfo must be non-null. commit writes synchronously, and its boolean result is ignored.
     */
    public static void saveAppInfo(Context context, AppInfo appInfo) {
        // Unlike loadAppInfo, this opens preferences from the given context directly rather than
        // its application context.
        SharedPreferences prefs = context.getSharedPreferences("preference_app_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // These three keys are exactly the ones loadAppInfo reads back.
        editor.putInt("preference_app_id", appInfo.getAppId());
        editor.putString("preference_app_key", appInfo.getAppKey());
        editor.putInt("preference_app_channel_id", appInfo.getChannelId());
        editor.commit();
    }

    public static AppInfo loadAppInfo(Context context) {
        context = context.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("preference_app_info",
                Context.MODE_PRIVATE);
        AppInfo info = null;
        // Presence is judged by the app id key alone. Returns null if saveAppInfo never ran.
        if (prefs.contains("preference_app_id")) {
            info = new AppInfo();
            // The defaults of 0 and null only apply if the id key exists while the other two are
            // missing.
            info.setAppId(prefs.getInt("preference_app_id", 0));
            info.setAppKey(prefs.getString("preference_app_key", null));
            info.setChannelId(prefs.getInt("preference_app_channel_id", 0));
        }
        return info;
    }

    public static void saveWebViewConfig(Context context, LoginUrls loginUrls) {
        if (loginUrls == null) {
            return;
        }
        // Uses the same file name as the plain getSharedPreferences calls in this class, but
        // through the redirected directory. Which physical file is hit depends on whether the
        // redirect has already been applied.
        SharedPreferences prefs = getPrefsInDataDir(context, "preference_app_info");
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        // The whole LoginUrls object is stored as one JSON string, which loadWebViewConfig parses
        // back with the same type.
        editor.putString("preference_webview_url", gson.toJson(loginUrls));
        editor.commit();
    }

    public static void clearWebViewConfig(Context context) {
        SharedPreferences prefs = getPrefsInDataDir(context, "preference_app_info");
        SharedPreferences.Editor editor = prefs.edit();
        // Once removed, the next loadWebViewConfig call reads "" and returns null.
        editor.remove("preference_webview_url");
        editor.commit();
    }

    /**
     * Unlike the save and clear methods, this is an instance method, so callers reach it through
     * getInstance or INSTANCE.
     */
    public LoginUrls loadWebViewConfig(Context context) {
        SharedPreferences prefs = getPrefsInDataDir(context, "preference_app_info");
        Gson gson = new Gson();
        String json = prefs.getString("preference_webview_url", "");
        LoginUrls loginUrls = null;
        // An empty or missing value yields null instead of parsing.
        if (!TextUtils.isEmpty(json)) {
            loginUrls = gson.fromJson(json, new TypeToken<LoginUrls>() {
            }.getType());
        }
        return loginUrls;
    }

    /**
     * Any key in preference_app_info can be read by name; for example, "preference_app_id" returns
     * the id stored by saveAppInfo.
     */
    public static int getIntPref(Context context, String name) {
        context = context.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("preference_app_info",
                Context.MODE_PRIVATE);
        // Returns 0 for a key that was never set.
        return prefs.getInt(name, 0);
    }

    /**
     * def is returned only when name is absent from the file.
     */
    public static boolean getBooleanPref(Context context, String name, boolean def) {
        context = context.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("preference_app_info",
                Context.MODE_PRIVATE);
        return prefs.getBoolean(name, def);
    }

    /**
     * Any key name is accepted, so these setters write into the same file as the app info entries
     * and can replace them.
     */
    public static void setIntPref(Context context, String name, int value) {
        context = context.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("preference_app_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public static void setBooleanPref(Context context, String name, boolean value) {
        context = context.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("preference_app_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public static boolean isPushRegistered(Context context) {
        // Reads through the redirected directory, where markPushRegistered writes.
        SharedPreferences prefs = getPrefsInDataDir(context, "preference_app_info");
        // The flag defaults to false, and this class has no method that sets it back to false once
        // markPushRegistered ran.
        return prefs != null ? prefs.getBoolean("preference_push_register_state", false) : false;
    }

    public static void markPushRegistered(Context context) {
        SharedPreferences prefs = getPrefsInDataDir(context, "preference_app_info");
        if (prefs != null) {
            prefs.edit().putBoolean("preference_push_register_state", true).commit();
        }

    }

    //广西联通
    public static void setGuangxiUnicomAlertState(Context context, long userId, boolean show) {
        context = context.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("preference_app_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // One flag per user, e.g. userId 42 gives key preference_guangxi_unicom_alert_state_42.
        String key = String.format("preference_guangxi_unicom_alert_state_%d", userId);
        editor.putBoolean(key, show);
        editor.commit();
    }

    public static boolean getGuangxiUnicomAlertState(Context context, long userId) {
        context = context.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("preference_app_info",
                Context.MODE_PRIVATE);
        // Defaults to true, so a user with no stored flag is treated as if show were true until it
        // is set to false.
        return prefs
                .getBoolean(String.format("preference_guangxi_unicom_alert_state_%d", userId), true);
    }

    /**
     * Stores each user's preference in its own file, named by buildSexKey.
     */
    public static final class SexPreferences {

        /**
         * -1：没登录 2:没设置
         */
        public int getAroundUserSex(Context context) {
            Account account = SdkCore.getInstance().getCurrentAccount(context);
            if (account == null) {
                return -1;
            }
            // Every user gets a separate file, and each file uses the same key inside it.
            SharedPreferences prefs = AppPreferences.getPrefsInDataDir(context,
                    buildSexKey(account.getUserId()));
            return prefs.getInt("preference_around_user_sex", 2);
        }

        private static String buildSexKey(long userId) {
            // userId 42 gives the file name aroundUserSex_42.
            return String.format("aroundUserSex_%d", userId);
        }

        /**
         * Unlike the getter, this takes the user id as a parameter, so it can write a value for a
         * user who is not the current account.
         */
        public void setAroundUserSex(Context context, long userId, int sex) {
            String key = buildSexKey(userId);
            SharedPreferences prefs = AppPreferences.getPrefsInDataDir(context, key);
            prefs.edit().putInt("preference_around_user_sex", sex).commit();
        }
    }

    /**
     * 和论坛帐号相关的preference
     */
    public static final class ForumPreferences {

        public ForumAccount getForumAccount(Context context) {
            Account account = SdkCore.getInstance().getCurrentAccount(context);
            if (account == null) {
                return null;
            }
            // The file is chosen by the current account's user id, for example forumAccount_42 for
            // user 42.
            SharedPreferences prefs = AppPreferences.getPrefsInDataDir(context,
                    buildForumKey(account.getUserId()));
            Gson gson = new Gson();
            String json = prefs.getString("forumAccount", "");
            // An empty stored string makes Gson return null, so an unsaved forum account comes
            // back as null.
            return gson.fromJson(json, new TypeToken<ForumAccount>() {
            }.getType());
        }

        public void setForumAccount(Context context, ForumAccount forumAccount) {
            Account account = SdkCore.getInstance().getCurrentAccount(context);
            // A null forumAccount is ignored rather than clearing the stored one; use
            // clearForumAccount for that.
            if (account == null || forumAccount == null) {
                return;
            }
            String key = buildForumKey(account.getUserId());
            SharedPreferences prefs = AppPreferences.getPrefsInDataDir(context, key);
            Gson gson = new Gson();
            String json = gson.toJson(forumAccount);
            prefs.edit().putString("forumAccount", json).commit();
        }

        /**
         * Removes only the key; the per-user file itself remains.
         */
        public void clearForumAccount(Context context) {
            Account account = SdkCore.getInstance().getCurrentAccount(context);
            if (account == null) {
                return;
            }
            String key = buildForumKey(account.getUserId());
            SharedPreferences prefs = AppPreferences.getPrefsInDataDir(context, key);
            prefs.edit().remove("forumAccount").commit();
        }

        /**
         * userId 42 gives the file name forumAccount_42, shared by all three forum methods.
         */
        private static String buildForumKey(long userId) {
            return String.format("forumAccount_%d", userId);
        }

    }

    /**
     * 消息相关的preference
     */
    public static final class MessagePreferences {

        /**
         * The state and tip-time methods are synchronized on this helper object, so on one
         * MessagePreferences instance a setter's read and its write are not interleaved with
         * another of these calls.
         */
        public synchronized void setNewMessageState(Context context, boolean state) {
            Account account = SdkCore.getInstance().getCurrentAccount(context);
            if (account == null) {
                return;
            }
            String key = buildMessageKey(account.getUserId());
            SharedPreferences prefs = AppPreferences.getPrefsInDataDir(context, key);
            // Writes only when the value differs. hasNewMessage takes the same lock, which is
            // reentrant, so this does not block.
            if (state != hasNewMessage(context)) {
                prefs.edit().putBoolean("newMessageState", state).commit();
            }
        }

        public synchronized void setSystemNewMessageState(Context context, boolean state) {
            Account account = SdkCore.getInstance().getCurrentAccount(context);
            if (account == null) {
                return;
            }
            String key = buildMessageKey(account.getUserId());
            SharedPreferences prefs = AppPreferences.getPrefsInDataDir(context, key);
            // Same compare-then-write as setNewMessageState, against the systemNewMessageState key
            // in the same file.
            if (state != hasSystemNewMessage(context)) {
                prefs.edit().putBoolean("systemNewMessageState", state).commit();
            }
            // Listeners are notified even when the stored value did not change.
            AccountManager.getInstance().notifyChanged();
        }

        public synchronized boolean hasNewMessage(Context context) {
            Account account = SdkCore.getInstance().getCurrentAccount(context);
            if (account == null) {
                return false;
            }
            String key = buildMessageKey(account.getUserId());
            SharedPreferences prefs = AppPreferences.getPrefsInDataDir(context, key);
            return prefs.getBoolean("newMessageState", false);
        }

        public synchronized boolean hasSystemNewMessage(Context context) {
            Account account = SdkCore.getInstance().getCurrentAccount(context);
            if (account == null) {
                return false;
            }
            String key = buildMessageKey(account.getUserId());
            SharedPreferences prefs = AppPreferences.getPrefsInDataDir(context, key);
            return prefs.getBoolean("systemNewMessageState", false);
        }

        /**
         * Overwrites the stored time unconditionally, unlike the two flag setters.
         */
        public synchronized void setNewMessageTipTime(Context context, long time) {
            Account account = SdkCore.getInstance().getCurrentAccount(context);
            if (account == null) {
                return;
            }
            String key = buildMessageKey(account.getUserId());
            SharedPreferences prefs = AppPreferences.getPrefsInDataDir(context, key);
            prefs.edit().putLong("newMessageTipTime", time).commit();
        }

        public synchronized long getNewMessageTipTime(Context context) {
            Account account = SdkCore.getInstance().getCurrentAccount(context);
            if (account == null) {
                // -1 means no current account. The same -1 is also the default when no time was
                // stored.
                return -1;
            }
            String key = buildMessageKey(account.getUserId());
            SharedPreferences prefs = AppPreferences.getPrefsInDataDir(context, key);
            return prefs.getLong("newMessageTipTime", -1);
        }

        /**
         * userId 42 gives message_42, the file holding both message flags and the tip time.
         */
        private static String buildMessageKey(long userId) {
            return String.format("message_%d", userId);
        }

        /**
         * Not synchronized, unlike the methods above; each user and peer pair has its own file,
         * built by buildNewMarkKey.
         */
        public long getCurrentId(Context context, long toId) {
            Account account = SdkCore.getInstance().getCurrentAccount(context);
            // -1 means no account or a toId of 0. An unset id reads as 0.
            if (account == null || toId == 0) {
                return -1;
            }
            String key = buildNewMarkKey(account.getUserId(), toId);
            SharedPreferences prefs = AppPreferences.getPrefsInDataDir(context, key);
            return prefs.getLong("current_id", 0);
        }

        private static String buildNewMarkKey(long userId, long toId) {
            // userId 42 and toId 7 give the file name preference_message_new_mark_42_7.
            return String.format("preference_message_new_mark_%d_%d", userId, toId);
        }

        public void setCurrentId(Context context, long toId, long currentId) {
            Account account = SdkCore.getInstance().getCurrentAccount(context);
            // Zero ids are never written, so a stored current_id is always nonzero.
            if (account == null || toId == 0 || currentId == 0) {
                return;
            }
            String key = buildNewMarkKey(account.getUserId(), toId);
            SharedPreferences prefs = AppPreferences.getPrefsInDataDir(context, key);
            prefs.edit().putLong("current_id", currentId).commit();
        }

        /**
         * Returns null with no account, or "" when no draft exists for the session.
         */
        public String getDraft(Context context, long sessionId) {
            Account account = SdkCore.getInstance().getCurrentAccount(context);
            if (account == null) {
                return null;
            }
            String key = buildDraftKey(account.getUserId());
            SharedPreferences prefs = AppPreferences.getPrefsInDataDir(context, key);
            // The key is the session id in decimal, matching saveDraft; for user 42 and session
            // 1001 this reads key "1001" from preference_session_draft_42.
            return prefs.getString(Long.toString(sessionId), "");
        }

        public void saveDraft(Context context, long sessionId, String content) {
            Account account = SdkCore.getInstance().getCurrentAccount(context);
            if (account == null) {
                return;
            }
            String key = buildDraftKey(account.getUserId());
            // A null content passed to putString removes the session's entry, after which getDraft
            // returns "".
            SharedPreferences prefs = AppPreferences.getPrefsInDataDir(context, key);
            // Drafts for all of a user's sessions share one file, keyed by the session id in
            // decimal.
            prefs.edit().putString(Long.toString(sessionId), content).commit();
        }

        /** The identifier of this device for the server's status messages. */
        public String getDeviceToken(Context context) { return DeviceUtil.getUniqueId(context); }

        /** The id of the last status message shown by the float view; nothing reads it, so it is not kept. */
        public void saveLastMessageId(Context context, long messageId) {
        }

        /**
         * userId 42 gives preference_session_draft_42, the one draft file for all of that user's
         * sessions.
         */
        private static String buildDraftKey(long userId) {
            return String.format("preference_session_draft_%d", userId);
        }
    }
}

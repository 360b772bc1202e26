/*
 * Keeps each account's chat sessions and messages in two SQLite tables keyed by the owner's user
 * id. Each object is stored as Gson JSON alongside the columns used for filtering and ordering.
 * Saves use CONFLICT_REPLACE, so writing the same key again overwrites the row. Message reads
 * split rows by the sign of the id: positive ids are paged newest-first by id, and negative ids
 * are read in time order as local messages. Clearing a session's flag also resets the account-wide
 * new-message state in AppPreferences once no session of that owner is still flagged. Most public
 * methods are synchronized; clearNewMessageFlag and updateLastMessage take the lock through the
 * block and calls they contain.
 */
package com.evdavan.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdavan.sdk.account.AccountManager;
import com.evdavan.sdk.account.AppPreferences;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sessions and messages of each account (SQLite). Messages with a negative id are local
 * ones not (yet) confirmed by the server.
 */
public final class MessageDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "evdavan_message.db";
    private static final int DB_VERSION = 1;
    /** Messages per page of getMessages. */
    public static final int PAGE_SIZE = 20;

    private static final String T_SESSION = "sessions";
    private static final String T_MESSAGE = "messages";

    private static MessageDatabase instance;

    private final Context context;
    private final Gson gson = new Gson();

    private MessageDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /** One per application. */
    public static synchronized MessageDatabase getInstance(Context context) {
        // A new instance is built when the application context differs from the one the cached
        // instance holds.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new MessageDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Sessions are keyed by (owner, session_id). last_time copies the last message's time, so
        // getSessions can sort without parsing the JSON.
        db.execSQL("CREATE TABLE " + T_SESSION + " (owner INTEGER, session_id INTEGER, last_time INTEGER, "
                + "has_new INTEGER, data TEXT, PRIMARY KEY (owner, session_id))");
        // Messages are keyed by (owner, message_id) rather than by session, so a message id is
        // unique per owner across all sessions.
        db.execSQL("CREATE TABLE " + T_MESSAGE + " (owner INTEGER, session_id INTEGER, message_id INTEGER, "
                + "time INTEGER, data TEXT, PRIMARY KEY (owner, message_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables, losing all stored sessions and messages, then recreates
        // them.
        db.execSQL("DROP TABLE IF EXISTS " + T_SESSION);
        db.execSQL("DROP TABLE IF EXISTS " + T_MESSAGE);
        onCreate(db);
    }

    public synchronized void saveSession(Account account, Session session) {
        // Without an account nothing is stored, and the call returns silently.
        if (account == null) {
            return;
        }
        Message last = session.getLastMessage();
        ContentValues values = new ContentValues();
        values.put("owner", account.getUserId());
        values.put("session_id", session.getSessionId());
        // A session with no last message gets last_time 0 and so sorts after every session whose
        // message time is positive.
        values.put("last_time", last == null ? 0 : last.getTime());
        values.put("has_new", session.isHasNewMessage() ? 1 : 0);
        values.put("data", gson.toJson(session));
        // Replaces any row with the same owner and session id.
        getWritableDatabase().insertWithOnConflict(T_SESSION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The account's sessions, the latest message first. */
    public synchronized List<Session> getSessions(Account account) {
        if (account == null) {
            return new ArrayList<Session>();
        }
        return query(T_SESSION, Session.class, "owner = ?", new String[]{String.valueOf(account.getUserId())},
                "last_time DESC", null);
    }

    /**
     * The session was read: clears its flag, and the account's new-message flag when no other
     * session has new messages.
     */
    public void clearNewMessageFlag(Account account, Session session) {
        if (account == null) {
            return;
        }
        boolean anyNew;
        // The save and the flag count share one locked block, so the count already sees this
        // session cleared. The preference update and notifyChanged run after the lock is released.
        synchronized (this) {
            session.setHasNewMessage(false);
            saveSession(account, session);
            // Counts this owner's sessions that are still flagged. For example, with two flagged
            // sessions, reading one leaves a count of 1 and the account-wide flag stays set.
            Cursor cursor = getReadableDatabase().query(T_SESSION, new String[]{"session_id"},
                    "owner = ? AND has_new = ?", new String[]{String.valueOf(account.getUserId()), "1"},
                    null, null, null);
            try {
                anyNew = cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }
        if (!anyNew) {
            AppPreferences.getInstance().getMessagePrefs().setNewMessageState(context, false);
            AccountManager.getInstance().notifyChanged();
        }
    }

    /** The session now ends with message. */
    public void updateLastMessage(Account account, Session session, Message message) {
        // Changes the caller's session before saving it. Both the object and its row then end with
        // this message, and last_time moves to the message's time.
        session.setLastMessage(message);
        saveSession(account, session);
    }

    public synchronized void saveMessage(Account account, Message message) {
        if (account == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("owner", account.getUserId());
        values.put("session_id", message.getSessionId());
        values.put("message_id", message.getMessageId());
        values.put("time", message.getTime());
        values.put("data", gson.toJson(message));
        // Saving again under the same owner and id replaces the row. A message whose id changes is
        // stored as a new row, and the row under its old id stays until deleteMessage removes it.
        getWritableDatabase().insertWithOnConflict(T_MESSAGE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void saveMessages(Account account, List<Message> messages) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction wraps all inserts. saveMessage reuses the same writable database and
        // re-enters this instance's lock, so the rows commit together or roll back together on an
        // exception.
        db.beginTransaction();
        try {
            for (Message message : messages) {
                saveMessage(account, message);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteMessage(Account account, Message message) {
        if (account == null) {
            return;
        }
        // Matches by owner and id only, so the session is not needed to find the row.
        getWritableDatabase().delete(T_MESSAGE, "owner = ? AND message_id = ?",
                new String[]{String.valueOf(account.getUserId()), String.valueOf(message.getMessageId())});
    }

    /**
     * One page (PAGE_SIZE) of the session's confirmed messages older than beforeId (0: the
     * newest), oldest first. Empty without a session.
     */
    public synchronized List<Message> getMessages(Account account, Session session, long beforeId) {
        if (account == null || session == null) {
            return new ArrayList<Message>();
        }
        // Requiring message_id > 0 keeps local messages out of the pages.
        String selection = "owner = ? AND session_id = ? AND message_id > 0";
        String[] args;
        // A beforeId of 0 or less starts from the newest message. For example, beforeId 120
        // returns up to 20 confirmed messages with ids below 120.
        if (beforeId > 0) {
            selection += " AND message_id < ?";
            args = new String[]{String.valueOf(account.getUserId()), String.valueOf(session.getSessionId()),
                    String.valueOf(beforeId)};
        } else {
            args = new String[]{String.valueOf(account.getUserId()), String.valueOf(session.getSessionId())};
        }
        // The page is chosen by id, not by time. Taking the newest PAGE_SIZE ids in descending
        // order and then reversing them gives oldest-first order, so ids 119 down to 100 come back
        // as 100 up to 119.
        List<Message> messages = query(T_MESSAGE, Message.class, selection, args, "message_id DESC",
                String.valueOf(PAGE_SIZE));
        Collections.reverse(messages);
        return messages;
    }

    /** The session's local messages not confirmed by the server (sending or failed), oldest first. */
    public synchronized List<Message> getLocalMessages(Account account, Session session) {
        // Local rows are ordered by their time column rather than by their negative ids.
        return query(T_MESSAGE, Message.class, "owner = ? AND session_id = ? AND message_id < 0",
                new String[]{String.valueOf(account.getUserId()), String.valueOf(session.getSessionId())},
                "time ASC", null);
    }

    /** Whether the session has confirmed messages stored. */
    public synchronized boolean hasMessages(Account account, Session session) {
        // The limit "1" stops at the first confirmed row, so getCount is 0 or 1.
        Cursor cursor = getReadableDatabase().query(T_MESSAGE, new String[]{"message_id"},
                "owner = ? AND session_id = ? AND message_id > 0",
                new String[]{String.valueOf(account.getUserId()), String.valueOf(session.getSessionId())},
                null, null, null, "1");
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** The rows of table (sessions or messages), read back from their JSON. */
    private <T> List<T> query(String table, Class<T> type, String selection, String[] args, String orderBy,
                              String limit) {
        List<T> rows = new ArrayList<T>();
        // Reads only the JSON column. The typed columns serve just for filtering and ordering.
        Cursor cursor = getReadableDatabase().query(table, new String[]{"data"}, selection, args, null, null,
                orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                // Each row's JSON is turned back into the given type, and rows keep the query's
                // order.
                rows.add(gson.fromJson(cursor.getString(0), type));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}

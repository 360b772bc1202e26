/*
 * Stores every account that logged in on the device in one SQLite table keyed by user id. Each row
 * holds the account as Gson JSON plus its login time and an active flag. saveAccount clears the
 * flag on all rows and then writes one active row inside a single transaction, so it leaves
 * exactly one active account. logout clears the flag for one account, and removeAccount deletes
 * its row. All reads go through query, which orders by login time, newest first, and rebuilds
 * Account objects from JSON. Every public method is synchronized on the shared instance.
 */
package com.evdavan.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdavan.sdk.bean.Account;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that logged in on this device (SQLite). At most one is active: the logged-in
 * account. Logging out keeps the account in the list.
 */
public final class AccountDao {

    private static final String DB_NAME = "evdavan_account.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "accounts";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_DATA = "data";
    private static final String COL_LOGIN_TIME = "login_time";
    private static final String COL_ACTIVE = "active";

    private static AccountDao instance;

    private final Context context;
    private final Helper helper;
    private final Gson gson = new Gson();

    private AccountDao(Context context) {
        this.context = context;
        helper = new Helper(context);
    }

    /** One per application. */
    public static synchronized AccountDao getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new instance is built when the application context differs from the one the cached
        // instance holds.
        if (instance == null || instance.context != app) {
            instance = new AccountDao(app);
        }
        return instance;
    }

    /** All stored accounts, the last logged in first. */
    public synchronized List<Account> getAccounts() {
        return query(null, null, null);
    }

    /** The logged-in account, or null. */
    public synchronized Account getActiveAccount() {
        // The limit "1" together with the query's login_time DESC order returns at most one row,
        // the newest active one.
        List<Account> accounts = query(COL_ACTIVE + " = ?", new String[]{"1"}, "1");
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /** The account that logged in last (logged out or not), or null. */
    public synchronized Account getLastAccount() {
        // The same ordering with no filter, so the newest login_time wins whether or not that
        // account is active.
        List<Account> accounts = query(null, null, "1");
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /** The stored copy of an account, or null. */
    public synchronized Account getAccount(long userId) {
        List<Account> accounts = query(COL_USER_ID + " = ?", new String[]{String.valueOf(userId)}, "1");
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * Stores the account as the logged-in one (now); every other account becomes inactive.
     */
    public synchronized void saveAccount(Account account) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Clearing every flag and inserting the new row share one transaction. If the insert
        // fails, the rollback leaves the previous active row in place.
        db.beginTransaction();
        try {
            ContentValues inactive = new ContentValues();
            inactive.put(COL_ACTIVE, 0);
            db.update(TABLE, inactive, null, null);
            // Sets the time on the caller's object before serializing. This keeps the JSON data
            // and the login_time column in agreement, and the caller sees the new time.
            account.setLastLoginTime(System.currentTimeMillis());
            ContentValues values = new ContentValues();
            values.put(COL_USER_ID, account.getUserId());
            values.put(COL_DATA, gson.toJson(account));
            values.put(COL_LOGIN_TIME, account.getLastLoginTime());
            values.put(COL_ACTIVE, 1);
            // CONFLICT_REPLACE on the user_id primary key overwrites any existing row for this
            // account. Logging in again therefore never adds a duplicate.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores changed data of a stored account (login state unchanged). */
    public synchronized void updateAccount(Account account) {
        ContentValues values = new ContentValues();
        values.put(COL_DATA, gson.toJson(account));
        // Only the JSON changes; login_time and active are left as they were. If no row has this
        // user id, nothing is written and no row is added.
        helper.getWritableDatabase().update(TABLE, values, COL_USER_ID + " = ?",
                new String[]{String.valueOf(account.getUserId())});
    }

    /** The account is no longer the logged-in one. */
    public synchronized void logout(Account account) {
        ContentValues values = new ContentValues();
        values.put(COL_ACTIVE, 0);
        // Only this account's row is cleared, and other rows keep their flags.
        helper.getWritableDatabase().update(TABLE, values, COL_USER_ID + " = ?",
                new String[]{String.valueOf(account.getUserId())});
    }

    public synchronized void removeAccount(Account account) {
        helper.getWritableDatabase().delete(TABLE, COL_USER_ID + " = ?",
                new String[]{String.valueOf(account.getUserId())});
    }

    private List<Account> query(String selection, String[] args, String limit) {
        List<Account> accounts = new ArrayList<Account>();
        // Rows come newest login first. A null limit returns every row.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{COL_DATA}, selection, args,
                null, null, COL_LOGIN_TIME + " DESC", limit);
        try {
            while (cursor.moveToNext()) {
                Account account = gson.fromJson(cursor.getString(0), Account.class);
                // Gson returns null for a null or empty data string, and such rows are skipped.
                if (account != null) {
                    accounts.add(account);
                }
            }
        } finally {
            cursor.close();
        }
        return accounts;
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + COL_USER_ID + " INTEGER PRIMARY KEY, "
                    + COL_DATA + " TEXT, " + COL_LOGIN_TIME + " INTEGER, " + COL_ACTIVE + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table, and every stored account with it, before recreating it.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}

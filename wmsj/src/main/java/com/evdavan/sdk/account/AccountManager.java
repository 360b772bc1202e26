package com.evdavan.sdk.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stored accounts and the current account in step and tells listeners about changes:
 * EventListener (account or message state changed) and AccountDataListener (an account's data
 * was updated). Listeners are called on the main thread.
 */
public final class AccountManager {

    /** Told when the current account or its message state changed. */
    public interface EventListener {
        void onAccountChanged();
    }

    /** Told when an account's data (nick, avatar, bindings, ...) was updated. */
    public interface AccountDataListener {
        void onAccountDataUpdate(Account account);
    }

    private static final AccountManager INSTANCE = new AccountManager();

    /** The EventListeners and AccountDataListeners. */
    private final List<Object> listeners = new ArrayList<Object>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the account as the logged-in one and makes it current. A copy from the server that
     * lacks the token or the login platform keeps the stored ones.
     */
    public static void saveAccount(Context context, Account account) {
        if (account == null) {
            return;
        }
        AccountDao dao = AccountDao.getInstance(context);
        account.keepLoginState(dao.getAccount(account.getUserId()));
        dao.saveAccount(account);
        SdkCore.getInstance().setCurrentAccount(account);
        getInstance().notifyChanged();
    }

    /**
     * Stores changed data of an account (the current one stays current).
     */
    public static void updateAccount(Context context, Account account) {
        if (account == null) {
            return;
        }
        AccountDao.getInstance(context).updateAccount(account);
        Account current = SdkCore.getInstance().getCurrentAccount(context);
        if (current != null && current.getUserId() == account.getUserId()) {
            SdkCore.getInstance().setCurrentAccount(account);
        }
        getInstance().notifyChanged();
    }

    /** Makes the account current (in memory). */
    public void setAccount(Account account) {
        SdkCore.getInstance().setCurrentAccount(account);
    }

    /**
     * Removes an account whose token is no longer valid; it stops being current.
     */
    public void removeAccount(Context context, Account account) {
        if (account == null) {
            return;
        }
        AccountDao.getInstance(context).removeAccount(account);
        Account current = SdkCore.getInstance().getCurrentAccount(context);
        if (current != null && current.getUserId() == account.getUserId()) {
            SdkCore.getInstance().setCurrentAccount(null);
        }
        notifyChanged();
    }

    /** Marks the account as a guest (temporary) account: the guest platform -1. */
    public void markAsGuest(Context context, Account account) {
        if (account == null) {
            return;
        }
        account.setPlatform((short) -1);
        updateAccount(context, account);
    }

    public void addListener(EventListener listener) {
        add(listener);
    }

    public void removeListener(EventListener listener) {
        remove(listener);
    }

    /** Tells the EventListeners (on the main thread). */
    public void notifyChanged() {
        tell(false, null);
    }

    public void registerListener(AccountDataListener listener) {
        add(listener);
    }

    public void unregisterListener(AccountDataListener listener) {
        remove(listener);
    }

    /** Tells the AccountDataListeners (on the main thread). */
    public void notifyAccountDataUpdate(Account account) {
        tell(true, account);
    }

    private void add(Object listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    private void remove(Object listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void tell(final boolean dataUpdate, final Account account) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                List<Object> copy;
                synchronized (listeners) {
                    copy = new ArrayList<Object>(listeners);
                }
                for (Object listener : copy) {
                    if (dataUpdate && listener instanceof AccountDataListener) {
                        ((AccountDataListener) listener).onAccountDataUpdate(account);
                    } else if (!dataUpdate && listener instanceof EventListener) {
                        ((EventListener) listener).onAccountChanged();
                    }
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}

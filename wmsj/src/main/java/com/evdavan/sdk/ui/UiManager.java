package com.evdavan.sdk.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's open activities (every BaseActivity registers itself while it lives), so that a
 * new login flow can close all of them at once.
 */
public final class UiManager {

    private static UiManager instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    private UiManager() {
    }

    public static synchronized UiManager getInstance() {
        if (instance == null) {
            instance = new UiManager();
        }
        return instance;
    }

    /** Called by BaseActivity.onCreate. */
    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Called by BaseActivity.onDestroy. */
    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every tracked activity. The list is copied first because finishing removes entries
     * from it.
     */
    public void finishAll() {
        List<Activity> copy;
        synchronized (this) {
            copy = new ArrayList<Activity>(activities);
            activities.clear();
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}

package com.evdavan.sdk.account;

import android.content.Context;

import java.io.File;

/**
 * Where the SDK keeps its files.
 */
public final class StorageDirs {

    private StorageDirs() {
    }

    /**
     * The SDK's root directory for files (voice, pictures, caches), ending with '/': the app's
     * external files directory when there is one, else its internal files directory.
     */
    public static String getRootPath(Context context) {
        Context app = context.getApplicationContext();
        File base = app.getExternalFilesDir(null);
        if (base == null) {
            base = app.getFilesDir();
        }
        File root = new File(base, "evdavan");
        root.mkdirs();
        return root.getAbsolutePath() + "/";
    }

    /**
     * The directory the SDK's preference files live in: the app's own shared_prefs directory,
     * so files opened through AppPreferences.getPrefsInDataDir and the plain ones are the same.
     */
    public static String getDataDir(Context context) {
        Context app = context.getApplicationContext();
        return new File(app.getFilesDir().getParentFile(), "shared_prefs").getAbsolutePath();
    }
}

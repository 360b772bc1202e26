package com.evdavan.sdk.cache;

import android.content.Context;

import com.evdavan.sdk.account.StorageDirs;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * File caches under the SDK root: one directory per cache type, files addressed by a directory
 * name and a key.
 */
public final class FileCache {

    public enum CacheType {
        TYPE_DEFAULT, TYPE_IMAGE, TYPE_LARGE_IMAGE
    }

    private static FileCache instance;

    private final Context context;
    private final Map<CacheType, Cache> caches = new EnumMap<CacheType, Cache>(CacheType.class);

    private FileCache(Context context) {
        this.context = context;
    }

    public static synchronized FileCache getInstance(Context context) {
        if (instance == null) {
            instance = new FileCache(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public Cache getDefaultCache() {
        return getCache(CacheType.TYPE_DEFAULT);
    }

    public synchronized Cache getCache(CacheType type) {
        Cache cache = caches.get(type);
        if (cache == null) {
            cache = new Cache(new File(StorageDirs.getRootPath(context) + "cache/" + type.name().toLowerCase()));
            caches.put(type, cache);
        }
        return cache;
    }

    /**
     * One cache directory.
     */
    public static final class Cache {
        private final File root;

        Cache(File root) {
            this.root = root;
        }

        /**
         * The path of the file for key in dir (its directory is created; the file may not exist).
         */
        public String getFilePath(String dir, String key) {
            File folder = new File(root, dir);
            folder.mkdirs();
            return new File(folder, key).getAbsolutePath();
        }
    }
}

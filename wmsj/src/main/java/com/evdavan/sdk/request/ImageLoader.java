package com.evdavan.sdk.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.cache.FileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures (server URLs or local paths) into ImageViews off the main thread, with a
 * memory cache and a file cache (FileCache TYPE_IMAGE, "image").
 */
public final class ImageLoader {

    /**
     * Progress of an upload or download in percent, on the main thread.
     */
    public interface TransferProgressListener {
        void onProgress(int progress);
    }

    private static ImageLoader instance;
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final Context context;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /** Drops a picture (by URL or path) from the memory cache. */
    public static void removeFromCache(String key) {
        if (key != null) {
            MEMORY.remove(key);
        }
    }

    /** Same as displayImage(imageView, url, true). */
    public void loadImage(ImageView imageView, String url) {
        displayImage(imageView, url, true);
    }

    /**
     * Shows the picture at url (or a local path) in the view. With allowLoad false only cached
     * pictures are shown (nothing is downloaded).
     */
    public void displayImage(final ImageView imageView, final String url, final boolean allowLoad) {
        if (imageView == null) {
            return;
        }
        imageView.setTag(url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap cached = MEMORY.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, allowLoad);
                if (bitmap == null) {
                    return;
                }
                MEMORY.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Keeps the picture file at cachePath as the cached copy of the message's content (the URL
     * the server gave the sent picture), so it is not downloaded again.
     */
    public void saveImage(String cachePath, Message message) {
        if (cachePath == null || message == null || TextUtils.isEmpty(message.getContent())) {
            return;
        }
        File source = new File(cachePath);
        if (!source.exists()) {
            return;
        }
        try {
            copy(new FileInputStream(source), new FileOutputStream(cacheFile(message.getContent())));
        } catch (IOException e) {
            // The picture is downloaded again when shown.
        }
    }

    private Bitmap load(String url, boolean allowLoad) {
        File local = localFile(url);
        if (local != null) {
            return local.exists() ? BitmapFactory.decodeFile(local.getAbsolutePath()) : null;
        }
        File file = cacheFile(url);
        if (!file.exists()) {
            if (!allowLoad) {
                return null;
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);
                try {
                    copy(conn.getInputStream(), new FileOutputStream(file));
                } finally {
                    conn.disconnect();
                }
            } catch (IOException e) {
                file.delete();
                return null;
            }
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    private static File localFile(String url) {
        if (url.startsWith("file://")) {
            return new File(url.substring("file://".length()));
        }
        return url.startsWith("/") ? new File(url) : null;
    }

    private File cacheFile(String url) {
        return new File(FileCache.getInstance(context).getCache(FileCache.CacheType.TYPE_IMAGE)
                .getFilePath("image", Integer.toHexString(url.hashCode()) + "_" + url.length()));
    }

    /** Copies in to out, then closes both. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}

package com.evdavan.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts. Null or empty text shows nothing. From a thread without a Looper the toast is posted to
 * the main thread.
 */
public final class ToastUtil {

    private static Toast welcomeToast;

    private ToastUtil() {
    }

    public static void show(final Context context, final String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** The welcome after login, at the top of the screen, until dismissToast. */
    public static void showWelcomeToast(Context context, String nick) {
        dismissToast(context);
        welcomeToast = Toast.makeText(context, "欢迎回来，" + (nick != null ? nick : ""), Toast.LENGTH_LONG);
        welcomeToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dip2px(context, 20));
        welcomeToast.show();
    }

    /** Closes the welcome toast, if one is showing. */
    public static void dismissToast(Context context) {
        if (welcomeToast != null) {
            welcomeToast.cancel();
            welcomeToast = null;
        }
    }
}

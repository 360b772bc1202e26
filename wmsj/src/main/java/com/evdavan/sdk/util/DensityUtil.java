package com.evdavan.sdk.util;

import android.content.Context;

/**
 * dp to pixel conversion; dip2px, dipToPx and dpToPx are the same.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /** dp to pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** Same as dip2px. */
    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    /** Same as dip2px. */
    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }
}

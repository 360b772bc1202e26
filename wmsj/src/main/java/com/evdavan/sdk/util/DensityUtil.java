package com.evdavan.sdk.util;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /** dp to pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}

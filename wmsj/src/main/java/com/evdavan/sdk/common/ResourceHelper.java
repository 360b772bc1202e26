/*
 * Looks up app resources by name and type in the caller's own package, and fills a TextView from
 * an Account. Each lookup passes through getResourceId, which resolves the name at runtime instead
 * of through a generated R constant. getColor and getString then load the value for that id.
 */
package com.evdavan.sdk.common;

import android.content.Context;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;

/**
 * 资源文件工具类
 *
 */
public final class ResourceHelper {

    /**
     * A name that does not exist gives id 0, which Resources rejects with NotFoundException.
     */
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getResourceId(context, name, "color"));
    }

    /**
     * The id of the resource with this name and type, e.g. ("LibDialog", "style"). Returns 0 when
     * nothing matches.
     */
    public static int getResourceId(Context context, String name,
                                    String type) {
        return context.getResources().getIdentifier(name, type,
                context.getPackageName());
    }

    /**
     * 绑定AccountView
     */
    public static void bindAccountView(TextView v, Account account) {
        Context c = v.getContext();
        // A null account leaves the view exactly as it was, including its text.
        if (account != null) {
            v.setText(account.getNick());
            // Each platform code from 0 to 3 picks one drawable by resource name and places it on
            // the right side at its intrinsic size. Other codes keep whatever drawables the view
            // already had.
            switch (account.getPlatform()) {
                case 0:
                    v.setCompoundDrawablesWithIntrinsicBounds(null, null, c
                            .getResources().getDrawable(getResourceId(c, "lib_platform_tip_evdavan", "drawable")),
                            null);
                    break;
                case 1:
                    v.setCompoundDrawablesWithIntrinsicBounds(null, null, c
                            .getResources().getDrawable(getResourceId(c, "lib_platform_tip_qq", "drawable")), null);
                    break;
                case 2:
                    v.setCompoundDrawablesWithIntrinsicBounds(null, null, c
                            .getResources().getDrawable(getResourceId(c, "lib_platform_tip_sina", "drawable")),
                            null);
                    break;
                case 3:
                    v.setCompoundDrawablesWithIntrinsicBounds(null, null, c
                            .getResources().getDrawable(getResourceId(c, "lib_platform_tip_pwrd", "drawable")),
                            null);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Same lookup as getColor. A missing string name ends in Resources.NotFoundException.
     */
    public static String getString(Context context, String name) {
        return context.getResources().getString(getResourceId(context, name, "string"));
    }
}

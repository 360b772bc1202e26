package com.evdavan.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.common.ResourceHelper;

/**
 * Dialog helpers.
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    /**
     * A loading dialog (style LibLoadingDialog, layout lib_loading_dialog) showing message. It does
     * not close on Back or an outside touch; a tap on it calls onClick (the callers cancel their
     * request there). Not shown yet.
     */
    public static Dialog createLoadingDialog(Context context, String message, View.OnClickListener onClick) {
        View view = LayoutInflater.from(context)
                .inflate(ResourceHelper.getResourceId(context, "lib_loading_dialog", "layout"), null);
        TextView messageView = (TextView) view.findViewById(ResourceHelper.getResourceId(context, "lib_loading_message", "id"));
        messageView.setText(message);
        if (onClick != null) {
            view.setOnClickListener(onClick);
        }
        Dialog dialog = new Dialog(context, ResourceHelper.getResourceId(context, "LibLoadingDialog", "style"));
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}

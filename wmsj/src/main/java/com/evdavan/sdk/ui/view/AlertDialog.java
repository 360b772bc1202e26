/*
 * Builds a themed Dialog from the lib_alert_dialog layout. The Builder gathers a message plus the
 * text and listener of two buttons. create then inflates the layout, fills it and sets it as the
 * dialog's content. Nothing is applied until create, so setters called afterwards have no effect
 * on a dialog already built.
 */
package com.evdavan.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.common.ResourceHelper;

/**
 * The SDK's message dialog (layout lib_alert_dialog): a message and up to two buttons. Each button
 * closes the dialog and then calls its listener (which may be null). A button without text is
 * hidden. The content is set when the dialog is created, so a caller may replace it with
 * setContentView before showing.
 */
public class AlertDialog extends Dialog {

    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each setter stores its values and returns the same builder so calls can be chained. Calling
     * a setter twice keeps the last values.
     */
    public static class Builder {

        private final Context context;
        private final int themeResId;
        private String message;
        private String positiveText;
        private View.OnClickListener positiveListener;
        private String negativeText;
        private View.OnClickListener negativeListener;

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Builder setAlertMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            // A new dialog is made on each call, so one builder can create several dialogs with
            // the same content.
            final AlertDialog dialog = new AlertDialog(context, themeResId);
            View view = LayoutInflater.from(context)
                    .inflate(ResourceHelper.getResourceId(context, "lib_alert_dialog", "layout"), null);
            TextView messageView = (TextView) view.findViewById(ResourceHelper.getResourceId(context, "lib_alert_message", "id"));
            // A null message leaves the text view empty.
            messageView.setText(message);
            bindButton(dialog, (Button) view.findViewById(ResourceHelper.getResourceId(context, "lib_alert_positive", "id")),
                    positiveText, positiveListener);
            bindButton(dialog, (Button) view.findViewById(ResourceHelper.getResourceId(context, "lib_alert_negative", "id")),
                    negativeText, negativeListener);
            dialog.setContentView(view);
            return dialog;
        }

        /**
         * The dialog is passed in so each button's listener closes the dialog it belongs to.
         */
        private static void bindButton(final Dialog dialog, Button button, String text, final View.OnClickListener listener) {
            // Null or empty text uses GONE rather than INVISIBLE, so the hidden button takes no
            // room and never gets a listener.
            if (TextUtils.isEmpty(text)) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the listener runs, so anything the listener opens comes
                    // after this dialog has started closing.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
    }
}

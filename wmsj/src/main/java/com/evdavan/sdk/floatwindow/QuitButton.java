/*
 * A full-size quit button for the floating window. Its size is converted from dp, and its text and
 * icon are centred on one line.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.account.LoginManager;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.DensityUtil;

/**
 * Full-size quit button laid out like AccountWideButton, with the icon to the left of the text;
 * clicking it logs out and returns to the login screen.
 */
public final class QuitButton extends Button {
    public QuitButton(Context context) {
        super(context);
        setWidth(DensityUtil.dip2px(context, 75));
        setHeight(DensityUtil.dip2px(context, 36));
        setCompoundDrawablesWithIntrinsicBounds(ResourceHelper.getResourceId(context, "lib_floatview_quit_selector", "drawable"), 0, 0, 0);
        setText(ResourceHelper.getString(context, "FloatView_Btn_Quit"));
        setTextSize(10.0f);
        setSingleLine();
        setGravity(Gravity.CENTER);
        setCompoundDrawablePadding(DensityUtil.dip2px(context, 2));
        setTextColor(context.getResources().getColorStateList(ResourceHelper.getResourceId(context, "lib_floatview_textcolor_selector", "color")));
        setBackgroundColor(ResourceHelper.getColor(context, "lib_transparent"));
        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                QuitButton.this.logoutAndQuit();
            }
        });
    }

    /**
     * The order matches CompactQuitButton: log out, show the login screen, then stop FloatService.
     */
    public final void logoutAndQuit() {
        EvdavanPlatform.getInstance().logoutAccount(getContext());
        LoginManager.openLoginScreen(getContext());
        getContext().stopService(new Intent(getContext(), FloatService.class));
    }
}

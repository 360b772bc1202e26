/*
 * A narrow quit button for the floating window, with its icon stacked above the text. Tapping it
 * logs the account out, opens the login screen and stops FloatService.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.account.LoginManager;
import com.evdavan.sdk.common.ResourceHelper;

public final class CompactQuitButton extends Button {
    public CompactQuitButton(Context context) {
        super(context);
        // setWidth takes pixels, so this width is 50 px and is not scaled by screen density.
        setWidth(50);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        setPadding(0, 3, 0, 0);
        setCompoundDrawablesWithIntrinsicBounds(0, ResourceHelper.getResourceId(context, "lib_floatview_quit_selector", "drawable"), 0, 0);
        setText(ResourceHelper.getString(context, "FloatView_Btn_Quit"));
        setTextSize(10.0f);
        setTextColor(context.getResources().getColorStateList(ResourceHelper.getResourceId(context, "lib_floatview_textcolor_selector", "color")));
        setBackgroundColor(ResourceHelper.getColor(context, "lib_transparent"));
        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                CompactQuitButton.this.logoutAndQuit();
            }
        });
    }

    /**
     * The steps run in a fixed order: log out, then open the login screen, then stop FloatService.
     */
    public final void logoutAndQuit() {
        EvdavanPlatform.getInstance().logoutAccount(getContext());
        LoginManager.openLoginScreen(getContext());
        getContext().stopService(new Intent(getContext(), FloatService.class));
    }
}

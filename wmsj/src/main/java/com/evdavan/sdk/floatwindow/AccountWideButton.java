/*
 * A compact, borderless button for the floating window that opens the platform's account home when
 * tapped and then stops FloatService.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.DensityUtil;

public final class AccountWideButton extends Button {
    public AccountWideButton(Context context) {
        super(context);
        // Width and height are given in dp and converted to pixels, so the button keeps the same
        // physical size on any screen density.
        setWidth(DensityUtil.dip2px(context, 75));
        setHeight(DensityUtil.dip2px(context, 36));
        setCompoundDrawablesWithIntrinsicBounds(ResourceHelper.getResourceId(context, "lib_floatview_personage_selector", "drawable"), 0, 0, 0);
        setText(ResourceHelper.getString(context, "FloatView_Btn_Account"));
        setTextSize(10.0f);
        setSingleLine();
        setGravity(Gravity.CENTER);
        setCompoundDrawablePadding(DensityUtil.dip2px(context, 2));
        setTextColor(context.getResources().getColorStateList(ResourceHelper.getResourceId(context, "lib_floatview_textcolor_selector", "color")));
        setBackgroundColor(ResourceHelper.getColor(context, "lib_transparent"));
        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                AccountWideButton.this.openAccountHome();
            }
        });
    }

    /**
     * The account home is opened first and only afterwards is FloatService stopped.
     */
    public final void openAccountHome() {
        EvdavanPlatform.getInstance().startAccountHome(getContext());
        getContext().stopService(new Intent(getContext(), FloatService.class));
    }
}

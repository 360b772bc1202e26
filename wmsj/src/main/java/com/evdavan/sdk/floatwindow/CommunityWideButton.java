/*
 * Builds the wide float-menu button, with its icon to the left of a single-line label. A tap opens
 * the account forum through the platform singleton and then stops FloatService, closing the
 * floating window.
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

public final class CommunityWideButton extends Button {

    public CommunityWideButton(final Context context) {
        super(context);
        // The 75x36 dip size is converted to pixels through DensityUtil, so the button scales with
        // screen density, unlike the narrow button's raw 50 px width.
        setWidth(DensityUtil.dip2px(context, 75));
        setHeight(DensityUtil.dip2px(context, 36));
        // The drawable goes in the left slot, which places the icon beside the text rather than
        // above it.
        setCompoundDrawablesWithIntrinsicBounds(ResourceHelper.getResourceId(context,
                "lib_floatview_community_selector", "drawable"), 0, 0, 0);
        setGravity(Gravity.CENTER);
        setCompoundDrawablePadding(DensityUtil.dip2px(context, 2));
        setText(ResourceHelper.getString(context, "FloatView_Btn_Community"));
        setTextSize(10);
        setSingleLine();
        setTextColor(context.getResources().getColorStateList(
                ResourceHelper.getResourceId(context, "lib_floatview_textcolor_selector", "color")));
        setBackgroundColor(ResourceHelper.getColor(context, "lib_transparent"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityWideButton.this.openForum();
            }
        });
    }

    public void openForum() {
        EvdavanPlatform.getInstance().startAccountForum(getContext());
        getContext().stopService(new Intent(getContext(), FloatService.class));
    }

}

/*
 * Builds a narrow float-menu button with its icon above its label. A tap asks the platform
 * singleton to open the account forum, then stops FloatService so the floating window closes.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.common.ResourceHelper;

public final class CommunityButton extends Button {

    public CommunityButton(final Context context) {
        super(context);
        // The width of 50 is in raw pixels with no dip conversion, and the height fills the parent
        // bar.
        setWidth(50);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        setPadding(0, 3, 0, 0);
        // The drawable goes in the top slot, so the label sits beneath the icon.
        setCompoundDrawablesWithIntrinsicBounds(0, ResourceHelper.getResourceId(context,
                "lib_floatview_community_selector", "drawable"), 0, 0);
        setText(ResourceHelper.getString(context, "FloatView_Btn_Community"));
        setTextSize(10);
        setTextColor(context.getResources().getColorStateList(
                ResourceHelper.getResourceId(context, "lib_floatview_textcolor_selector", "color")));
        setBackgroundColor(ResourceHelper.getColor(context, "lib_transparent"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityButton.this.openForum();
            }
        });
    }

    public void openForum() {
        EvdavanPlatform.getInstance().startAccountForum(getContext());
        getContext().stopService(new Intent(getContext(), FloatService.class));
    }

}

package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.common.ResourceHelper;

/**
 * Account entry: 50 px wide in raw pixels, icon above the text, with a transparent background.
 */
public final class AccountButton extends Button {

	public AccountButton(Context context) {
		super(context);
		
		setWidth(50);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setPadding(0, 3, 0, 0);
		setCompoundDrawablesWithIntrinsicBounds(0, ResourceHelper.getResourceId(context, "lib_floatview_personage_selector", "drawable"), 0, 0);
		setText(ResourceHelper.getString(context, "FloatView_Btn_Account"));
		setTextSize(10);
		setTextColor(context.getResources().getColorStateList(ResourceHelper.getResourceId(context, "lib_floatview_textcolor_selector", "color")));
		setBackgroundColor(ResourceHelper.getColor(context, "lib_transparent"));
		setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountHome();
            }
        });
    }

    /**
     * Opens the account home and then stops FloatService, so the floating window closes while the
     * account pages are open.
     */
    public void openAccountHome() {
        EvdavanPlatform.getInstance().startAccountHome(getContext());
        getContext().stopService(new Intent(getContext(), FloatService.class));
    }
	
}

/*
 * Builds the wide, icon-left game-data button. A tap reads the shared FloatView.URL_CONTENT, opens
 * it in a web view through ActivityContainer, and stops FloatService so the floating window
 * closes.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.ToastUtil;

public final class DataWideButton extends Button {

    public DataWideButton(Context context) {
        super(context);
        // The 75x36 size is in dip converted to pixels, and a compound padding of 2 dip separates
        // the left icon from the single-line label.
        setWidth(DensityUtil.dip2px(context, 75));
        setHeight(DensityUtil.dip2px(context, 36));
        setCompoundDrawablesWithIntrinsicBounds(ResourceHelper.getResourceId(context,
                "lib_floatview_data_selector", "drawable"), 0, 0, 0);
        setText(ResourceHelper.getString(context, "FloatView_Btn_Data"));
        setTextSize(10);
        setSingleLine();
        setGravity(Gravity.CENTER);
        setCompoundDrawablePadding(DensityUtil.dip2px(context, 2));
        setTextColor(context.getResources().getColorStateList(
                ResourceHelper.getResourceId(context, "lib_floatview_textcolor_selector", "color")));
        setBackgroundColor(ResourceHelper.getColor(context, "lib_transparent"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DataWideButton.this.openGameData();
            }
        });
    }

    public void openGameData() {
        // The URL is read at tap time rather than cached, so the value FloatView.URL_CONTENT holds
        // at that moment is used. A null or empty URL only shows an error toast and leaves the
        // service running.
        String url = FloatView.URL_CONTENT;
        if(!TextUtils.isEmpty(url)){
            getContext().startActivity(ActivityContainer.createWebViewIntent(getContext(), url));
            getContext().stopService(new Intent(getContext(), FloatService.class));
        } else {
            ToastUtil.show(getContext(), "游戏资料URL错误：Url = null or \" \"");
        }

    }

}

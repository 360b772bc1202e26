/*
 * Builds a narrow float-menu button that opens the game-data page held in the shared static
 * FloatView.URL_CONTENT in an in-app web view, then stops FloatService. The button hides itself at
 * construction when that URL is empty.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.util.ToastUtil;

public final class DataButton extends Button {

    public DataButton(Context context) {
        super(context);
        setWidth(50);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        setPadding(0, 3, 0, 0);
        setCompoundDrawablesWithIntrinsicBounds(0, ResourceHelper.getResourceId(context,
                "lib_floatview_data_selector", "drawable"), 0, 0);
        setText(ResourceHelper.getString(context, "FloatView_Btn_Data"));
        setTextSize(10);
        setTextColor(context.getResources().getColorStateList(
                ResourceHelper.getResourceId(context, "lib_floatview_textcolor_selector", "color")));
        setBackgroundColor(ResourceHelper.getColor(context, "lib_transparent"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DataButton.this.openGameData();
            }
        });
        // Visibility is decided once, from the URL's value at construction, so a URL set later
        // does not show a button that is already built.
        setVisibility(TextUtils.isEmpty(FloatView.URL_CONTENT) ? View.GONE : View.VISIBLE);
    }

    public void openGameData() {
        String url = FloatView.URL_CONTENT;
        // A null or empty URL skips both the launch and the service stop. The float window stays
        // up and an error toast is shown instead.
        if(!TextUtils.isEmpty(url)){
            getContext().startActivity(ActivityContainer.createWebViewIntent(getContext(), url));
            getContext().stopService(new Intent(getContext(), FloatService.class));
        } else {
            ToastUtil.show(getContext(), "游戏资料URL错误：Url = null or \" \"");
        }

    }

}

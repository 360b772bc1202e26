package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.util.NetworkUtil;

/**
 * Compact message entry: a button 50 px wide with its icon above the text, plus a 4×4 px dot at
 * the top right. The dot is shown or hidden from the message count request.
 */
public final class CompactMessageButton extends FrameLayout {

    private Button messageButton;
    private View newDot;

    public CompactMessageButton(Context context) {
        super(context);
        messageButton = new Button(context);
        // These sizes are raw pixels; MessageButton converts from dp instead.
        messageButton.setWidth(50);
        messageButton.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        messageButton.setPadding(0, 3, 0, 0);
        messageButton.setCompoundDrawablesWithIntrinsicBounds(0, ResourceHelper.getResourceId(context, "lib_floatview_message_selector", "drawable"), 0, 0);
        messageButton.setText(ResourceHelper.getString(context, "FloatView_Btn_Message"));
        messageButton.setTextSize(10);
        messageButton.setTextColor(context.getResources().getColorStateList(ResourceHelper.getResourceId(context, "lib_floatview_textcolor_selector", "color")));
        messageButton.setBackgroundColor(ResourceHelper.getColor(context, "lib_transparent"));
        messageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openHome();
            }
        });
        newDot = new View(context);
        LayoutParams lp = new LayoutParams(4, 4);
        lp.setMargins(0, 4, 11, 0);
        lp.gravity = Gravity.RIGHT;
        newDot.setLayoutParams(lp);
        newDot.setBackgroundResource(ResourceHelper.getResourceId(context, "lib_floatview_message_new", "drawable"));

        // The count is requested only if the network is available at construction. Otherwise the
        // dot keeps its default visibility.
        if (NetworkUtil.getInstance(getContext()).isNetworkAvailable()) {
            new MessageCountTask(getContext()).startTask();
        }
        addView(messageButton);
        addView(newDot);
    }

    public View getNewDot() {
        return newDot;
    }

    /**
     * Opens home and then stops FloatService, so the floating window goes away while home is open.
     */
    public void openHome() {
        getContext().startActivity(ActivityContainer.getHomeIntent(getContext()));
        getContext().stopService(new Intent(getContext(), FloatService.class));
    }

    final class MessageCountTask extends AsyncRequestTask {

        private Context context;

        public MessageCountTask(Context context) {
            super(context, "", false);
            this.context = context;
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return new AccountApi(context).getMessageCount();
        }

        @Override
        protected void onSuccess(ApiResult<?> result) {
            // The data must be a String, or the cast throws. Null or "" hides the dot; any other
            // text, "0" included, shows it.
            String messageCount = (String) result.getData();
            if(TextUtils.isEmpty(messageCount)){
                newDot.setVisibility(GONE);
            }else{
                newDot.setVisibility(VISIBLE);
            }
        }

        @Override
        protected void onFailure(ApiResult<?> result) {
            //do nothing...
        }
    }
}

package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.NetworkUtil;

/**
 * Wider message entry sized in dp: 75×36, with a single-line label and its icon left of the text.
 * The dot is 4×4 raw px with a 12 dp right margin.
 */
public final class MessageButton extends FrameLayout {

	private Button messageButton;
	private View newDot;
	
	public MessageButton(Context context) {
		super(context);
		
		messageButton = new Button(context);
		messageButton.setWidth(DensityUtil.dip2px(context, 75));
		messageButton.setHeight(DensityUtil.dip2px(context, 36));
		messageButton.setCompoundDrawablesWithIntrinsicBounds(ResourceHelper.getResourceId(context, "lib_floatview_message_selector", "drawable"), 0, 0, 0);
		messageButton.setText(ResourceHelper.getString(context, "FloatView_Btn_Message"));
		messageButton.setTextSize(10);
		messageButton.setSingleLine();
		messageButton.setGravity(Gravity.CENTER);
		messageButton.setCompoundDrawablePadding(DensityUtil.dip2px(context, 2));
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
		lp.setMargins(0, 5, DensityUtil.dip2px(context, 12), 0);
		lp.gravity = Gravity.RIGHT;
		newDot.setLayoutParams(lp);
		newDot.setBackgroundResource(ResourceHelper.getResourceId(context, "lib_floatview_message_new", "drawable"));
		
		// The count is requested only when the network is available at construction; otherwise the
		// dot's default visibility stays.
		if ( NetworkUtil.getInstance(getContext()).isNetworkAvailable() ) {
			new MessageCountTask(getContext()).startTask();
		}
		
		addView(messageButton);
		addView(newDot);
	}
	
	public View getNewDot() {
	    return newDot;
	}
	
	/**
	 * Opens home and then stops FloatService, which closes the floating window.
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
		    // The data must be a String. Null or "" hides the dot; any other text, including "0",
		    // shows it.
		    String messageCount = (String) result.getData();
		    if(TextUtils.isEmpty(messageCount)){
		        newDot.setVisibility(GONE);
		    }else{
		        newDot.setVisibility(VISIBLE);
		    }
        }

		/**
		 * Failure keeps the current visibility.
		 */
		@Override
		protected void onFailure(ApiResult<?> result) {
		}
	}
}

/*
 * Lets the user type an email address to bind to the current account. A tap on confirm trims the
 * input and checks it for emptiness, then for email format, with a toast for each failure. Valid
 * input starts a background task only while the network is available. The task asks the server to
 * check the email and, only if that returns code 0, requests a bind code for the current account;
 * success opens BindAuthFragment with the email. mEmail and mEmailFocused carry the typed text and
 * focus across a configuration change.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.InputValidator;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 绑定邮箱
 */
public class BindEmailFragment extends BaseFragment {

	/**
	 * Filled by ViewInjector.inject in onInitView from the id resource named here, so it is null
	 * before the view is built.
	 */
	@ResourceBinding(name = "lib_bind_account", type = "id")
	private EditText mEmailEditText;

	@ResourceBinding(name = "lib_confirm", type = "id")
	private Button mConfirmButton;

	// 保存未输入完成时的数据
	private String mEmail;
	/**
	 * Captured in saveDataBeforeConfigurationChanged and turned back into a focus request in
	 * restoreDataFromLastConfiguration.
	 */
	private boolean mEmailFocused;

	@Override
	protected void onInitTitle( boolean showReturnButton ) {
		// The return button is always requested, whatever value the caller passes in.
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString("BindAuthFragment_1"));
	}

	@Override
	protected View onInitView( View rootView ) {
		View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_bind", "layout"), null);
		// Injection must come before the hint and listener setup below, which touch the injected
		// fields.
		ViewInjector.inject(this, view);

		mEmailEditText.setHint(getResString("lib_input_email"));

		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mEmail is overwritten with the trimmed text on every tap, so the saved-state
				// field also holds the last submitted value.
				mEmail = mEmailEditText.getText().toString().trim();
                boolean isGoNext = false ;     // 是否进入下一步标记
				if (InputValidator.isEmpty( mEmail))	{
					ToastUtil.show(mContext,getResString("BindEmailFragment_1") );
				} else if (!InputValidator.isEmail( mEmail)) {
					ToastUtil.show(mContext,getResString("BindEmailFragment_2") );
				} else {
                    isGoNext = true ;
                }
                // When the network check fails, the tap does nothing more in this method, even for
                // a valid address.
                if (isGoNext && NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
					new SendEmailCodeTask(mContext, mEmail).execute();
				}
			}
		});

        return view;
    }

	/**
	 * 发送绑定邮箱验证码
	 */
	final class SendEmailCodeTask extends AsyncRequestTask {

		private String mEmail;

		public SendEmailCodeTask(Context context, String email) {
            super(context, BindEmailFragment.this.getResString("BindEmailFragment_3"));
            mEmail = email;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			ApiResult<?> ar;
			AccountApi api = new AccountApi(BindEmailFragment.this.mContext);
			// 先校验邮箱，通过后再发送验证码
			ar = api.checkEmail(mEmail);
			// Code 0 means the check passed; any other result is returned as is and the bind code
			// request is not sent.
			if (ar.getCode() == 0) {
				// 检验通过才能执行下步操作
				ar = api.sendBindEmailCode(BindEmailFragment.this.mCorePlatform.getCurrentAccount(BindEmailFragment.this.mContext), mEmail);
			}
			// Returns the result of the last call made: the check result on failure, otherwise the
			// send result.
			return ar;
		}

		@Override
		protected final void onSuccess(ApiResult<?> ar) {
			Bundle bundle = new Bundle();
			// Passes the address this task was built with, not the current field text, under the
			// "account" key.
			bundle.putString("account", mEmail);
			BindEmailFragment.this.switchFragment(BindAuthFragment.class, bundle);		// 跳转到绑定验证码界面
		}

	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();

		// Saves the text untrimmed, or an empty string when the field is empty, so a stale value
		// from an earlier tap is not restored.
		if (!TextUtils.isEmpty(mEmailEditText.getText().toString())) {
			mEmail = mEmailEditText.getText().toString();
		} else {
			mEmail = "";
		}
		mEmailFocused = mEmailEditText.isFocused();
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();

		// An empty saved value leaves the field as it is rather than clearing it.
		if (!TextUtils.isEmpty(mEmail)) {
			mEmailEditText.setText(mEmail);
		}
		if (mEmailFocused) {
			mEmailEditText.requestFocus();
		}
	}

}

/*
 * Shows the entry form for real-name verification, or, when the current account already has an
 * Identification, the stored details and a switch for whether the ID number is checked. onInitData
 * chooses the mode and loads the saved switch state into slipChecked, and onInitView inflates the
 * matching layout. On the form, a valid name and ID are bundled and handed to
 * RealNameConfirmFragment. On the details screen, flipping the switch opens a dialog that asks for
 * the ID number. After verifyIdNumber succeeds, IdentityVerifyCallback sends submitIdentification,
 * and IdentityToggleCallback then flips slipChecked and stores it on the account.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.account.AccountManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.request.NetworkRequest;
import com.evdavan.sdk.request.RequestHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.view.AlertDialog;
import com.evdavan.sdk.ui.view.EditTextWithClearButton;
import com.evdavan.sdk.ui.view.SlipButton;
import com.evdavan.sdk.util.InputValidator;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/** 实名认证界面 */
public class RealNameFragment extends BaseFragment {
	@ResourceBinding(name = "lib_real_name_input_edit_text", type = "id")
	EditTextWithClearButton realNameInput;

	@ResourceBinding(name = "lib_ID_number_input_edit_text", type = "id")
	EditTextWithClearButton idNumberInput;

	/**
	 * Switch on the authenticated layout; whenever a request ends or the dialog is cancelled, its
	 * shown state is reset to slipChecked.
	 */
	@ResourceBinding(name = "lib_real_name_authenticated_slip_button", type = "id")
	SlipButton authenticatedSlipButton;

	@ResourceBinding(name = "lib_real_name_confirmed_text_view", type = "id")
	private TextView realNameText;

	@ResourceBinding(name = "lib_real_gender_confirmed_text_view", type = "id")
	private TextView genderText;

	@ResourceBinding(name = "lib_ID_number_confirmed_text_view", type = "id")
	private TextView idNumberText;

	/**
	 * Switch on the entry layout; its state is passed on as need_check_idNumber.
	 */
	@ResourceBinding(name = "lib_real_name_authenticate_slip_button", type = "id")
	SlipButton authenticateSlipButton;

	@ResourceBinding(name = "lib_real_name_authenticate_confirm_button", type = "id")
	private Button confirmButton;

	/**
	 * Read in onInitData; it is also the object that IdentityToggleCallback updates and saves.
	 */
	Account account;
	/**
	 * The confirmed need-check state: true by default on the entry form, loaded from the
	 * identification otherwise, and changed only after a successful toggle request. While a dialog
	 * or request is pending, the switch may show a different value.
	 */
	boolean slipChecked = true;
	/**
	 * Chooses the layout and the branch taken in onInitView.
	 */
	private boolean authenticated;

	private final class IdentityToggleCallback extends RequestHelper.DefaultCallback {
        private Account account;
        private Context context;

        private IdentityToggleCallback(Context context, Account account) {
            this.account = account;
            this.context = context;
        }

        @Override
        public final void onEnd() {
            super.onEnd();
            // Resets the switch to slipChecked whatever the outcome of the request.
            authenticatedSlipButton.setStatus(slipChecked);
        }

		@Override
		public final void onSuccess(ApiResult result) {
			super.onSuccess(result);
			// Only a successful server call changes the confirmed state, e.g. true becomes false
			// after the check is turned off.
			slipChecked = !slipChecked;
			
            // Without an account or identification, the new state lives only in slipChecked and is
            // not saved.
            if (RealNameFragment.this.account != null && RealNameFragment.this.account.getIdentification() != null) {
                RealNameFragment.this.account.getIdentification().setNeedCheck(slipChecked);
    			AccountManager.saveAccount(mContext, RealNameFragment.this.account);
        		AccountManager.getInstance().setAccount(RealNameFragment.this.account);
            }
		}
	}

	private final class IdentityVerifyCallback extends RequestHelper.DefaultCallback {
		private Context context;
		private String idNumber;

		private IdentityVerifyCallback(Context context, String idNumber) {
			this.context = context;
			this.idNumber = idNumber;
		}

		@Override
		public final void onNetworkError() {
			super.onNetworkError();
			// A network failure leaves slipChecked unchanged, so the switch returns to the
			// confirmed state.
			authenticatedSlipButton.setStatus(slipChecked);
		}

		@Override
		public final void onNoNetwork() {
			super.onNoNetwork();
			authenticatedSlipButton.setStatus(slipChecked);
		}

		@Override
		public final void onSuccess(ApiResult result) {
			super.onSuccess(result);
			ToastUtil.show(context, "验证身份证信息成功");
			// mConfirmDialog is the ID-number dialog built in the switch listener; this callback
			// closes it only after verification succeeds.
			mConfirmDialog.dismiss();
			
	        // Verification and the toggle are two chained requests, and the toggle is sent only
	        // after verification has succeeded.
	        NetworkRequest request = new NetworkRequest.Builder().setLoadingMessage("提交身份证信息...").setCallback(new IdentityToggleCallback(context, account))
	                .setRequest(new RequestHelper.NetworkRequest() {
	                    @Override
	                    public final ApiResult onExecuteEvdavanNetworkInterface() {
	                        AccountApi accountApi = new AccountApi(context);

	                        // The inverse of slipChecked is sent as the new flag, because
	                        // slipChecked keeps the old value until IdentityToggleCallback flips
	                        // it. The real name is reused from the stored identification, so the
	                        // identification must be non-null.
	                        return accountApi.submitIdentification(account, idNumber,
	                                account.getIdentification().getRealName(), !slipChecked);
	                    }
	                }).build();
	        RequestHelper.getInstance().execute(context, request);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The null check covers the case where this view was not bound; otherwise any unconfirmed
		// flip is dropped after the change.
		if (this.authenticatedSlipButton != null) {
			this.authenticatedSlipButton.setStatus(slipChecked);
		}
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		account = mCorePlatform.getCurrentAccount(mContext);
		// account must be non-null here; a stored identification marks verification as already
		// done.
		if (account.getIdentification() != null) {
			authenticated = true;

			slipChecked = account.getIdentification().isNeedCheck();
		} else {
			authenticated = false;
		}
	}

	@Override
	protected void onInitTitle(boolean showReturnButton) {
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString("lib_real_name"));

	}

	@Override
	protected View onInitView(View rootView) {
		// The two layouts carry different views, so the fields bound by inject differ per branch.
		if (authenticated) {
			rootView = mActivity.getLayoutInflater().inflate(
					getResId("lib_fragment_realname_authenticated", "layout"),
					null);
		} else {
			rootView = mActivity.getLayoutInflater().inflate(
					getResId("lib_fragment_realname_authenticate", "layout"),
					null);
		}
		ViewInjector.inject(this, rootView);

		if (authenticated) { // 实名认证完成
			authenticatedSlipButton.setStatus(slipChecked);
			if (account.getIdentification() != null) {
				realNameText.setText("姓名:"
						+ account.getIdentification().getRealName());
				idNumberText.setText("身份证号:"
						+ account.getIdentification().getIdNumber());

				char idNumberChars[] = account.getIdentification()
						.getIdNumber().toCharArray();
				// The character code is used, not the digit. Codes for '0' to
				// '9' run from 48 to 57, so parity still matches: '7' is 55, odd, male. The ID
				// number needs at least 17 characters.
				int sexChar = idNumberChars[16];
				if (sexChar % 2 == 0) { // 通过身份证判断性别，偶数女生，奇数男生
					genderText.setText("性别:女");
				} else {
					genderText.setText("性别:男");
				}

				authenticatedSlipButton
						.setOnChangedListener(new SlipButton.OnChangedListener() {
							public void onChanged(View view, boolean checkState) {
								// Comparing getStatus with slipChecked opens the dialog only when
								// the switch now differs from the confirmed state; a change back
								// to that state does nothing.
								if (slipChecked != authenticatedSlipButton
										.getStatus()) {
									mConfirmDialog = new AlertDialog.Builder(
											getActivity(),
											getResStyleId("LibDialog"))
											.create();
									View dialogView = ((LayoutInflater) getActivity()
											.getSystemService(
													Context.LAYOUT_INFLATER_SERVICE))
											.inflate(
													getResLayoutId("lib_alert_dialog_input_id_number"),
													null);
									mConfirmDialog.setContentView(dialogView);
									// The dialog can only be left through its two buttons, because
									// outside touches are ignored and, once it is shown, the back
									// key is too.
									mConfirmDialog.setCanceledOnTouchOutside(false);

									final EditText text = (EditText) dialogView
											.findViewById(getResId(
													"lib_ID_number_input_edit_text",
													"id"));
									View button = dialogView
											.findViewById(getResId(
													"negativeButton", "id"));
									button.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The keyboard is hidden using the dialog window's
											// token before the dialog closes.
											mInputMethodManager.hideSoftInputFromWindow(
													mConfirmDialog.getWindow()
															.getDecorView()
															.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
											// Cancelling puts the switch back to the confirmed
											// state.
											authenticatedSlipButton
													.setStatus(slipChecked);
											mConfirmDialog.dismiss();
										}

									});
									button = dialogView
											.findViewById(getResId(
													"positiveButton", "id"));
									button.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											final String idNumber = text.getText()
													.toString().trim();
											mInputMethodManager.hideSoftInputFromWindow(
													mConfirmDialog.getWindow()
															.getDecorView()
															.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
											// An empty entry only shows a toast and leaves the
											// dialog open; any other text is sent to
											// verifyIdNumber without further checks here.
											if (InputValidator
													.isEmpty(idNumber)) {
												ToastUtil.show(mContext,
														"请输入身份证号码！");
											} else {
												NetworkRequest request = new NetworkRequest.Builder()
														.setLoadingMessage("正在验证身份证...")
														.setCallback(new IdentityVerifyCallback(
																mContext,
																idNumber))
														.setRequest(new RequestHelper.NetworkRequest() {

															@Override
															public final ApiResult onExecuteEvdavanNetworkInterface() {
																AccountApi accountApi = new AccountApi(
																		mContext);

																return accountApi.verifyIdNumber(
																		account,
																		idNumber);
															}

														}).build();
												RequestHelper
														.getInstance()
														.execute(mContext,
																request);
											}

										}

									});
									mConfirmDialog.show();
									mConfirmDialog.setCancelable(false);
								}
							}
						});
			} else {
				ToastUtil.show(mContext, "实名信息获取失败");
			}
		} else { // 未完成实名认证
			// On the entry form slipChecked keeps its default of true, so the switch starts on.
			authenticateSlipButton.setStatus(slipChecked);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The checks run in order and stop at the first failure: empty name, more than
					// 15 characters, a name that is not Chinese, then a malformed ID number.
					if (realNameInput.getText().length() <= 0) {
						ToastUtil.show(mContext, "请输入姓名！");
					} else if (realNameInput.getText().length() > 15) {
						ToastUtil.show(mContext, "姓名最长支持15位");
					} else if (!InputValidator.isChinese(realNameInput
							.getText().toString())) {
						ToastUtil.show(mContext, "姓名只能使用汉字");
					} else if (!InputValidator.isIdCardNumber(idNumberInput
							.getText().toString())) {
						ToastUtil.show(mContext, "身份证号码格式不正确");
					} else {
						// These keys must match the ones RealNameConfirmFragment reads in
						// onInitData.
						Bundle bundle = new Bundle();
						bundle.putString("realName",
								realNameInput.getText().toString());
						bundle.putString("idNumber",
								idNumberInput.getText().toString());
						// The switch state becomes the need-check flag that the confirm screen
						// submits.
						bundle.putBoolean("need_check_idNumber",
								authenticateSlipButton.getStatus());
						switchFragment(RealNameConfirmFragment.class,	bundle);
					}
				}
			});
		}

		return rootView;
	}

}

/*
 * Displays the name, the ID number and a gender derived from that number, all passed in as
 * arguments by RealNameFragment, and submits them once the user confirms a warning dialog.
 * onInitData reads the arguments and the current account, and onInitView fills the text views and
 * wires the confirm button. The dialog's listener builds a NetworkRequest, run by RequestHelper,
 * that calls AccountApi.submitIdentification. On success, SubmitInfoCallback updates the account's
 * sex, identification and security score, saves the account, sets it on AccountManager and
 * switches to FragmentSetting.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.account.AccountManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.Identification;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.request.NetworkRequest;
import com.evdavan.sdk.request.RequestHelper;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/** 实名信息确认界面 */
public class RealNameConfirmFragment extends BaseFragment {
	@ResourceBinding(name = "lib_real_name_confirm_text_view", type = "id")
	private TextView realNameText;

	@ResourceBinding(name = "lib_real_gender_confirm_text_view", type = "id")
	private TextView genderText;

	@ResourceBinding(name = "lib_ID_number_confirm_text_view", type = "id")
	private TextView idNumberText;

	@ResourceBinding(name = "lib_real_name_information_confirm_button", type = "id")
	private Button confirmButton;
	
	/**
	 * realName, idNumber and needCheckIdNumber come from the "realName", "idNumber" and
	 * "need_check_idNumber" arguments; without arguments they stay null, null and false.
	 */
	String realName;
	String idNumber;
	Account account;
	/**
	 * "true" for male and "false" for female, kept as text; set in onInitView and copied onto the
	 * account after a successful submit.
	 */
	private String gender;
	boolean needCheckIdNumber = false;

	private final class SubmitInfoCallback extends RequestHelper.DefaultCallback {
		private Account account;
		private Context context;

		private SubmitInfoCallback(Context context, Account account) {
			this.account = account;
			this.context = context;
		}

		@Override
		public final void onSuccess(ApiResult result) {
			super.onSuccess(result);
			ToastUtil.show(context, "实名信息提交成功");
			// The result data is cast to Identification, so a data object of any other type would
			// throw ClassCastException here.
			Identification identification = (Identification) result.getData();
			account.setSex(gender);
			account.setIdentification(identification);
			// The score is stored as a string: it is parsed, raised by 30 and written back, e.g.
			// "50" becomes "80"; a non-numeric score throws NumberFormatException.
			account.setSecureScore(""
					+ (Integer.valueOf(account.getSecureScore()).intValue() + 30));
			// The updated account is both persisted through saveAccount and set on the
			// AccountManager instance.
			AccountManager.saveAccount(context, account);
    		AccountManager.getInstance().setAccount(account);
			switchFragment(FragmentSetting.class, null, BaseActivity.MODE_BACK_TO_EXISTING); 
		}
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		// This one account object is sent in the request and then updated by SubmitInfoCallback.
		this.account = mCorePlatform.getCurrentAccount(mContext);
		if(getArguments()!=null){
			realName = getArguments().getString("realName");
			idNumber = getArguments().getString("idNumber");
			needCheckIdNumber = getArguments().getBoolean("need_check_idNumber");
		}
	}

	@Override
	protected void onInitTitle(boolean showReturnButton) {
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString("lib_real_name"));

	}

	@Override
	protected View onInitView(View rootView) {
		rootView = mActivity.getLayoutInflater().inflate(
				getResId("lib_fragment_realname_authenticate_confirm_information", "layout"),
				null);
		ViewInjector.inject(this, rootView);
		
		realNameText.setText("姓名:"
				+ realName);
		idNumberText.setText("身份证号:"
				+ idNumber);

		// Index 16 is the 17th character, so idNumber must be non-null and at least 17 characters
		// long; as in RealNameFragment, the parity of the character code decides the gender.
		char idNumberChars[] = idNumber.toCharArray();
		int sexChar = idNumberChars[16];
		if (sexChar % 2 == 0) { // 通过身份证判断性别，偶数女生，奇数男生
			gender = "false";
			genderText.setText("性别:女");
		} else {
			gender = "true";
			genderText.setText("性别:男");
		}

		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The request is built only inside the listener given to the dialog, so nothing is
				// sent before the warning is acknowledged.
				showConfirmDialog("信息提交后将无法修改，请务必确认您填写的信息完全正确", new View.OnClickListener() {
					public void onClick(View v) {
				        NetworkRequest request = new NetworkRequest.Builder().setLoadingMessage("正在提交身份证信息...")
				                .setCallback(new SubmitInfoCallback(mContext, account))
				                .setRequest(new RequestHelper.NetworkRequest() {
				                    @Override
				                    public final ApiResult onExecuteEvdavanNetworkInterface() {
				                        AccountApi accountApi = new AccountApi(mContext);

				                        // needCheckIdNumber is the slip button state chosen on the
				                        // previous screen.
				                        return accountApi.submitIdentification(account, idNumber, realName, needCheckIdNumber);
				                    }
				                }).build();
				        RequestHelper.getInstance().execute(mContext, request);
					}
				});
			}
		});

		return rootView;
	}

}

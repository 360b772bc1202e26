/*
 * Reads a phone number and checks it locally before sending anything. If it passes, the page asks
 * the server for a bind code in the background and, on success, moves to BindAuthFragment with the
 * number as "account". An empty or malformed number stops with a toast, and no request is sent.
 */
package com.evdavan.sdk.ui.setting;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.InputValidator;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 绑定手机，由设置页或验证身份后打开：发送验证码后进入BindAuthFragment（account为手机号）。
 */
public class BindPhoneFragment extends BaseFragment {

    @ResourceBinding(name = "lib_bind_account", type = "id")
    private EditText mPhoneEditText;

    @ResourceBinding(name = "lib_confirm", type = "id")
    private Button mConfirmButton;

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("BindAuthFragment_2"));
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_bind"), null);
        // Fills the @ResourceBinding fields from the inflated layout; they have no other
        // assignment, so this call must come before their use below.
        ViewInjector.inject(this, view);
        mPhoneEditText.setHint("请输入手机号码");
        mPhoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that surrounding spaces neither fail the format check nor reach the
                // server.
                final String phone = mPhoneEditText.getText().toString().trim();
                if (InputValidator.isEmpty(phone)) {
                    ToastUtil.show(mContext, "请输入手机号码！");
                } else if (!InputValidator.isPhoneNumber(phone)) {
                    ToastUtil.show(mContext, "手机号码格式不正确！");
                } else {
                    new AsyncRequestTask(mContext, getResString("BindEmailFragment_3")) {
                        @Override
                        protected Object doInBackground(Object... params) {
                            // Runs in the task's background step, so the network call stays off
                            // the main thread; the phone used is the value captured at click time.
                            return new AccountApi(mContext).sendBindPhoneCode(mCorePlatform.getCurrentAccount(mContext), phone);
                        }

                        @Override
                        protected void onSuccess(ApiResult<?> result) {
                            Bundle bundle = new Bundle();
                            bundle.putString("account", phone);
                            switchFragment(BindAuthFragment.class, bundle);
                        }
                    }.execute();
                }
            }
        });
        return view;
    }
}

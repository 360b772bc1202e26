/*
 * Checks the entered ID number against the current account on the server and, on success, moves on
 * to the page chosen by the boolean arguments. The view fields are filled by ViewInjector from
 * their ResourceBinding annotations, so they stay null until inject runs in onInitView. The layout
 * is the bind page's, reused here with a new hint.
 */
package com.evdavan.sdk.ui.setting;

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
 * 验证身份，由设置页打开，当实名信息要求修改账号信息前验证身份证时：身份证号码验证通过后，
 * 按参数isToBindEmail / isToBindPhone / isModifyPassword进入绑定邮箱、绑定手机或修改密码。
 */
public class VerifyUserFragment extends BaseFragment {

    /**
     * Reuses the bind layout's account input for the ID number.
     */
    @ResourceBinding(name = "lib_bind_account", type = "id")
    private EditText mIdNumberEditText;

    @ResourceBinding(name = "lib_confirm", type = "id")
    private Button mConfirmButton;

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        // Ignores the passed flag and always shows the return button.
        super.onInitTitle(true);
        mTitleLayout.setTitle("验证身份");
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_bind"), null);
        ViewInjector.inject(this, view);
        mIdNumberEditText.setHint("请输入实名认证的身份证号码");
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so an entry of only spaces becomes an empty string and is rejected by
                // the empty check below.
                final String idNumber = mIdNumberEditText.getText().toString().trim();
                if (InputValidator.isEmpty(idNumber)) {
                    ToastUtil.show(mContext, "请输入身份证号码！");
                    return;
                }
                // The lookup runs in doInBackground with the current account, and the next page is
                // chosen in onSuccess.
                new AsyncRequestTask(mContext, "正在验证身份证...") {
                    @Override
                    protected Object doInBackground(Object... params) {
                        return new AccountApi(mContext).verifyIdNumber(mCorePlatform.getCurrentAccount(mContext), idNumber);
                    }

                    @Override
                    protected void onSuccess(ApiResult<?> result) {
                        // The flags are checked in order, so isToBindEmail wins if both are set.
                        // With neither set, or with the arguments missing these keys (getBoolean
                        // then gives false), the password page opens.
                        if (getArguments().getBoolean("isToBindEmail")) {
                            switchFragment(BindEmailFragment.class, null);
                        } else if (getArguments().getBoolean("isToBindPhone")) {
                            switchFragment(BindPhoneFragment.class, null);
                        } else {
                            switchFragment(ModifyPasswordFragment.class, null);
                        }
                    }
                }.execute();
            }
        });
        return view;
    }
}

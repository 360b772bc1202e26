/*
 * Shows which email or phone is bound. InputValidator.isEmail on the "account" argument picks both
 * the title and the label, and a success line comes first when bindEmailOrPhoneState is true.
 * Confirming switches to FragmentSetting in MODE_BACK_TO_EXISTING.
 */
package com.evdavan.sdk.ui.setting;

import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.InputValidator;

/**
 * 绑定状态：参数account为已绑定的邮箱或手机号，bindEmailOrPhoneState为真时是刚绑定成功。
 * 完成回到设置页。
 */
public class BindStatusFragment extends BaseFragment {

    private String mAccount;

    @Override
    protected void onInitData() {
        mAccount = getArguments().getString("account");
    }

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString(InputValidator.isEmail(mAccount) ? "BindAuthFragment_1" : "BindAuthFragment_2"));
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_text_button"), null);
        ((TextView) view.findViewById(getResId("lib_text", "id"))).setText(
                (getArguments().getBoolean("bindEmailOrPhoneState") ? "绑定成功！\n" : "")
                        + (InputValidator.isEmail(mAccount) ? "已绑定邮箱：" : "已绑定手机：") + mAccount);
        view.findViewById(getResId("lib_confirm", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(FragmentSetting.class, null, BaseActivity.MODE_BACK_TO_EXISTING);
            }
        });
        return view;
    }
}

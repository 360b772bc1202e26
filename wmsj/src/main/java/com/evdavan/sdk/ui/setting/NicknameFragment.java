/*
 * Edits the current account's nickname in one text field, prefilled with the stored nick. A
 * non-blank, trimmed value goes to mCorePlatform.changeNickname. A callback status of 0 shows a
 * toast and closes the page; any other status shows a failure toast and keeps the page open for
 * another try.
 */
package com.evdavan.sdk.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.InputValidator;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 修改昵称，由设置页和个人资料页打开，不带参数：SdkCore.changeNickname，成功后返回。
 */
public class NicknameFragment extends BaseFragment {

    @ResourceBinding(name = "lib_bind_account", type = "id")
    private EditText mNicknameEditText;

    @ResourceBinding(name = "lib_confirm", type = "id")
    private Button mConfirmButton;

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("修改昵称");
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_bind"), null);
        // Fills the annotated fields from the layout the bind pages also use; the hint set next
        // adapts it for a nickname.
        ViewInjector.inject(this, view);
        mNicknameEditText.setHint("请输入昵称");
        Account account = mCorePlatform.getCurrentAccount(mContext);
        // Without a current account, the field starts empty.
        if (account != null) {
            mNicknameEditText.setText(account.getNick());
        }
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = mNicknameEditText.getText().toString().trim();
                // Input of spaces only trims to empty and is rejected here, before any request is
                // sent.
                if (InputValidator.isEmpty(nickname)) {
                    ToastUtil.show(mContext, "请输入昵称！");
                    return;
                }
                mCorePlatform.changeNickname(mContext, nickname, new EvdavanPlatform.OnAccountListener() {
                    @Override
                    public void onCallBack(int status) {
                        if (status == 0) {
                            ToastUtil.show(mContext, "昵称修改成功");
                            goBack();
                        } else {
                            ToastUtil.show(mContext, "昵称修改失败，请稍后再试！");
                        }
                    }
                });
            }
        });
        return view;
    }
}

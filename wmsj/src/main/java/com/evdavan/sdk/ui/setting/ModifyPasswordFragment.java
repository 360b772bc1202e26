/*
 * Reuses SetPasswordFragment's form, checks and success handling, changing only the title, the
 * request and the visibility of the old-password field.
 */
package com.evdavan.sdk.ui.setting;

import android.view.View;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.request.AccountApi;

/**
 * 修改密码，由设置页（或验证身份后）打开：原密码和两次新密码，成功后回到设置页。
 */
public class ModifyPasswordFragment extends SetPasswordFragment {

    @Override
    protected String getTitle() {
        return getResString("SettingFragment_modify_pwd");
    }

    @Override
    protected ApiResult<?> submit(Account account, String oldPassword, String password) {
        return new AccountApi(mContext).modifyPassword(account, oldPassword, password);
    }

    @Override
    protected View onInitView(View rootView) {
        View view = super.onInitView(rootView);
        // Runs after the parent has hidden the field; showing it also makes the parent's click
        // check require a non-empty old password.
        mOldPasswordEditText.setVisibility(View.VISIBLE);
        return view;
    }
}

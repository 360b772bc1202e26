/*
 * Registers a new account or upgrades the current guest account, depending on the fragment type
 * read once in onInitData. The title and the submit request both follow that flag: an upgrade
 * passes the current account to the register call, and a plain registration passes null. On
 * success the returned account is saved and the activity finishes. Only a plain registration then
 * goes on to the activation step.
 */
package com.evdavan.sdk.ui.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evdavan.sdk.account.AccountManager;
import com.evdavan.sdk.account.LoginManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 注册页，由ActivityRegister打开。Arguments: int "extra_fragment_type" (0 register, 2 temporary
 * account upgrade), int "update_temp_account_type" (-1 none). A new account then logs in (activation
 * or main screen); an upgraded guest stays logged in as the registered account.
 */
public class RegisterFragment extends BaseFragment {

    private boolean upgrade;

    @Override
    protected void onInitData() {
        // Missing arguments mean a plain registration. Only type 2 sets upgrade, so type 0 or any
        // other value registers a new account.
        upgrade = getArguments() != null && getArguments().getInt("extra_fragment_type") == 2;
    }

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(upgrade ? "完善账号" : "注册账号");
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_register"), null);
        final EditText accountInput = (EditText) view.findViewById(getResId("lib_register_account", "id"));
        final EditText passwordInput = (EditText) view.findViewById(getResId("lib_register_password", "id"));
        view.findViewById(getResId("lib_register_submit", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = accountInput.getText().toString().trim();
                final String password = passwordInput.getText().toString().trim();
                // Both fields must be non-empty after trimming. For example, a password of only
                // spaces trims to empty and is rejected before any request is made.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
                    ToastUtil.show(mContext, getResString("LocalLoginFragment_2"));
                    return;
                }
                new AsyncRequestTask(mContext, "正在注册...") {
                    @Override
                    protected Object doInBackground(Object... params) {
                        // Read in the background at submit time, so the upgrade applies to
                        // whichever account is current then.
                        Account guest = upgrade ? mCorePlatform.getCurrentAccount(mContext) : null;
                        return new AccountApi(mContext).register(guest, name, password);
                    }

                    @Override
                    protected void onSuccess(ApiResult<?> result) {
                        // The result's data is cast to Account and saved before the activity
                        // finishes and before the activation step is tried.
                        AccountManager.saveAccount(mContext, (Account) result.getData());
                        ToastUtil.show(mContext, "注册成功");
                        mActivity.finish();
                        if (!upgrade) {
                            LoginManager.openActivationIfNeeded(mContext);
                        }
                    }
                }.execute();
            }
        });
        return view;
    }
}

/*
 * Collects a new password twice, checks it and sends it through submit in the background;
 * subclasses change the request and title by overriding submit and getTitle. On success, the
 * current account is marked as having a password, saved and announced through AccountManager, then
 * FragmentSetting is brought back. The old-password field is hidden here, and its visibility alone
 * decides whether it is checked.
 */
package com.evdavan.sdk.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.account.AccountManager;
import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 设置密码（账号还没有密码），由设置页（comeFrom "setting"）或绑定邮箱/手机成功后
 * （comeFrom "binding"）打开；成功后回到设置页。ModifyPasswordFragment另要原密码。
 */
public class SetPasswordFragment extends BaseFragment {

    /**
     * Protected so that a subclass can show it after onInitView; the click check reads its
     * visibility at click time.
     */
    @ResourceBinding(name = "lib_old_password", type = "id")
    protected EditText mOldPasswordEditText;

    @ResourceBinding(name = "lib_new_password", type = "id")
    private EditText mNewPasswordEditText;

    @ResourceBinding(name = "lib_confirm_password", type = "id")
    private EditText mConfirmPasswordEditText;

    @ResourceBinding(name = "lib_confirm", type = "id")
    private Button mConfirmButton;

    protected String getTitle() {
        return getResString("SettingFragment_set_pwd");
    }

    /** Sends the new password; runs off the main thread. */
    protected ApiResult<?> submit(Account account, String oldPassword, String password) {
        // The old password is ignored here; the parameter exists for overrides that need it.
        return new AccountApi(mContext).setPassword(account, password);
    }

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getTitle());
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_password"), null);
        ViewInjector.inject(this, view);
        mOldPasswordEditText.setVisibility(View.GONE);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String oldPassword = mOldPasswordEditText.getText().toString();
                final String password = mNewPasswordEditText.getText().toString();
                // The checks run in order and stop at the first failure. Length counts characters:
                // 5 fails, 6 and 16 pass, 17 fails. The new password is not trimmed, so spaces
                // count.
                if (mOldPasswordEditText.getVisibility() == View.VISIBLE && oldPassword.length() == 0) {
                    ToastUtil.show(mContext, "请输入原密码！");
                } else if (password.length() < 6 || password.length() > 16) {
                    ToastUtil.show(mContext, "密码长度为6-16位！");
                } else if (!password.equals(mConfirmPasswordEditText.getText().toString())) {
                    ToastUtil.show(mContext, "两次输入的密码不一致！");
                } else {
                    new AsyncRequestTask(mContext, "正在提交...") {
                        @Override
                        protected Object doInBackground(Object... params) {
                            // The account is read again inside the background call rather than
                            // captured at click time.
                            return submit(mCorePlatform.getCurrentAccount(mContext), oldPassword, password);
                        }

                        @Override
                        protected void onSuccess(ApiResult<?> result) {
                            Account account = mCorePlatform.getCurrentAccount(mContext);
                            // Updates the locally stored account, so later pages see it as having
                            // a password without asking the server.
                            account.setHasPwd(true);
                            AccountManager.saveAccount(mContext, account);
                            AccountManager.getInstance().notifyAccountDataUpdate(account);
                            // The toast reuses the page title, so the modify page shows its own
                            // title followed by 成功.
                            ToastUtil.show(mContext, getTitle() + "成功");
                            switchFragment(FragmentSetting.class, null, BaseActivity.MODE_BACK_TO_EXISTING);
                        }
                    }.execute();
                }
            }
        });
        return view;
    }
}

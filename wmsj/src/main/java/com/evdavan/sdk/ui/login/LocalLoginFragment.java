/*
 * Handles username and password login. The account field may be prefilled from an "account"
 * argument. The login button checks the input and starts LocalLoginTask, which calls
 * LoginManager.loginByPassword in the background; on success it lets LoginManager open activation
 * if needed. Separate controls open password recovery and registration. Because the land and port
 * layouts differ, the fragment saves field text and focus before a configuration change and
 * restores them afterwards.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.account.LoginManager;
import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.NetworkUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 本地登录fragment。
 */

public class LocalLoginFragment extends BaseFragment {

    @ResourceBinding(type = "id", name = "lib_account")
    EditText accountInput;

    @ResourceBinding(type = "id", name = "lib_password")
    EditText passwordInput;

    @ResourceBinding(type = "id", name = "lib_forget_password")
    private TextView forgetPasswordView;

    @ResourceBinding(type = "id", name = "lib_register")
    private Button registerButton;

    @ResourceBinding(type = "id", name = "lib_login_button")
    private Button loginButton;

    private String savedAccount;
    private String savedPassword;
    private boolean accountFocused;
    private boolean passwordFocused;

    @Override
    protected void onInitData() {
        // Layouts may differ by orientation, so saveDataBeforeConfigurationChanged and
        // restoreDataFromLastConfiguration carry text and focus across the change.
        setIsSameLayoutBetweenLandAndPort(false);
        if (getArguments() != null) {
            savedAccount = getArguments().getString("account");
        }
    }

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        // The argument is ignored and true is always passed, so the return button shows.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("LocalLoginFragment_1"));
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_local_login", "layout"), null);
        ViewInjector.inject(this, view);

        if (!TextUtils.isEmpty(savedAccount)) {
            accountInput.setText(savedAccount);
        }
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ActivityCommonAction.applyFindPwdFragment(mContext);
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Type 0 matches the default ActivityRegister uses when the type extra is absent.
                ActivityRegister.startFragment(mContext, 0);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = accountInput.getText().toString().trim();
                // The password is trimmed too, so leading or trailing spaces are dropped before
                // login.
                String password = passwordInput.getText().toString().trim();
                // 输入特定账号时显示SDK版本
                if ("老虎SDK-Version".equals(account)) {
                    ToastUtil.show(mContext, "老虎SDK-Version:" + getResString("lib_laohusdk_version"));
                } else if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    ToastUtil.show(mContext, getResString("LocalLoginFragment_2"));
                } else {
                    // With no network nothing happens here; this code shows no toast for that
                    // case.
                    if (NetworkUtil.getInstance(mContext).isNetworkAvailable()) {
                        new LocalLoginTask(mContext, account, password).execute();
                    }
                }
            }
        });

        return view;
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        // Text is restored before focus; password focus is applied last, so if both flags were set
        // the password field ends up focused.
        if (!TextUtils.isEmpty(savedAccount)) {
            accountInput.setText(savedAccount);
        }
        if (accountFocused) {
            accountInput.requestFocus();
        }
        if (!TextUtils.isEmpty(savedPassword)) {
            passwordInput.setText(savedPassword);
        }
        if (passwordFocused) {
            passwordInput.requestFocus();
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        // Empty input is stored as "" rather than null, and restore skips empty values, so an
        // empty field stays empty.
        if (!TextUtils.isEmpty(accountInput.getText())) {
            savedAccount = accountInput.getText().toString();
        } else {
            savedAccount = "";
        }
        accountFocused = accountInput.isFocused();

        if (!TextUtils.isEmpty(passwordInput.getText())) {
            savedPassword = passwordInput.getText().toString();
        } else {
            savedPassword = "";
        }
        passwordFocused = passwordInput.isFocused();
    }

    final class LocalLoginTask extends AsyncRequestTask {

        private String username;
        private String password;

        public LocalLoginTask(Context context, String username, String password) {
            super(context, LocalLoginFragment.this.getResString("LocalLoginFragment_3"));
            this.username = username;
            this.password = password;
        }

        @Override
        protected final void onSuccess(ApiResult result) {
            // On success, LoginManager decides whether the activation screen comes next.
            LoginManager.openActivationIfNeeded(mContext);
        }

        @Override
        protected final Object doInBackground(Object... params) {
            return LoginManager.loginByPassword(mContext, username, password);
        }
    }

}

/*
 * Base for login-start screens; it wires a close button and three login buttons. Each login button
 * calls openLogin with a platform code of 2, 1 or 3. openLogin opens ActivityLogin with
 * LocalLoginFragment for code 0 and WebLoginFragment for anything else. Subclasses must call
 * bindClickListeners only after the bound views are set, since it dereferences all four.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.account.LoginManager;
import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.ui.BaseFragment;

/**
 * 启动登录Fragment页
 */

public abstract class ChooseLoginFragment extends BaseFragment {

    @ResourceBinding(type = "id", name = "login_start_close")
    protected ImageView backView;

    @ResourceBinding(type = "id", name = "lib_sina_login")
    protected TextView sinaLoginView;

    @ResourceBinding(type = "id", name = "lib_qq_login")
    protected TextView qqLoginView;

    @ResourceBinding(type = "id", name = "lib_pwrd_login")
    protected TextView pwdLoginView;

    protected final void bindClickListeners() {
        sinaLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                openLogin((short) 2);
            }
        });

        qqLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                openLogin((short) 1);
            }
        });

        pwdLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                openLogin((short) 3);
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Codes 2, 1 and 3 go to the web login, which maps them to its Sina, QQ and web-account URLs
     * respectively.
     */
    protected final void openLogin(short platform) {
        if (platform == 0) {
            ActivityLogin.startFragmentWithPlatform(mContext, LocalLoginFragment.class, platform);
        } else {
            ActivityLogin.startFragmentWithPlatform(mContext, WebLoginFragment.class, platform);
        }
    }

    protected final void clearAccount() {
        // LoginManager opens the activation screen when the account requires it.
        LoginManager.openActivationIfNeeded(mContext);
    }

    /**
     * Casts the host to ActivityStartAccount, so this fragment must be hosted there or the back
     * press throws ClassCastException.
     */
    @Override
    public void onBackPressed() {
        ((ActivityStartAccount) mActivity).finishSelf();
    }
}

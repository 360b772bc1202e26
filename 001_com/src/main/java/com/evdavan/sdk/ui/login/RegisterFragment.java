package com.evdavan.sdk.ui.login;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 注册页，由ActivityRegister打开。Arguments: int "extra_fragment_type" (0 register, 2 temporary
 * account upgrade), int "update_temp_account_type" (-1 none).
 */
public class RegisterFragment extends BaseFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

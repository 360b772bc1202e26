package com.evdavan.sdk.ui.login;

import android.view.View;
import android.widget.FrameLayout;

/**
 * 账户列表页：有本地账户时由ActivityStartAccount打开，不带参数。
 */
public class AccountListFragment extends ChooseLoginFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

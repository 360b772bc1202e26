package com.evdavan.sdk.ui.login;

import android.view.View;
import android.widget.FrameLayout;

/**
 * 快速登录页：没有本地账户时由ActivityStartAccount打开，不带参数。
 */
public class QuickLoginFragment extends ChooseLoginFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

package com.evdavan.sdk.ui.home;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 账户中心，由startAccountHome在登录状态为1时打开。
 */
public class AccountInfoFragment extends BaseFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

package com.evdavan.sdk.ui.home;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 完善账户信息（临时账户），由startAccountHome在登录状态不为1时打开。
 */
public class CompleteAccountInfoFragment extends BaseFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

package com.evdavan.sdk.ui.userinfo;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 设置性别，由悬浮窗消息打开（未设置性别时），不带参数。
 */
public class SetSexFragment extends BaseFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

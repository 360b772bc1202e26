package com.evdavan.sdk.ui.userinfo;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 用户信息，由悬浮窗消息打开（已设置性别时），不带参数。
 */
public class UserInfoFragment extends BaseFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

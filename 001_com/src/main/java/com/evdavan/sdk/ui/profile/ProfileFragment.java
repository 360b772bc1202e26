package com.evdavan.sdk.ui.profile;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 个人资料，由小悬浮窗消息打开（已设置性别时），不带参数。
 */
public class ProfileFragment extends BaseFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

package com.evdavan.sdk.ui.profile;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 编辑个人资料，由小悬浮窗消息打开（未设置性别时），不带参数。
 */
public class ProfileEditFragment extends BaseFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

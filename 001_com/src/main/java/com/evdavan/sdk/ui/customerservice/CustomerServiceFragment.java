package com.evdavan.sdk.ui.customerservice;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 客服页，由悬浮窗消息打开，不带参数。
 */
public class CustomerServiceFragment extends BaseFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

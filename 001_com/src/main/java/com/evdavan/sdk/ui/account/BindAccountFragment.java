package com.evdavan.sdk.ui.account;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 临时账户绑定（升级为正式账户），由悬浮窗消息打开，不带参数。
 */
public class BindAccountFragment extends BaseFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

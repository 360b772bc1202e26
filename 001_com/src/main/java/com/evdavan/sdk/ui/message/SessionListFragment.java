package com.evdavan.sdk.ui.message;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 消息首页：会话列表（ActivityContainer 的首页）。
 */
public class SessionListFragment extends BaseFragment {

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("消息");
    }

    @Override
    protected View onInitView(View view) {
        return new FrameLayout(mContext);
    }
}

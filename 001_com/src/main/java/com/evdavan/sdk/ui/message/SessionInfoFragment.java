package com.evdavan.sdk.ui.message;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 一个会话的资料，参数 "session"（Session）。
 */
public class SessionInfoFragment extends BaseFragment {

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("会话信息");
    }

    @Override
    protected View onInitView(View view) {
        return new FrameLayout(mContext);
    }
}

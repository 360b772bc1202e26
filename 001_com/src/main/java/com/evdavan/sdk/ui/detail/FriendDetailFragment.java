package com.evdavan.sdk.ui.detail;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 一位好友（或搜到的用户）的资料，参数 "friend"（Friend）。
 */
public class FriendDetailFragment extends BaseFragment {

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("好友详情");
    }

    @Override
    protected View onInitView(View view) {
        return new FrameLayout(mContext);
    }
}

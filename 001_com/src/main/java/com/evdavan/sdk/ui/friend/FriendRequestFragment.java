package com.evdavan.sdk.ui.friend;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 收到的好友请求。
 */
public class FriendRequestFragment extends BaseFragment {

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("好友请求");
    }

    @Override
    protected View onInitView(View view) {
        return new FrameLayout(mContext);
    }
}

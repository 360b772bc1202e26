package com.evdavan.sdk.ui.friend;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 好友列表。
 */
public class FriendListFragment extends BaseFragment {

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("好友");
    }

    @Override
    protected View onInitView(View view) {
        return new FrameLayout(mContext);
    }
}

package com.evdavan.sdk.ui.friend;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 邀请搜到的好友来玩游戏，参数 "friendList"（{@code ArrayList<Friend>}）。
 */
public class InviteFriendFragment extends BaseFragment {

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("邀请好友");
    }

    @Override
    protected View onInitView(View view) {
        return new FrameLayout(mContext);
    }
}

package com.evdavan.sdk.ui.game;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 关注的游戏列表。
 */
public class GameAttentionFragment extends BaseFragment {

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("关注的游戏");
    }

    @Override
    protected View onInitView(View view) {
        return new FrameLayout(mContext);
    }
}

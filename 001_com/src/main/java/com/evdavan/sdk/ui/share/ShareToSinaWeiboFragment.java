package com.evdavan.sdk.ui.share;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 分享到新浪微博。Arguments: String "share_content", "share_pic_path".
 */
public class ShareToSinaWeiboFragment extends BaseFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

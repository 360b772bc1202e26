package com.evdavan.sdk.ui.share;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 选择分享平台。Arguments: String "share_title", "share_url", "share_content", "share_pic_url",
 * "share_pic_path".
 */
public class SharePickerFragment extends BaseFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

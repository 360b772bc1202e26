package com.evdavan.sdk.ui.setting;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 分享前绑定微博，由ActivityLogin打开。Arguments: short "extra_bind_type" (0 QQ, 2 Sina),
 * Parcelable "extra_share_info" (Bundle with share_content and share_pic_path).
 */
public class ShareBindFragment extends BaseFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

package com.evdavan.sdk.ui.home;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 论坛页。Argument: String "forum_show_type" ("forum_show_normal" or "forum_show_customer").
 */
public class ForumFragment extends BaseFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

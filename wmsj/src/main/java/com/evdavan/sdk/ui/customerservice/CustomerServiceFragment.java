/*
 * Reuses the forum screen, writing forum_show_type into its arguments before super.onInitData
 * runs.
 */
package com.evdavan.sdk.ui.customerservice;

import com.evdavan.sdk.ui.home.ForumFragment;

/**
 * 客服页，由悬浮窗消息打开，不带参数: the forum's customer page.
 */
public class CustomerServiceFragment extends ForumFragment {

    @Override
    protected void onInitData() {
        getArguments().putString("forum_show_type", "forum_show_customer");
        super.onInitData();
    }
}

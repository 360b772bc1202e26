/*
 * Reuses the settings screen's account binding flow unchanged and gives it its own title.
 */
package com.evdavan.sdk.ui.account;

import com.evdavan.sdk.ui.setting.AccountBindFragment;

/**
 * 游客绑定账号，由悬浮窗消息（类型4，游客）打开；与设置页的账号绑定相同。
 */
public class BindAccountFragment extends AccountBindFragment {

    @Override
    protected String getTitle() {
        return "绑定账号";
    }
}

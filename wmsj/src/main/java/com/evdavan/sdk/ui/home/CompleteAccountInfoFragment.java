/*
 * Reuses AccountBindFragment's binding screen, changing only the title it returns.
 */
package com.evdavan.sdk.ui.home;

import com.evdavan.sdk.ui.setting.AccountBindFragment;

/**
 * 完善账户信息（游客），由startAccountHome在登录状态不为1时打开：把游客账号绑定到QQ、
 * 新浪微博或老虎账号。
 */
public class CompleteAccountInfoFragment extends AccountBindFragment {

    @Override
    protected String getTitle() {
        return "完善账号信息";
    }
}

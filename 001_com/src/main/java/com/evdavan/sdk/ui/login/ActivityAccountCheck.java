package com.evdavan.sdk.ui.login;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * 游客账户检查：AccountManager2.initSession在服务器要求游客注册时打开（ActivityContainer.createIntent
 * 直接启动本Activity）。
 */
public class ActivityAccountCheck extends BaseActivity {

    @Override
    protected void onInitViews() {
    }

}

package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * 通用操作页（找回密码），由LocalLoginFragment的忘记密码打开。
 */
public class ActivityCommonAction extends BaseActivity {

    /** 打开找回密码页 **/
    public static void applyFindPwdFragment(Context context) {
        Intent intent = new Intent(context, ActivityCommonAction.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onInitViews() {
    }

}

/*
 * Shows a guest-account warning dialog as this activity's only content. The positive button starts
 * ActivityRegister's temporary-account intent.
 */
package com.evdavan.sdk.ui.login;

import android.content.DialogInterface;
import android.view.View;

import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.view.AlertDialog;

/**
 * 游客账户检查：LoginManager.initSession在服务器要求游客注册时打开（ActivityContainer.createIntent
 * 直接启动本Activity）。提示游客注册：立即注册打开ActivityRegister的完善账号页，关闭提示即结束本页。
 */
public class ActivityAccountCheck extends BaseActivity {

    @Override
    protected void onInitViews() {
        AlertDialog dialog = new AlertDialog.Builder(this, getResId("LibDialog", "style"))
                .setAlertMessage("您正在使用游客账号，游客账号的游戏数据可能丢失。是否立即注册为正式账号？")
                .setPositiveButton("立即注册", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ActivityRegister.createTempAccountIntent(ActivityAccountCheck.this, 1));
                    }
                })
                .setNegativeButton("以后再说", null)
                .create();
        // Whatever closes the dialog also finishes the activity, since the activity has no other
        // view to show without it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}

/*
 * Hosts password recovery: applyFindPwdFragment starts this activity, which shows FindPwdFragment
 * at once. The fragment makes two independent requests. One asks the server to send a code for the
 * typed account name; the other submits the name, code and new password to reset the password.
 * Each runs in an AsyncRequestTask with its own loading message and shows the server's message on
 * success, and the reset also goes back.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 通用操作页（找回密码），由LocalLoginFragment的忘记密码打开。
 */
public class ActivityCommonAction extends BaseActivity {

    /** 打开找回密码页 **/
    public static void applyFindPwdFragment(Context context) {
        Intent intent = new Intent(context, ActivityCommonAction.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onInitViews() {
        switchFragment(FindPwdFragment.class, null);
    }

    /**
     * 找回密码：服务器把验证码发到账号绑定的邮箱或手机，输入验证码和新密码后重置密码。
     */
    public static class FindPwdFragment extends BaseFragment {

        @Override
        protected void onInitTitle(boolean showReturnButton) {
            super.onInitTitle(true);
            mTitleLayout.setTitle("找回密码");
        }

        @Override
        protected View onInitView(View rootView) {
            View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_find_password"), null);
            final EditText account = (EditText) view.findViewById(getResId("lib_find_account", "id"));
            final EditText code = (EditText) view.findViewById(getResId("lib_find_code", "id"));
            final EditText password = (EditText) view.findViewById(getResId("lib_find_password", "id"));
            view.findViewById(getResId("lib_find_send_code", "id")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time and trimmed, with no local check, so
                    // whatever it holds, empty included, goes to the server, whose answer decides.
                    final String name = account.getText().toString().trim();
                    new AsyncRequestTask(mContext, "正在发送...") {
                        @Override
                        protected Object doInBackground(Object... params) {
                            return new AccountApi(mContext).sendFindPasswordCode(name);
                        }

                        @Override
                        protected void onSuccess(ApiResult<?> result) {
                            ToastUtil.show(mContext, result.getMessage());
                        }
                    }.execute();
                }
            });
            view.findViewById(getResId("lib_find_submit", "id")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String name = account.getText().toString().trim();
                    final String newCode = code.getText().toString().trim();
                    // All three fields are trimmed, so leading or trailing spaces in the new
                    // password are dropped before it is sent.
                    final String newPassword = password.getText().toString().trim();
                    new AsyncRequestTask(mContext, "正在提交...") {
                        @Override
                        protected Object doInBackground(Object... params) {
                            return new AccountApi(mContext).resetPassword(name, newCode, newPassword);
                        }

                        @Override
                        protected void onSuccess(ApiResult<?> result) {
                            ToastUtil.show(mContext, result.getMessage());
                            // Only a successful reset leaves the screen; otherwise the typed
                            // values stay in place for another try.
                            goBack();
                        }
                    }.execute();
                }
            });
            return view;
        }
    }
}

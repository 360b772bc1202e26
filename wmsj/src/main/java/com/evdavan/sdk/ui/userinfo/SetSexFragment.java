/*
 * Sends the chosen sex to the server for the current account. Once that succeeds, it stores the
 * value on the local account, saves it, notifies account listeners and closes. Both buttons share
 * one click handler that differs only in the value sent.
 */
package com.evdavan.sdk.ui.userinfo;

import android.view.View;

import com.evdavan.sdk.account.AccountManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 设置性别（"true"男，"false"女），由悬浮窗消息（类型0，未设性别）或个人资料页打开；
 * 成功后返回。ProfileEditFragment同此页。
 */
public class SetSexFragment extends BaseFragment {

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("设置性别");
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_set_sex"), null);
        // The value is the string "true" or "false", which the profile page compares against.
        setSexOnClick(view.findViewById(getResId("lib_sex_male", "id")), "true");
        setSexOnClick(view.findViewById(getResId("lib_sex_female", "id")), "false");
        return view;
    }

    /**
     * sex is final so the listener and the background task can read it later.
     */
    private void setSexOnClick(View button, final String sex) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncRequestTask(mContext, "正在提交...") {
                    @Override
                    protected Object doInBackground(Object... params) {
                        return new AccountApi(mContext).updateSex(mCorePlatform.getCurrentAccount(mContext), sex);
                    }

                    @Override
                    protected void onSuccess(ApiResult<?> result) {
                        // The account is fetched again here and changed in place.
                        Account account = mCorePlatform.getCurrentAccount(mContext);
                        account.setSex(sex);
                        // Saved and then broadcast, so other views that show the account can pick
                        // up the new sex.
                        AccountManager.saveAccount(mContext, account);
                        AccountManager.getInstance().notifyAccountDataUpdate(account);
                        ToastUtil.show(mContext, "性别设置成功");
                        goBack();
                    }
                }.execute();
            }
        });
    }
}

/*
 * Shows the current account, with a note that differs for guest accounts, and wires three buttons
 * that each start the web login screen for one platform. A bind counts as done when the login
 * activity answers request code 3 with result 2; this shows a toast and closes the page.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.WebLoginFragment;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 账号绑定：当前账号与QQ、新浪微博或老虎账号绑定。每个按钮以绑定方式打开WebLoginFragment
 * （ActivityLogin.startFragmentForResult，请求码3），结果2为绑定成功。
 * 游客的BindAccountFragment和CompleteAccountInfoFragment也是此页。
 */
public class AccountBindFragment extends BaseFragment {

    /**
     * Indexed together with PLATFORMS, so button i opens platform i; both arrays must keep the
     * same length and order.
     */
    private static final String[] BUTTON_IDS = {"lib_bind_qq", "lib_bind_sina", "lib_bind_web"};
    /** Platform of each button: 1 QQ, 2 Sina, 3 web account. */
    private static final short[] PLATFORMS = {1, 2, 3};

    /**
     * Protected so that a subclass can change the title while keeping the rest of the page.
     */
    protected String getTitle() {
        return "账号绑定";
    }

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getTitle());
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_account_bind"), null);
        Account account = mCorePlatform.getCurrentAccount(mContext);
        ResourceHelper.bindAccountView((TextView) view.findViewById(getResId("lib_account_name", "id")), account);
        ((TextView) view.findViewById(getResId("lib_text", "id"))).setText(account != null && account.isTempAccount()
                ? "您当前使用的是游客账号，绑定账号后可保留游戏数据并使用全部功能。"
                : "绑定后可以使用绑定的账号登录。");
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            // Copied into a final local so that each listener keeps its own platform.
            final short platform = PLATFORMS[i];
            view.findViewById(getResId(BUTTON_IDS[i], "id")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLogin.startFragmentForResult(mActivity, WebLoginFragment.class, platform);
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code, such as a cancelled login, leaves the page open
        // without a message.
        if (requestCode == 3 && resultCode == 2) {
            ToastUtil.show(mContext, "绑定成功");
            goBack();
        }
    }
}

/*
 * Opens the traffic packet web page for the logged-in account inside the web page fragment, or
 * leaves at once when no account is logged in.
 */
package com.evdavan.sdk.ui.charge;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 流量包充值页，由ChargeGateway.chargeTrafficPacket打开（ActivityContainer.createIntent直接启动本Activity）：
 * 平台服务器的流量包页面，带当前账号的userId和token，在论坛所用的网页页面（ActivityContainer.WebPageFragment）中显示。
 * 没有登录的账号时提示并关闭。
 */
public class TrafficPacketActivity extends BaseActivity {

    @Override
    protected void onInitViews() {
        Account account = SdkCore.getInstance().getCurrentAccount(this);
        // Without a current account there is no userId or token to put in the page address, so the
        // screen shows a notice and finishes; the return keeps switchFragment from running.
        if (account == null) {
            ToastUtil.show(this, ResourceHelper.getString(this, "lib_no_user_login"));
            finishSelf();
            return;
        }
        mFragmentBundle.putString(ActivityContainer.WebPageFragment.EXTRA_URL, AccountApi.getPlatformUrl(this)
                + "/platform/page/trafficPacket?userId=" + account.getUserId() + "&token=" + account.getToken());
        switchFragment(ActivityContainer.WebPageFragment.class, mFragmentBundle);
    }
}

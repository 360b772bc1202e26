package com.evdavan.sdk.ui.charge;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * 流量包充值页，由ChargeGateway.chargeTrafficPacket打开（ActivityContainer.createIntent直接启动本Activity）。
 */
public class TrafficPacketActivity extends BaseActivity {

    @Override
    protected void onInitViews() {
    }

}

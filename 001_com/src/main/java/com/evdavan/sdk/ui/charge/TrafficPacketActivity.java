package com.evdavan.sdk.ui.charge;

import android.view.View;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * 流量包充值页，由ChargeGateway.chargeTrafficPacket打开（ActivityContainer.createIntent直接启动本Activity）。
 * 显示流量包说明和关闭按钮。
 */
public class TrafficPacketActivity extends BaseActivity {

    @Override
    protected void onInitViews() {
        setContentView(getResId("lib_traffic_packet", "layout"));
        findViewById(getResId("lib_traffic_close", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelf();
            }
        });
    }

}

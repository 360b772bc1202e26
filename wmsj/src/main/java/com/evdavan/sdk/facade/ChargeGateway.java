/*
 * Implements GameCooperate by forwarding each call. Traffic packet charging opens
 * TrafficPacketActivity through an intent built by ActivityContainer. The payment parameters go
 * unchanged to the PayManager instance for the context.
 */
package com.evdavan.sdk.facade;

import android.content.Context;

import com.evdavan.pay.PayManager;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.charge.TrafficPacketActivity;

/**
 * 应用内充值接口
 *
 */
public final class ChargeGateway implements GameCooperate {

    @Override
    public void chargeTrafficPacket(Context context) {
        context.startActivity(ActivityContainer.createIntent(context, TrafficPacketActivity.class));
    }

    @Override
    public void initUnicomPayParams(Context context, String softCode, String keys, String company, String gameName) {
        PayManager.getInstance(context).initUnicomPayParams(softCode, keys, company, gameName);
    }

}

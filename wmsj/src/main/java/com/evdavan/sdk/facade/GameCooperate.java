package com.evdavan.sdk.facade;

import android.content.Context;

/**
 * Carrier billing cooperation: Unicom pay parameters and traffic-packet purchase.
 */
public interface GameCooperate {

    void initUnicomPayParams(Context context, String softCode, String keys, String company, String gameName);

    void chargeTrafficPacket(Context context);
}

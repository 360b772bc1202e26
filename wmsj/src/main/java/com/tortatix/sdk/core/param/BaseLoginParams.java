package com.tortatix.sdk.core.param;

import java.util.HashMap;

/**
 * What a channel sends to the core server's login: the platform uid and token, plus the fields a
 * channel adds in addExtraParams.
 */
public class BaseLoginParams {
    protected String channelUid;
    protected String channelToken;

    public void setBasicParams(String uid, String token) {
        this.channelUid = uid;
        this.channelToken = token;
    }

    /**
     * Adds the channel's fields to the form sent to the core server and returns the same map.
     */
    public HashMap<String, String> addExtraParams(HashMap<String, String> params) {
        return params;
    }
}

/*
 * Holds a channel id next to the inherited login fields and copies all three into a caller's
 * parameter map.
 */
package tortatix.sdk.common.evdavan.params;

import com.tortatix.sdk.core.param.BaseLoginParams;

import java.util.HashMap;

public class CommonLoginParams extends BaseLoginParams {

    /**
     * Stays -1 until setChannelId is called, so an unset id is sent as "-1".
     */
    private int channelId = -1;
    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * Changes and returns the same map, replacing any existing UID, platToken or channelId
     * entries.
     */
    public HashMap<String, String> addExtraParams(HashMap<String, String> params) {
        params.put("UID", channelUid);
        params.put("platToken", channelToken);
        params.put("channelId", channelId+"");
        return params;
    }
}

/*
 * Request body for forcing one device offline: it takes the context and account from the adapter
 * that built it and calls AccountApi.forceDeviceOffline with the stored device id, handing the
 * ApiResult back to RequestHelper.
 */
package com.evdavan.sdk.ui.setting;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.request.RequestHelper;

final class DeviceOfflineNetworkTask implements RequestHelper.NetworkRequest {
    final DeviceListAdapter adapter;

    final String deviceId;

    DeviceOfflineNetworkTask(DeviceListAdapter adapter, String deviceId) {
        this.adapter = adapter;
        this.deviceId = deviceId;
    }

    @Override
    public ApiResult onExecuteEvdavanNetworkInterface() {
        return new AccountApi(adapter.mContext).forceDeviceOffline(adapter.mAccount, deviceId);
    }
}

/*
 * Shows the device list passed in as "onLineDevice" through a DeviceListAdapter given the current
 * account. The list is not fetched here, so the page shows only what its opener sent.
 */
package com.evdavan.sdk.ui.setting;

import android.view.View;
import android.widget.ListView;

import com.evdavan.sdk.bean.OnLineDevices;
import com.evdavan.sdk.ui.BaseFragment;

/**
 * 登录设备管理：设置页传来的设备列表（参数onLineDevice），第一项为本机，其余可强制下线
 * （DeviceListAdapter）。
 */
public class LoginDeviceFragment extends BaseFragment {

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("登录设备管理");
    }

    @Override
    protected View onInitView(View rootView) {
        ListView listView = (ListView) mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_list"), null);
        listView.setAdapter(new DeviceListAdapter(mContext, mCorePlatform.getCurrentAccount(mContext),
                getArguments().<OnLineDevices>getParcelableArrayList("onLineDevice")));
        return listView;
    }
}

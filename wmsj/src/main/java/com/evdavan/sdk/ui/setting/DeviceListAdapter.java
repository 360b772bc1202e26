/*
 * Adapter that draws one row per online device of an account and lets the user force a device
 * offline. Each row gets its icon and label from the device type, where 2 means Android and 1
 * means iOS. Row 0 is treated as the current device and shows neither the offline button nor the
 * status text. Any other row's button builds a request from DeviceOfflineNetworkTask and
 * OfflineCallback and runs it through RequestHelper; on success that row's button is hidden and an
 * offline label is shown. Row views are reused through a DeviceViewHolder kept as the view tag.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.OnLineDevices;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.request.NetworkRequest;
import com.evdavan.sdk.request.RequestHelper;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

public final class DeviceListAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference; null gives zero rows through getCount.
     */
    private List<OnLineDevices> mDevices = null;
    /**
     * Package-private together with mAccount because DeviceOfflineNetworkTask reads both fields
     * when it sends the request.
     */
    Context mContext = null;
    Account mAccount = null;

    public DeviceListAdapter(Context context, Account account, List<OnLineDevices> deviceList) {
        this.mContext = context;
        this.mAccount = account;
        this.mDevices = deviceList;
    }

    @Override
    public final int getCount() {
        // A null list reports zero rows, so getView is not asked for a position.
        return (mDevices == null) ? 0 : mDevices.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // Indexes the list directly, so position must be below mDevices.size().
        final OnLineDevices device = mDevices.get(position);
        DeviceViewHolder holder = null;

        // A new row is inflated and injected once, and its holder is stored as the tag so a reused
        // view skips inflation and lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResourceHelper.getResourceId(mContext,
                    "lib_item_login_device_list", "layout"), null);
            holder = new DeviceViewHolder();
            ViewInjector.inject(holder, convertView);// 注入控件
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }

        // 图标
        if (device.getDeviceType() == 2) {
            // Types other than 1 and 2 leave the icon and description as a reused view last had
            // them.
            holder.mIcon.setBackgroundResource(ResourceHelper.getResourceId(mContext,
                    "lib_manage_login_device_android", "drawable"));
        } else if (device.getDeviceType() == 1) {
            holder.mIcon.setBackgroundResource(ResourceHelper.getResourceId(mContext,
                    "lib_manage_login_device_ios", "drawable"));
        }

        // 第一项为本机，不能进行下线操作
        if (position > 0) {
            // A recycled row may come from row 0 or an offline row.
            holder.mOfflineStatus.setVisibility(View.INVISIBLE);
            // Rows above 0 always show the button, even if this view earlier showed an offline
            // status for another device.
            holder.mOfflineButton.setVisibility(View.VISIBLE);

            // 设备描述
            if (device.getDeviceType() == 2) {
                holder.mDescription.setText("Android设备  " + device.getDeviceName());
            } else if (device.getDeviceType() == 1) {
                holder.mDescription.setText("IOS设备  " + device.getDeviceName());
            }

            // A final copy so the anonymous listener can reach this row's button and status views.
            final DeviceViewHolder finalHolder = holder;
            // The listener is replaced on every bind, so a reused view sends the device id of the
            // row it now shows.
            holder.mOfflineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new request and callback are built on each tap; the callback is tied to
                    // this row's button and status views, not to the position.
                    NetworkRequest request = new NetworkRequest.Builder().setLoadingMessage("正在下线该设备，请稍候...").setCallback(new OfflineCallback(mContext, finalHolder.mOfflineButton, finalHolder.mOfflineStatus)).setRequest(new DeviceOfflineNetworkTask(DeviceListAdapter.this, device.getDeviceId())).build();
                    RequestHelper.getInstance().execute(mContext, request);
                }
            });

        } else {

            // 设备描述
            if (device.getDeviceType() == 2) {
                // Row 0 appends the "本机" marker to mark the current device.
                holder.mDescription.setText("Android设备  " + device.getDeviceName() + " (本机)");
            } else if (device.getDeviceType() == 1) {
                holder.mDescription.setText("IOS设备  " + device.getDeviceName() + " (本机)");
            }

            // Both are hidden so a reused view that came from another row shows no button or
            // offline label here.
            holder.mOfflineStatus.setVisibility(View.INVISIBLE);
            holder.mOfflineButton.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Fields are filled by ViewInjector from the id names in their ResourceBinding annotations.
     */
    private final class DeviceViewHolder {
        @ResourceBinding(name = "lib_login_device_image_view", type = "id")
        private ImageView mIcon;

        @ResourceBinding(name = "lib_login_device_description_text_view", type = "id")
        private TextView mDescription;

        @ResourceBinding(name = "lib_device_off_line_text_view", type = "id")
        private TextView mOfflineStatus;

        @ResourceBinding(name = "lib_force_device_to_off_line", type = "id")
        private Button mOfflineButton;
    }

    /**
     * Only onSuccess is overridden; other outcomes are left to RequestHelper.DefaultCallback.
     */
    private final class OfflineCallback extends RequestHelper.DefaultCallback {
        /**
         * Shadows the adapter's mContext with the context passed in when the callback is built.
         */
        private Context mContext = null;
        private Button mOfflineButton = null;
        private TextView mStatusView = null;

        private OfflineCallback(Context context, final Button button, final TextView status) {
            super();
            this.mContext = context;
            this.mStatusView = status;
            this.mOfflineButton = button;
        }

        @Override
        public final void onSuccess(ApiResult ar) {
            // The base handling runs before the row is updated.
            super.onSuccess(ar);
            ToastUtil.show(mContext, "成功下线该设备！");
            mStatusView.setVisibility(View.VISIBLE);// 设置显示表示已下线
            // This state lives only in the views; the next getView for a row above 0 shows the
            // button again and hides the status.
            mOfflineButton.setVisibility(View.INVISIBLE);
            mStatusView.setText("已下线");
        }
    }

}

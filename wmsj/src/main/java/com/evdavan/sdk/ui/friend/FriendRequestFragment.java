/*
 * Loads the current account's pending friend requests and shows each as a row with accept and
 * refuse buttons. A button sends the reply on a background task. When the reply succeeds, that
 * Friend is dropped from requests and the list is refreshed, so the adapter always draws from the
 * requests list. The whole screen is a single ListView inflated from lib_fragment_list.
 */
package com.evdavan.sdk.ui.friend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ToastUtil;

import java.util.ArrayList;

/**
 * 收到的好友请求：每行是对方昵称和验证信息，可以同意或拒绝。
 */
public class FriendRequestFragment extends BaseFragment {

    /**
     * Backing data of the adapter; getCount and getView read it directly, so every change must be
     * followed by notifyDataSetChanged.
     */
    private final ArrayList<Friend> requests = new ArrayList<Friend>();
    private BaseAdapter adapter;

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("好友请求");
    }

    @Override
    protected View onInitView(View view) {
        ListView listView = (ListView) mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_list"), null);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return requests.size();
            }

            @Override
            public Object getItem(int position) {
                return requests.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Returns the position as the id, so ids shift when a request above is removed.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Friend friend = requests.get(position);
                // Each call inflates a new row and ignores convertView, so listeners are always
                // bound to the Friend at this position.
                View row = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_item_friend_request"), parent, false);
                ((TextView) row.findViewById(getResId("lib_friend_request_text", "id")))
                        .setText(friend.getNick() + "：" + friend.getRequestMessage());
                // The same Friend goes to both buttons; accept decides which reply is sent and
                // which notice shows.
                bindButton(row, "lib_friend_accept", friend, true);
                bindButton(row, "lib_friend_refuse", friend, false);
                return row;
            }
        };
        listView.setAdapter(adapter);
        return listView;
    }

    private void bindButton(View row, String id, final Friend friend, final boolean accept) {
        row.findViewById(getResId(id, "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncRequestTask(mContext, "正在处理，请稍候...") {
                    @Override
                    protected Object doInBackground(Object... params) {
                        // accept is sent as given: true for the accept button, false for the
                        // refuse button.
                        return new AccountApi(mContext).replyFriendRequest(mCorePlatform.getCurrentAccount(mContext),
                                friend.getUserId(), accept);
                    }

                    @Override
                    protected void onSuccess(ApiResult<?> result) {
                        ToastUtil.show(mContext, accept ? "已添加好友" : "已拒绝");
                        // ArrayList.remove matches by equals; if the list no longer holds an equal
                        // Friend, nothing changes.
                        requests.remove(friend);
                        adapter.notifyDataSetChanged();
                    }
                }.execute();
            }
        });
    }

    @Override
    protected void onInitRequest() {
        new AsyncRequestTask(mContext, "正在获取好友请求...") {
            @Override
            protected Object doInBackground(Object... params) {
                // Runs off the main thread with the account that is current when the task starts.
                return new AccountApi(mContext).getFriendRequests(mCorePlatform.getCurrentAccount(mContext));
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onSuccess(ApiResult<?> result) {
                requests.addAll((ArrayList<Friend>) result.getData());
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
}

/*
 * Lists the current account's friends by nickname and links to the request, search and invite
 * screens. The friends list and the adapter are filled together in onSuccess, in the same order,
 * so a tapped row's position indexes straight into friends. The list is fetched in onInitRequest
 * and fetched again whenever onFragmentResult runs.
 */
package com.evdavan.sdk.ui.friend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.detail.FriendDetailFragment;

import java.util.ArrayList;

/**
 * 好友列表：上面是好友请求、添加好友（手机号/邮箱、昵称）和邀请好友的入口，下面是好友，点开看资料。
 */
public class FriendListFragment extends BaseFragment {

    /**
     * Holds the Friend objects behind the adapter's nickname strings; the two must keep the same
     * length and order.
     */
    private final ArrayList<Friend> friends = new ArrayList<Friend>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("好友");
    }

    @Override
    protected View onInitView(View view) {
        View layout = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_friend_list"), null);
        bindEntry(layout, "lib_friend_requests", FriendRequestFragment.class, null);
        // The entry ids pair with searchArgs: add_by_account sends tag 1, add_by_nick sends tag 2,
        // and invite sends tag 2 with isGameInvite true.
        bindEntry(layout, "lib_friend_add_by_account", SearchFriendFragment.class, searchArgs(1, false));
        bindEntry(layout, "lib_friend_add_by_nick", SearchFriendFragment.class, searchArgs(2, false));
        bindEntry(layout, "lib_friend_invite", SearchFriendFragment.class, searchArgs(2, true));
        ListView listView = (ListView) layout.findViewById(getResId("lib_listview", "id"));
        adapter = new ArrayAdapter<String>(mContext, getResLayoutId("lib_item_text"), new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle args = new Bundle();
                // The position is valid in friends because onSuccess adds exactly one nickname per
                // friend, in the same order.
                args.putParcelable("friend", friends.get(position));
                switchFragment(FriendDetailFragment.class, args);
            }
        });
        return layout;
    }

    private static Bundle searchArgs(int searchTag, boolean invite) {
        Bundle args = new Bundle();
        args.putInt("search_friend_bundle", searchTag);
        args.putBoolean("isGameInvite", invite);
        return args;
    }

    /**
     * Each entry opens its screen with the same Bundle object on every click; the friend requests
     * entry passes null.
     */
    private void bindEntry(View layout, String id, final Class<? extends Fragment> screen, final Bundle args) {
        layout.findViewById(getResId(id, "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(screen, args);
            }
        });
    }

    @Override
    protected void onInitRequest() {
        new AsyncRequestTask(mContext, "正在获取好友列表...") {
            @Override
            protected Object doInBackground(Object... params) {
                // Runs off the main thread and uses whichever account is current at that moment.
                return new AccountApi(mContext).getFriendList(mCorePlatform.getCurrentAccount(mContext));
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onSuccess(ApiResult<?> result) {
                // Clearing both lists before refilling keeps a reload from showing each friend
                // twice.
                friends.clear();
                friends.addAll((ArrayList<Friend>) result.getData());
                adapter.clear();
                for (Friend friend : friends) {
                    adapter.add(friend.getNick());
                }
            }
        }.execute();
    }

    /** Back from a screen it opened (e.g. a request accepted): the list is loaded again. */
    @Override
    protected void onFragmentResult(Bundle result) {
        onInitRequest();
    }
}

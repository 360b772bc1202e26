/*
 * Lists the users handed over in the "friendList" argument by nickname, each with an invite
 * button. Tapping a button sends that user a text message naming this app's label, through
 * AccountApi.sendTextToUser on a background task. When isShowTempAccountCompleteDialog returns
 * true, nothing is sent.
 */
package com.evdavan.sdk.ui.friend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
 * 邀请搜到的好友来玩游戏，参数 "friendList"（{@code ArrayList<Friend>}）：每行一个“邀请”按钮，
 * 邀请以一条消息发给对方。
 */
public class InviteFriendFragment extends BaseFragment {

    private ArrayList<Friend> friends;

    @Override
    protected void onInitData() {
        friends = getArguments().getParcelableArrayList("friendList");
    }

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("邀请好友");
    }

    @Override
    protected View onInitView(View view) {
        ListView listView = (ListView) mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_list"), null);
        // Resource 0 is passed because getView below inflates its own row layout and never uses
        // the adapter's default one.
        listView.setAdapter(new ArrayAdapter<Friend>(mContext, 0, friends) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Declared final so the click listener captures this row's Friend rather than the
                // position.
                final Friend friend = getItem(position);
                View row = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_item_invite_friend"), parent, false);
                ((TextView) row.findViewById(getResId("lib_friend_nick", "id"))).setText(friend.getNick());
                row.findViewById(getResId("lib_friend_invite", "id")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isShowTempAccountCompleteDialog()) {
                            invite(friend);
                        }
                    }
                });
                return row;
            }
        });
        return listView;
    }

    private void invite(final Friend friend) {
        // The message takes the app's display label from the package manager; a label of X gives
        // 我正在玩《X》，快来一起玩吧！
        final String text = "我正在玩《" + mContext.getApplicationInfo().loadLabel(mContext.getPackageManager())
                + "》，快来一起玩吧！";
        new AsyncRequestTask(mContext, "正在发送邀请...") {
            @Override
            protected Object doInBackground(Object... params) {
                // The user id is sent as a String, and the account is read when the task runs.
                return new AccountApi(mContext).sendTextToUser(mCorePlatform.getCurrentAccount(mContext),
                        String.valueOf(friend.getUserId()), text);
            }

            @Override
            protected void onSuccess(ApiResult<?> result) {
                ToastUtil.show(mContext, "邀请已发送");
            }
        }.execute();
    }
}

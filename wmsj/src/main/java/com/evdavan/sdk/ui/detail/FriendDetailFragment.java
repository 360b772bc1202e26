/*
 * Shows one user's profile from the "friend" argument and offers two ways on: a chat screen and a
 * friend request screen. The add button's sent state is applied in onFragmentResult, which
 * onInitView calls once itself with null and which also runs on return from the request screen. A
 * request recorded on the Friend therefore shows as a disabled button.
 */
package com.evdavan.sdk.ui.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.request.ImageLoader;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.friend.SendFriendRequestFragment;
import com.evdavan.sdk.ui.message.MessageDetailFragment;

/**
 * 一位好友（或搜到的用户）的资料，参数 "friend"（Friend）：头像、昵称、ID、性别，可以发消息，
 * 不是好友时可以加为好友。
 */
public class FriendDetailFragment extends BaseFragment {

    private Friend friend;
    private Button addButton;

    @Override
    protected void onInitData() {
        friend = getArguments().getParcelable("friend");
    }

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("好友详情");
    }

    @Override
    protected View onInitView(View view) {
        View layout = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_friend_detail"), null);
        ImageView avatar = (ImageView) layout.findViewById(getResId("lib_friend_avatar", "id"));
        ImageLoader.getInstance(mContext).displayImage(avatar, friend.getAvatar(), true);
        // getSex holds the strings "true" or "false"; anything else, null included, shows as not
        // set. For example, "true" gives 男 and "abc" gives 未设置.
        String sex = "true".equals(friend.getSex()) ? "男" : "false".equals(friend.getSex()) ? "女" : "未设置";
        TextView info = (TextView) layout.findViewById(getResId("lib_friend_info", "id"));
        info.setText(friend.getNick() + "\nID：" + friend.getUserId() + "\n性别：" + sex);

        layout.findViewById(getResId("lib_friend_chat", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("comeFrom", 1);
                // The user id is sent as a String, converted with String.valueOf.
                args.putString("toUserId", String.valueOf(friend.getUserId()));
                args.putString("toUserName", friend.getNick());
                switchFragment(MessageDetailFragment.class, args);
            }
        });
        addButton = (Button) layout.findViewById(getResId("lib_friend_add", "id"));
        // Existing friends get no add button at all; others see it enabled until a request is
        // recorded on the Friend.
        addButton.setVisibility(friend.isFriend() ? View.GONE : View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putParcelable("friend", friend);
                switchFragment(SendFriendRequestFragment.class, args);
            }
        });
        // Called with null so the sent-request state is applied on first display; the method
        // ignores its argument.
        onFragmentResult(null);
        return layout;
    }

    /** Back from the request screen: a sent request disables the button. */
    @Override
    protected void onFragmentResult(Bundle result) {
        // This only disables the button; a friend without a sent request keeps the button as
        // onInitView left it.
        if (friend.isRequestSent()) {
            addButton.setText("已发送好友请求");
            addButton.setEnabled(false);
        }
    }
}

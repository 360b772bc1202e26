/*
 * Composes a friend request with a check message and sends it to the server. onInitData takes the
 * target either as a Friend object or as a bare user id plus a source. When a Friend is present,
 * it wins over the separate values. The confirm button trims the message and rejects it when
 * empty; otherwise it runs SendRequestTask. On success the task marks the Friend as requested and
 * returns to the previous screen with sendResultTag set to 1.
 */
package com.evdavan.sdk.ui.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.InputValidator;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 发好友申请的页面
 */
public class SendFriendRequestFragment extends BaseFragment {
    @ResourceBinding(name = "cancel", type = "id")
    private Button cancelButton;
    @ResourceBinding(name = "confirm", type = "id")
    private Button confirmButton;
    @ResourceBinding(name = "lib_check_msg", type = "id")
    EditText messageInput;

    long targetUserId;
    Friend friend;
    /**
     * 来源
     */
    int friendSource = -1;
    /**
     * 是否设置背景透明
     */
    private boolean activityTransparent;

    @Override
    protected void onInitData() {
        Bundle bundle = getArguments();
        // Without arguments every field keeps its default: id 0, source -1, no Friend and no
        // transparent background.
        if (bundle != null) {
            targetUserId = bundle.getLong("targetUserId");
            if (bundle.containsKey("friendSource")) {
                friendSource = bundle.getInt("friendSource");
            }
            friend = bundle.getParcelable("friend");
            activityTransparent = bundle.getBoolean("isSettingActivityTransparent");
        }
    }

    @Override
    protected View onInitView(View fragmentView) {
        // Applied before the layout is inflated, using the flag read in onInitData.
        setBackgroundTransparent(activityTransparent);

        fragmentView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_send_friend_request"), null);

        ViewInjector.inject(this, fragmentView);
        // Places the cursor after any text already in the message box.
        messageInput.setSelection(messageInput.getText().length());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageInput.getText().toString().trim();
                if (InputValidator.isEmpty(message)) {
                    ToastUtil.show(mContext, "好友请求验证信息不能为空！");
                } else {
                    // The Friend's own id and source are used when it exists; targetUserId and
                    // friendSource matter only when no Friend was given.
                    if (friend != null) {
                        new SendRequestTask(mCorePlatform.getCurrentAccount(mContext), friend.getUserId(), message, friend.getSource()).execute();
                    } else {
                        new SendRequestTask(mCorePlatform.getCurrentAccount(mContext), targetUserId, message, friendSource).execute();
                    }
                }
            }
        });
        return fragmentView;
    }

    /**
     * 添加请求的task
     */
    final class SendRequestTask extends AsyncRequestTask {
        private long targetUserId;
        private String message;
        private Account account;
        private int source;

        private SendRequestTask(Account account, long targetUserId, String message, int source) {
            // The superclass receives the prompt shown while the request is in progress.
            super(mContext, "正在发送请求，请稍候...");
            this.account = account;
            this.targetUserId = targetUserId;
            this.message = message;
            this.source = source;
        }

        @Override
        protected Object doInBackground(Object... params) {
            AccountApi accountAPI = new AccountApi(mContext);
            return accountAPI.sendFriendRequest(account, targetUserId, message, source);
        }

        @Override
        protected final void onSuccess(ApiResult<?> result) {
            ToastUtil.show(mContext, "发送好友请求成功！");
            Bundle resultBundle = new Bundle();
            resultBundle.putInt("sendResultTag", 1);
            // Flags the held Friend as already requested. When only a bare user id was given,
            // there is nothing to flag.
            if (friend != null)
                friend.setRequestSent(true);
            goBack(resultBundle);
        }
    }
}

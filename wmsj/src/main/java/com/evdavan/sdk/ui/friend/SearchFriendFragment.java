/*
 * Lets the user look up another user either by nickname or by phone number or email, then acts on
 * the match. onInitData reads the search mode and an invite flag from the fragment arguments, and
 * onInitView and validateInput both branch on that mode. The search button starts SearchTask with
 * the trimmed input and a type from getSearchType. When the server returns friends, invite mode
 * hands the whole list to InviteFriendFragment, while normal mode opens the detail screen for the
 * first friend. An empty or missing list shows a reusable not-found dialog.
 */
package com.evdavan.sdk.ui.friend;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.AsyncRequestTask;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.detail.FriendDetailFragment;
import com.evdavan.sdk.ui.view.ViewInputEditText;
import com.evdavan.sdk.util.InputValidator;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;

/**
 * 搜索好友Fragment
 */
public class SearchFriendFragment extends BaseFragment {
    @ResourceBinding(name = "lib_search_button", type = "id")
    private Button searchButton;
    /**
     * 手机号邮箱输入框
     */
    @ResourceBinding(name = "input_phone_or_email", type = "id")
    ViewInputEditText inputPhoneOrEmail;
    /**
     * 搜索块点击标志
     */
    int searchTag = -1;
    /**
     * 邀请好友
     */
    private Boolean gameInvite;

    @Override
    protected void onInitData() {
        super.onInitData();
        // A missing "search_friend_bundle" key leaves searchTag at -1, which onInitView later
        // rejects. A missing "isGameInvite" key means normal add-friend mode.
        Bundle bundle = getArguments();
        searchTag = bundle.getInt("search_friend_bundle", -1);
        gameInvite = getArguments().getBoolean("isGameInvite", false);
    }

    @Override
    protected void onInitTitle(boolean isLeftShowing) {
        // The left button is always shown, whatever the caller passes; gameInvite then picks
        // between the invite and add-friend titles.
        super.onInitTitle(true);
        if(gameInvite) {
            mTitleLayout.setTitle(getResString("lib_invite_friend"));
        }else{
            mTitleLayout.setTitle(getResString("lib_addfriend"));
        }
    }

    @Override
    protected View onInitView(View fragmentView) {
        fragmentView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_search_friend_from_evdavan"), null);

        ViewInjector.inject(this, fragmentView);

        // The hint tells the user which kind of input the current mode expects.
        if (2 == searchTag) {
            // 昵称
            inputPhoneOrEmail.setHint(getResString("lib_addfriend_search_from_nike"));
        } else if (1 == searchTag) {
            // 手机号
            inputPhoneOrEmail.setHint(getResString("lib_addfriend_from_phone_email_hint"));
        }else{
            throw new IllegalArgumentException("FragementSearchFriendFromEvdavan:mSearchTag Error,mSearchTag="+searchTag);

        }
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputText = inputPhoneOrEmail.getText().toString().trim();
                // A search starts only after validation, so an empty or malformed field just shows
                // a toast and sends nothing.
                if (validateInput(inputText)) {
                    new SearchTask(inputText, getSearchType(inputText)).execute();
                }
            }
        });

        return fragmentView;
    }

    /**
     * 验证输入有效性
     */
    private boolean validateInput(String inputText) {
        // Nickname mode only requires some text, while phone mode also requires the text to pass
        // the phone or email check. Any other tag passes here, but onInitView has already refused
        // such tags.
        if (2 == searchTag) {
            // 昵称输入不正确
            if (TextUtils.isEmpty(inputText)) {
                ToastUtil.show(getActivity(), getResString("lib_toast_nick_cannot_null"));
                return false;
            }
        } else if (1 == searchTag) {
            // 手机号输入不正确
            if (TextUtils.isEmpty(inputText)) {
                ToastUtil.show(getActivity(), getResString("lib_toast_cannot_null"));
                return false;
            } else if (!InputValidator.isPhoneNumber(inputText) && !InputValidator.isEmail(inputText)) {
                ToastUtil.show(getActivity(), getResString("lib_toast_format_error"));
                return false;
            }
        }

        return true;
    }

    /**
     * 获取搜索类型
     */
    static int getSearchType(String text) {
        // The phone check runs first, so text that passes both checks is sent as type 1. Text that
        // passes neither, such as a typical nickname, is sent as type 0.
        int searchType = 0;
        if (InputValidator.isPhoneNumber(text)) {
            searchType = 1;
        } else if (InputValidator.isEmail(text)) {
            searchType = 2;
        }

        return searchType;
    }

    /**
     * 与服务器交互查找userId的task
     */
    final class SearchTask extends AsyncRequestTask {
        private String searchKeyword;
        private int searchType;

        public SearchTask(String searchKeyword, int searchType) {
            // The superclass gets a searching prompt to show while the request runs.
            super(getActivity(), getResString("lib_addfriend_searching_prompt"));
            this.searchKeyword = searchKeyword;
            this.searchType = searchType;
        }

        @Override
        protected Object doInBackground(Object... params) {
            AccountApi accountAPI = new AccountApi(getActivity());
            // The search is made on behalf of the account currently signed in to the SDK.
            return accountAPI.searchFriend(SdkCore.getInstance().getCurrentAccount(getActivity()), searchKeyword, searchType);
        }

        @Override
        protected final void onSuccess(ApiResult<?> result) {
            super.onSuccess(result);
            // The result data is cast without a type check, so the API is expected to return an
            // ArrayList of Friend.
            ArrayList<Friend> resultList = (ArrayList<Friend>) result.getData();
            if (resultList != null && !resultList.isEmpty()) {
                // Invite mode passes every match on, while the detail screen only ever receives
                // the first one.
                if(gameInvite) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("friendList", resultList);
                    switchFragment(InviteFriendFragment.class, bundle);
                }else{
                    Intent intent = ActivityContainer.createIntent(mContext, FriendDetailFragment.class);
                    intent.putExtra("friend", resultList.get(0));
                    startActivity(intent);
                }
            } else {
                showFriendNotExistDialog();
            }
        }
    }

    /**
     * Built on first need by showFriendNotExistDialog and reused for later empty results.
     */
    Dialog friendNotExistDialog;

    // friend not exist dialog
    private void showFriendNotExistDialog() {
        // The dialog is not cancelable, so its confirm button is the only way to dismiss it. The
        // isShowing check below keeps a second empty search from calling show again while the
        // dialog is open.
        if (friendNotExistDialog == null) {
            Context context = mContext;
            View.OnClickListener confirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    friendNotExistDialog.dismiss();
                }
            };
            View dialogView = LayoutInflater.from(context)
                    .inflate(ResourceHelper.getResourceId(context, "lib_dialog_friend_not_exist", "layout"), null);
            dialogView.findViewById(ResourceHelper.getResourceId(context, "confirm", "id")).setOnClickListener(confirmListener);
            Dialog dialog = new Dialog(context, ResourceHelper.getResourceId(context, "LibLoadingDialog", "style"));
            dialog.setCancelable(false);
            dialog.setContentView(dialogView);
            friendNotExistDialog = dialog;
        }
        if (friendNotExistDialog != null && !friendNotExistDialog.isShowing()) {
            friendNotExistDialog.show();
        }
    }
}

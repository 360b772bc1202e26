package com.evdavan.sdk.ui.home;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.ui.ActivityContainer;

/**
 * 论坛页。Argument: String "forum_show_type" ("forum_show_normal" or "forum_show_customer"): the
 * platform server's forum page of that type, for the current account.
 */
public class ForumFragment extends ActivityContainer.WebPageFragment {

    @Override
    protected void onInitData() {
        super.onInitData();
        Account account = mCorePlatform.getCurrentAccount(mContext);
        getArguments().putString(EXTRA_URL, AccountApi.getPlatformUrl(mContext) + "/platform/page/forum?type="
                + getArguments().getString("forum_show_type") + "&userId=" + account.getUserId()
                + "&token=" + account.getToken());
    }
}

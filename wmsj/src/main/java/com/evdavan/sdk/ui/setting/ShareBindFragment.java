/*
 * Asks the user to bind a QQ or Sina Weibo account before sharing. The button opens the bind page.
 * When that page reports success through onFragmentResult, the local account's bind flag is set
 * and saved, the matching share page is started in a new container activity with the share info,
 * and this page closes. The qq flag, read from the arguments in onInitData, picks the title, the
 * flag that is set and the share page.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evdavan.sdk.account.AccountManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.friend.WeiboLoginFragment;
import com.evdavan.sdk.ui.share.ShareToQQWeiboFragment;
import com.evdavan.sdk.ui.share.ShareToSinaWeiboFragment;

/**
 * 分享前绑定微博，由ActivityLogin打开。Arguments: short "extra_bind_type" (0 QQ, 2 Sina),
 * Parcelable "extra_share_info" (Bundle with share_content and share_pic_path).
 * The bind page is WeiboLoginFragment; once bound, the share page opens with the share info.
 */
public class ShareBindFragment extends BaseFragment {

    private boolean qq;

    @Override
    protected void onInitData() {
        // Any bind type other than 0, such as 2 for Sina, leaves qq false and so selects Sina.
        qq = getArguments().getShort("extra_bind_type") == 0;
    }

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(showReturnButton);
        mTitleLayout.setTitle(getResString(qq ? "lib_share_bind_qq" : "lib_share_bind_sina"));
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_share_bind"), null);
        view.findViewById(getResId("lib_share_bind_button", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes no arguments, so the share info stays in this page's arguments until the
                // result arrives.
                switchFragment(WeiboLoginFragment.class, null);
            }
        });
        return view;
    }

    /** The bind page's "WEIBO_LOGIN_CODE": 0 bound (its page already showed the message). */
    @Override
    protected void onFragmentResult(Bundle result) {
        // A missing result or a missing code (default -1) counts as not bound, and the user stays
        // on this page.
        if (result == null || result.getInt("WEIBO_LOGIN_CODE", -1) != 0) {
            return;
        }
        Account account = mCorePlatform.getCurrentAccount(mContext);
        if (qq) {
            account.getBindInfo().setQQWeiboBound(true);
        } else {
            account.getBindInfo().setSinaWeiboBound(true);
        }
        // Saved so the bound flag outlasts this page.
        AccountManager.updateAccount(mContext, account);
        Intent intent = ActivityContainer.createIntent(mContext,
                qq ? ShareToQQWeiboFragment.class : ShareToSinaWeiboFragment.class);
        // Copies share_content and share_pic_path from the nested share Bundle into the intent's
        // extras.
        intent.putExtras((Bundle) getArguments().getParcelable("extra_share_info"));
        startActivity(intent);
        // Leaves this page once the share page has been started.
        goBack();
    }
}

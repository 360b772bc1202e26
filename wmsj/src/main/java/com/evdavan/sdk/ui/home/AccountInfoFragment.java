/*
 * Builds the account centre. Each entry view id in ENTRY_IDS is paired by index with the screen
 * class in ENTRY_SCREENS. A click on an entry starts that screen through an ActivityContainer
 * intent, or starts the home intent when the class is null. onInitView keeps the inflated view in
 * a field so that onResume can redraw the account's name and avatar into it each time the screen
 * comes back.
 */
package com.evdavan.sdk.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.request.ImageLoader;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.customerservice.CustomerServiceFragment;
import com.evdavan.sdk.ui.friend.FriendListFragment;
import com.evdavan.sdk.ui.game.GameAttentionFragment;
import com.evdavan.sdk.ui.gift.GiftListFragment;
import com.evdavan.sdk.ui.gift.RedEnvelopeRecordFragment;
import com.evdavan.sdk.ui.setting.FragmentSetting;
import com.evdavan.sdk.ui.setting.PromotionCodeFragment;

/**
 * 账户中心，由startAccountHome在登录状态为1时打开：账号（昵称、平台、头像）和各页面的入口，
 * 每个入口在新的ActivityContainer中打开。
 */
public class AccountInfoFragment extends BaseFragment {

    /**
     * Must keep the same length and order as ENTRY_SCREENS, because the loop in onInitView pairs
     * the two arrays by index. For example, index 4, "lib_home_red_envelope", opens
     * RedEnvelopeRecordFragment.
     */
    private static final String[] ENTRY_IDS = {"lib_home_message", "lib_home_setting", "lib_home_friend",
            "lib_home_gift", "lib_home_red_envelope", "lib_home_game", "lib_home_promotion", "lib_home_forum",
            "lib_home_customer"};
    /** The screen of each entry; null: the message home. */
    private static final Class<?>[] ENTRY_SCREENS = {null, FragmentSetting.class, FriendListFragment.class,
            GiftListFragment.class, RedEnvelopeRecordFragment.class, GameAttentionFragment.class,
            PromotionCodeFragment.class, ForumFragment.class, CustomerServiceFragment.class};

    private View view;

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_account_home_title"));
    }

    @Override
    protected View onInitView(View rootView) {
        view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_account_info"), null);
        for (int i = 0; i < ENTRY_IDS.length; i++) {
            // Copied into a final local so that each anonymous listener captures its own screen
            // class rather than the changing loop index.
            final Class<?> screen = ENTRY_SCREENS[i];
            view.findViewById(getResId(ENTRY_IDS[i], "id")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = screen == null ? ActivityContainer.getHomeIntent(mContext)
                            : ActivityContainer.createIntent(mContext, screen);
                    // Only the forum entry carries forum_show_type, set to the normal type;
                    // ForumFragment puts that value into its page URL.
                    if (screen == ForumFragment.class) {
                        intent.putExtra("forum_show_type", "forum_show_normal");
                    }
                    startActivity(intent);
                }
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drawn again after a child screen changed the account (nickname, avatar).
        Account account = mCorePlatform.getCurrentAccount(mContext);
        ResourceHelper.bindAccountView((TextView) view.findViewById(getResId("lib_account_name", "id")), account);
        // A null account still goes through bindAccountView, but the avatar load is skipped
        // because it needs the account's avatar.
        if (account != null) {
            ImageLoader.getInstance(mContext).loadImage(
                    (ImageView) view.findViewById(getResId("lib_account_avatar", "id")), account.getAvatar());
        }
    }
}

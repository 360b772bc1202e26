/*
 * Shows the current account's nickname, sex and avatar, and opens the nickname or sex page when
 * its row is tapped. The rows are wired once in onInitView, while the values are filled in
 * onResume, which relies on the view field set there.
 */
package com.evdavan.sdk.ui.userinfo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.request.ImageLoader;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.setting.NicknameFragment;

/**
 * 个人资料：头像、昵称和性别；昵称一行打开NicknameFragment，性别一行打开SetSexFragment。
 * 由悬浮窗消息（类型0，已设性别）打开，ProfileFragment同此页。
 */
public class UserInfoFragment extends BaseFragment {

    /**
     * Root view kept so onResume can look up the text and image views.
     */
    private View view;

    @Override
    protected void onInitTitle(boolean showReturnButton) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("个人资料");
    }

    @Override
    protected View onInitView(View rootView) {
        view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_user_info"), null);
        view.findViewById(getResId("lib_rl_name", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(NicknameFragment.class, null);
            }
        });
        view.findViewById(getResId("lib_rl_sex", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(SetSexFragment.class, null);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drawn again when the nickname or sex screen closes.
        Account account = mCorePlatform.getCurrentAccount(mContext);
        // With no current account, the rows keep the layout's text. Sex "true" shows 男, "false"
        // shows 女, and anything else, including null, shows 未设置.
        if (account != null) {
            ((TextView) view.findViewById(getResId("lib_nickname", "id"))).setText(account.getNick());
            ((TextView) view.findViewById(getResId("lib_sex", "id"))).setText(
                    "true".equals(account.getSex()) ? "男" : "false".equals(account.getSex()) ? "女" : "未设置");
            // Loaded again on each resume, so a changed avatar shows as well.
            ImageLoader.getInstance(mContext).loadImage(
                    (ImageView) view.findViewById(getResId("lib_account_avatar", "id")), account.getAvatar());
        }
    }
}

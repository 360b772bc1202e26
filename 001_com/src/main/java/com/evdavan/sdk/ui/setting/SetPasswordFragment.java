package com.evdavan.sdk.ui.setting;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 设置密码。Arguments: String "comeFrom" ("setting" or "binding"), String "account" (from binding).
 */
public class SetPasswordFragment extends BaseFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

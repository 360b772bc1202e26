package com.evdavan.sdk.ui.setting;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 绑定状态。Arguments: String "account" (bound email or phone), boolean "bindEmailOrPhoneState"
 * (true right after binding).
 */
public class BindStatusFragment extends BaseFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

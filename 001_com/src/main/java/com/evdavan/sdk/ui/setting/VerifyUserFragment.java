package com.evdavan.sdk.ui.setting;

import android.view.View;
import android.widget.FrameLayout;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 校验用户。Arguments: boolean "isToBindEmail", "isToBindPhone" or "isModifyPassword", naming the
 * page that follows the check.
 */
public class VerifyUserFragment extends BaseFragment {

    @Override
    protected View onInitView(View savedInstanceState) {
        return new FrameLayout(mContext);
    }
}

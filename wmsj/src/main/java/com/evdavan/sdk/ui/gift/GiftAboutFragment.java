/*
 * Shows a static about page for gifts: the title bar always gets a return button and a fixed
 * title, and the body is one inflated layout.
 */
package com.evdavan.sdk.ui.gift;

import android.view.LayoutInflater;
import android.view.View;

import com.evdavan.sdk.ui.BaseFragment;

public class GiftAboutFragment extends BaseFragment {

	
	@Override
	protected void onInitTitle(boolean showReturnButton) {
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString("lib_gift_about"));
	}

	@Override
	protected View onInitView(View rootView) {
		return LayoutInflater.from(mContext).inflate(getResLayoutId("lib_fragment_redenvelope_about"), null);
	}
}

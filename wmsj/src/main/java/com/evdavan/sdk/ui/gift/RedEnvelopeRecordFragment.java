/*
 * Lists the current account's red-envelope records. onInitView inflates the list layout, attaches
 * an adapter built over the records list, and keeps the adapter and the empty-content view in
 * fields. onInitRequest then fetches the records through RequestHelper behind a loading message,
 * and its success callback fills the list. That callback uses both fields, so it needs onInitView
 * to have run first.
 */
package com.evdavan.sdk.ui.gift;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.RedEnvelope;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.request.NetworkRequest;
import com.evdavan.sdk.request.RequestHelper;
import com.evdavan.sdk.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包记录: the current account's red-envelope records; the title button opens GiftAboutFragment.
 */
public class RedEnvelopeRecordFragment extends BaseFragment {

	/**
	 * Handed to the adapter in onInitView. The success callback appends to this list and then
	 * notifies the adapter.
	 */
	private final List<RedEnvelope> records = new ArrayList<RedEnvelope>();
	private RedEnvelopeAdapter adapter;
	private View emptyView;

	@Override
	protected void onInitTitle(boolean showReturnButton) {
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString("lib_red_envelope_record"));
		mTitleLayout.setRightText(getResString("lib_gift_about"));
		mTitleLayout.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchFragment(GiftAboutFragment.class, null);
			}
		});
	}

	@Override
	protected View onInitView(View rootView) {
		View view = LayoutInflater.from(mContext).inflate(getResLayoutId("lib_fragment_gift_game_list"), null);
		adapter = new RedEnvelopeAdapter(mContext, records);
		((ListView) view.findViewById(getResId("lib_listview", "id"))).setAdapter(adapter);
		emptyView = view.findViewById(getResId("lib_no_content_layout", "id"));
		return view;
	}

	@Override
	protected void onInitRequest() {
		RequestHelper.getInstance().execute(mContext, new NetworkRequest.Builder().setLoadingMessage("正在获取红包记录...").setRequest(new RequestHelper.NetworkRequest() {
			@Override
			public ApiResult onExecuteEvdavanNetworkInterface() {
				return new AccountApi(mContext).getRedEnvelopeRecords(mCorePlatform.getCurrentAccount(mContext));
			}
		}).setCallback(new RequestHelper.DefaultCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ApiResult result) {
				// The records are appended, not replaced. The result's data is cast unchecked, so
				// the API must return a list of RedEnvelope here or the cast fails at use.
				records.addAll((List<RedEnvelope>) result.getData());
				adapter.notifyDataSetChanged();
				// The empty-content view shows only when nothing came back: an empty result leaves
				// size 0, which sets VISIBLE.
				emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}).build());
	}
}

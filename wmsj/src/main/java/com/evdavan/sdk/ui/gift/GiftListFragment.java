/*
 * Shows the gift centre grid. onInitRequest fetches the current account's gifts once and appends
 * them to a list the adapter shares. Every end-of-request callback then redraws the grid and shows
 * the empty layout when the list is empty. Tapping an item opens the detail fragment with that
 * gift as its argument. Scrolling pauses image loading and going idle resumes it, and a result
 * bundle received from a child fragment is handed back on back press.
 */
package com.evdavan.sdk.ui.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.GameGift;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.request.NetworkRequest;
import com.evdavan.sdk.request.RequestHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.view.ColumnAutoGridView;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public class GiftListFragment extends BaseFragment implements AbsListView.OnScrollListener {

	@ResourceBinding(name = "lib_gridview", type = "id")
	private ColumnAutoGridView gridView;

	@ResourceBinding(name = "lib_no_content_layout", type = "id")
	View emptyLayout;

	private GiftListAdapter adapter;
	/**
	 * The same instance is given to the adapter, so additions here appear after
	 * notifyDataSetChanged.
	 */
	List<GameGift> gifts = new ArrayList<GameGift>();


	/**
	 * Needs both the adapter and the injected empty layout to exist.
	 */
	final void refreshList() {
		adapter.notifyDataSetChanged();
		if (gifts.isEmpty()) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Passes back the last result from a child fragment, or null if none arrived.
		goBack(resultBundle);
	}

	private Bundle resultBundle;
	@Override
	protected void onFragmentResult(Bundle resultBundle) {
		this.resultBundle = resultBundle;
	}
	
	@Override
	protected void onInitData() {
		super.onInitData();
		adapter = new GiftListAdapter(mContext, gifts);
	}

	@Override
	protected void onInitRequest() {
		super.onInitRequest();
		NetworkRequest.Builder builder = new NetworkRequest.Builder().setLoadingMessage("正在获取礼包列表...").setRequest(new RequestHelper.NetworkRequest() {
			@Override
			public final ApiResult onExecuteEvdavanNetworkInterface() {
				return new AccountApi(mContext).getGiftList(mCorePlatform.getCurrentAccount(mContext));
			}
		}).setCallback(new RequestHelper.DefaultCallback() {
			@Override
			public final void onEnd() {
				super.onEnd();
				refreshList();
			}

			@Override
			public final void onNetworkError() {
				super.onNetworkError();
				refreshList();
			}

			@Override
			public final void onNoNetwork() {
				super.onNoNetwork();
				refreshList();
			}

			@Override
			public final void onStart() {
				super.onStart();
				// Hides the empty layout while the request runs, so it is not shown during
				// loading.
				emptyLayout.setVisibility(View.INVISIBLE);
			}

			@Override
			public final void onStopLoading() {
				super.onStopLoading();
				refreshList();
			}

			@SuppressWarnings("unchecked")
			@Override
			public final void onSuccess(ApiResult result) {
				super.onSuccess(result);
				List<GameGift> loaded = (List<GameGift>) result.getData();
				// Results are appended rather than replacing the list; a null or empty result
				// leaves it as it is.
				if (loaded != null && !loaded.isEmpty()) {
					gifts.addAll(loaded);
				}
			}
		});
		RequestHelper.getInstance().execute(mContext, builder.build());
	}

	@Override
	protected void onInitTitle(boolean showReturnButton) {
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString("lib_gift_center"));
	}

	@Override
	protected View onInitView(View rootView) {
		View view = LayoutInflater.from(mContext).inflate(getResLayoutId("lib_fragment_game_gift_list"), null);
		ViewInjector.inject(this, view);

		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GameGift gift = (GameGift) parent.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				// GiftInfoFragment reads this "gift" argument, so it shows the item without
				// fetching it again.
				bundle.putParcelable("gift", gift);
				switchFragment(GiftInfoFragment.class, bundle);
			}
		});
		// Syncs the empty layout with whatever the list holds when the view is built.
		refreshList();
		return view;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 正常
			// Idle turns images back on, which also redraws the items; both scrolling states turn
			// them off.
			adapter.setLoadImages(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 惯性
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 滚动
			adapter.setLoadImages(false);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the items whenever the fragment resumes.
		adapter.notifyDataSetChanged();
	}

}

/*
 * Shows one gift's details and lets the user exchange it from the title bar. The gift either comes
 * as a "gift" argument or is fetched by the "giftId" argument, and the shared gift field drives
 * everything. fillGiftInfo writes the body views, and refreshTitleBar chooses between an exchange
 * button and a plain title. Both do nothing while gift is null, so every network success calls
 * them again. An exchange updates the gift in place, asks the platform to consume its red envelope
 * cost, redraws, and reloads the gift from the success alert's listener.
 */
package com.evdavan.sdk.ui.gift;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.GameGift;
import com.evdavan.sdk.request.AccountApi;
import com.evdavan.sdk.request.ImageLoader;
import com.evdavan.sdk.request.NetworkRequest;
import com.evdavan.sdk.request.RequestHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;

public class GiftInfoFragment extends BaseFragment {

	@ResourceBinding(name = "gift_img", type = "id")
	private ImageView giftImage;

	@ResourceBinding(name = "gift_title", type = "id")
	private TextView giftTitle;

	@ResourceBinding(name = "exchange_code_layout", type = "id")
	private View exchangeCodeLayout;

	@ResourceBinding(name = "exchange_code", type = "id")
	private TextView exchangeCodeText;

	@ResourceBinding(name = "copy", type = "id")
	private Button copyButton;

	@ResourceBinding(name = "need_redenvelope", type = "id")
	private TextView requiredRedEnvelope;

	@ResourceBinding(name = "exchange_level_layout", type = "id")
	private View exchangeLevelLayout;

	@ResourceBinding(name = "exchange_level", type = "id")
	private TextView exchangeLevelText;

	@ResourceBinding(name = "exchange_time", type = "id")
	private TextView exchangeTimeText;

	@ResourceBinding(name = "exchange_time_layout", type = "id")
	private View exchangeTimeLayout;

	@ResourceBinding(name = "exchange_start_time", type = "id")
	private TextView exchangeStartTime;

	@ResourceBinding(name = "exchange_end_time", type = "id")
	private TextView exchangeEndTime;

	@ResourceBinding(name = "gift_content", type = "id")
	private TextView giftContent;

	/**
	 * Null until an argument supplies it or the first load succeeds; after that it is only updated
	 * in place.
	 */
	GameGift gift;
	/**
	 * Read from the arguments, where a missing key gives 0; only used for the request while gift
	 * is null.
	 */
	private long giftId;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * A gift that is not exchanged gets a title plus a right-hand exchange button; an exchanged
	 * gift gets its own title and no right layout.
	 */
	final void refreshTitleBar() {
		if (gift != null) {
			if (!gift.isExchanged()) {
				mTitleLayout.setTitle(getResString("lib_gift_info"));
				mTitleLayout.setRightTextViewDrawable(getResDrawableId("lib_button_white_selector"));
				mTitleLayout.setRightTextViewSize(DensityUtil.dip2px(mContext, 50), DensityUtil.dip2px(mContext, 35));
				mTitleLayout.setRightText(getResString("lib_gift_exchange"));
				mTitleLayout.setRightTextViewColor(Color.parseColor("#242424"));
				mTitleLayout.setRightListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The exchange request is sent only after the user confirms in this
						// dialog.
						showConfirmDialog("是否确定兑换？", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (gift != null) {
									NetworkRequest.Builder builder = new NetworkRequest.Builder().setLoadingMessage("正在兑换，请稍候...").setRequest(new RequestHelper.NetworkRequest() {
										@Override
										public final ApiResult onExecuteEvdavanNetworkInterface() {
											return new AccountApi(mContext).exchangeGift(mCorePlatform.getCurrentAccount(mContext), gift.getId());
										}
									}).setCallback(new RequestHelper.DefaultCallback() {
										@Override
										public final boolean isShowError(ApiResult result) {
											if (!TextUtils.isEmpty(result.getMessage())) {
												showAlertDialog(result.getMessage(), null);
											}
											return false;
										}

										@Override
										public void onSuccess(ApiResult result) {
											super.onSuccess(result);
											// On success the data is the exchange code, as a
											// String.
											String response = (String) result.getData();
											// The gift is marked exchanged before fillGiftInfo and
											// refreshTitleBar run, so both take their exchanged
											// branch: they show the code and copy button and
											// remove the exchange button.
											gift.markExchanged();
											gift.setExchangeCode(response);
											// Tells the platform to consume this gift's required
											// red envelope amount.
											mCorePlatform.consumeRedEnvelope(gift.getRequiredRedEnvelope());
											fillGiftInfo();
											refreshTitleBar();
											showAlertDialog("兑换成功！您的兑换码为：" + response, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// The alert's listener forces a reload; since gift
													// is non-null by then, only the server's exchange
													// time is copied into it.
													loadGift(true);
												}
											});
										}
									});
									RequestHelper.getInstance().execute(mContext, builder.build());
								}
							}
						});
					}
				});
			} else {
				mTitleLayout.setTitle(gift.getTitle());
				mTitleLayout.hideRightLayout();
			}
		}
	}

	// Without a gift passed in, the details are requested by the "giftId" argument.
	final void loadGift(boolean force) {

		// With force false and a gift already passed in, no request is made.
		if (force || gift == null) {
			NetworkRequest.Builder builder = new NetworkRequest.Builder().setLoadingMessage("正在获取礼包信息，请稍候...").setRequest(new RequestHelper.NetworkRequest() {
				@Override
				public final ApiResult onExecuteEvdavanNetworkInterface() {
					// Uses giftId only when no gift exists; otherwise it uses the id of the gift
					// being shown.
					return new AccountApi(mContext).getGiftInfo(mCorePlatform.getCurrentAccount(mContext), gift == null ? giftId : gift.getId());
				}
			}).setCallback(new RequestHelper.DefaultCallback() {
				@Override
				public final boolean isShowError(ApiResult result) {
					if (!TextUtils.isEmpty(result.getMessage())) {
						showAlertDialog(result.getMessage(), null);
					}
					return false;
				}

				@Override
				public void onSuccess(ApiResult result) {
					super.onSuccess(result);
					GameGift loaded = (GameGift) result.getData();
					// A first load adopts the server's gift. Later loads keep the local fields and
					// copy only the exchange time, and a null result changes nothing.
					if (gift == null) {
						gift = loaded;
					} else if (loaded != null) {
						gift.setExchangeTime(loaded.getExchangeTime());
					}
					fillGiftInfo();
					refreshTitleBar();
				}
			});
			RequestHelper.getInstance().execute(mContext, builder.build());
		}

	}

	/**
	 * Writes into the injected views, so it must run after ViewInjector.inject in onInitView.
	 */
	final void fillGiftInfo() {
		if (gift != null) {
			giftContent.setText(gift.getContent());
			requiredRedEnvelope.setText("" + gift.getRequiredRedEnvelope());
			ImageLoader.getInstance(mContext).displayImage(giftImage, gift.getImageUrl(), true);

			if (!gift.isExchanged()) {
				giftTitle.setText(gift.getTitle());
				// Shows the level range; for example, min 10 and max 30 gives "10-30级".
				exchangeLevelText.setText(gift.getExchangeMinLevel() + "-" + gift.getExchangeMaxLevel() + "级");
				exchangeStartTime.setText(dateFormat.format(gift.getStartTime()));
				// An end time of zero or less leaves the field empty.
				exchangeEndTime.setText(gift.getEndTime() > 0 ? dateFormat.format(gift.getEndTime()) : "");
			} else {
				// Exchanged gifts hide the title, the exchange window and the level range, and
				// show the code with a copy button instead.
				giftTitle.setVisibility(View.INVISIBLE);
				exchangeTimeLayout.setVisibility(View.GONE);

				exchangeCodeLayout.setVisibility(View.VISIBLE);
				exchangeCodeText.setText(gift.getExchangeCode());
				copyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						copyToClipBoard(gift.getExchangeCode());
					}
				});
				exchangeLevelLayout.setVisibility(View.GONE);
				// The exchange time appears only when positive, which after an exchange depends on
				// the forced reload.
				exchangeTimeText.setText(gift.getExchangeTime() > 0 ? dateFormat.format(gift.getExchangeTime()) : "");
			}
		}
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		setIsSameLayoutBetweenLandAndPort(false);
		if (getArguments() != null) {
			// The arguments may lack the gift; then gift stays null and loadGift fetches it by
			// giftId.
			gift = getArguments().getParcelable("gift");
			giftId = getArguments().getLong("giftId");
		}
	}

	@Override
	protected void onInitRequest() {
		super.onInitRequest();
		// Fetches only when no gift was passed in.
		loadGift(false);
	}

	@Override
	protected void onInitTitle(boolean showReturnButton) {
		// showReturnButton is ignored; the return button is always shown and the title bar then
		// filled from the current gift.
		super.onInitTitle(true);
		refreshTitleBar();
	}

	@Override
	protected View onInitView(View rootView) {
		View view = LayoutInflater.from(mContext).inflate(getResLayoutId("lib_fragment_gift_info"), null);
		// Injection fills the annotated fields before fillGiftInfo writes to them; if the gift is
		// not there yet, the views stay empty until the load succeeds.
		ViewInjector.inject(this, view);
		fillGiftInfo();
		return view;
	}
}

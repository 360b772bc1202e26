/*
 * Binds a list of gifts to item views, reusing each row's view holder stored in its tag. The list
 * reference is kept as given, so the owner changes that list and then calls notifyDataSetChanged.
 * Unavailable gifts are greyed out. A loadImages flag, switched by the owner while scrolling, is
 * passed to each image request.
 */
package com.evdavan.sdk.ui.gift;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.bean.GameGift;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.request.ImageLoader;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.List;

public final class GiftListAdapter extends BaseAdapter {

	private Context context;
	private List<GameGift> gifts;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private boolean loadImages = true;

	public GiftListAdapter(Context context, List<GameGift> gifts) {
		this.context = context;
		this.gifts = gifts;
	}

	// Image loading is switched off while the list scrolls; turning it back on redraws the items.
	public final void setLoadImages(boolean loadImages) {
		this.loadImages = loadImages;
		// Only turning loading back on redraws, so rows left without images during a scroll get
		// them; turning it off changes nothing already drawn.
		if (this.loadImages) {
			notifyDataSetChanged();
		}
	}

	@Override
	public final int getCount() {
		// A null list counts as empty; getItem and getView assume position is below this count.
		return this.gifts == null ? 0 : this.gifts.size();
	}

	@Override
	public final Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated and bound; recycled rows reuse the holder kept in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(ResourceHelper.getResourceId(this.context, "lib_item_game_gift", "layout"), null);
			GiftViewHolder holder = new GiftViewHolder();
			ViewInjector.inject(holder, convertView);
			convertView.setTag(holder);
		}
		GiftViewHolder holder = (GiftViewHolder) convertView.getTag();
		GameGift gift = gifts.get(position);
		holder.giftTitle.setText(gift.getTitle());
		holder.timeText.setText(dateFormat.format(gift.getStartTime()));

		// Both branches set the mask, the title colour and the state icon, since a recycled row
		// still carries the previous gift's look.
		if (gift.isUnavailable()) {
			holder.giftMask.setVisibility(View.VISIBLE);
			holder.giftTitle.setTextColor(Color.parseColor("#999999"));
			holder.exchangeStateImage.setImageResource(ResourceHelper.getResourceId(context, "lib_exchange_disable", "drawable"));
		} else {
			holder.giftMask.setVisibility(View.INVISIBLE);
			holder.giftTitle.setTextColor(Color.parseColor("#242424"));
			holder.exchangeStateImage.setImageResource(ResourceHelper.getResourceId(context, "lib_exchange", "drawable"));
		}

		// Passes the adapter's current loadImages flag as the third argument.
		ImageLoader.getInstance(context).displayImage(holder.giftImage, gift.getImageUrl(), loadImages);
		return convertView;
	}

	private final class GiftViewHolder {
		@ResourceBinding(name = "gift_img", type = "id")
		private ImageView giftImage;

		@ResourceBinding(name = "gift_img_mask", type = "id")
		private ImageView giftMask;

		@ResourceBinding(name = "gift_title", type = "id")
		private TextView giftTitle;

		@ResourceBinding(name = "gift_exchange_state", type = "id")
		private ImageView exchangeStateImage;

		@ResourceBinding(name = "time", type = "id")
		private TextView timeText;
	}

}

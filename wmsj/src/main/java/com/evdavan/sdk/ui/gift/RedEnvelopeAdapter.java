/*
 * Binds red envelope records to list rows, reusing a view holder kept in each row's tag. The
 * record type picks the row label, the arrow and the value format. hasMark decides whether a
 * header section or a plain separator line is shown above the content and time.
 */
package com.evdavan.sdk.ui.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceBinding;
import com.evdavan.sdk.bean.RedEnvelope;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.List;

public final class RedEnvelopeAdapter extends BaseAdapter {

	private Context context;
	private List<RedEnvelope> envelopes;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public RedEnvelopeAdapter(Context context, List<RedEnvelope> envelopes) {
		this.context = context;
		this.envelopes = envelopes;
	}

	@Override
	public final int getCount() {
		// A null list counts as empty; getItem and getView assume position is below this count.
		return this.envelopes == null ? 0 : this.envelopes.size();
	}

	@Override
	public final Object getItem(int position) {
		return envelopes.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(ResourceHelper.getResourceId(this.context, "lib_item_red_envelope", "layout"), null);
			RedEnvelopeViewHolder holder = new RedEnvelopeViewHolder();
			ViewInjector.inject(holder, convertView);
			convertView.setTag(holder);
		}
		// Only new rows are inflated and bound; recycled rows reuse the holder in their tag.
		RedEnvelopeViewHolder holder = (RedEnvelopeViewHolder) convertView.getTag();
		RedEnvelope envelope = envelopes.get(position);
		// Types other than 0 and 1 set no label, arrow or value, so a recycled row keeps the
		// previous record's.
		switch (envelope.getType()) {
		case 0:
			// 兑换红包
			holder.markText.setText(ResourceHelper.getString(context, "lib_exchange_gift_record"));
			holder.arrowImage.setVisibility(View.VISIBLE);
			// The value is shown bare here, so 5 gives "5", while type 1 gives "+5".
			holder.giftValueText.setText("" + envelope.getValue());
			break;
		case 1:
			// 获得红包
			holder.markText.setText(ResourceHelper.getString(context, "lib_obtain_gift_record"));
			holder.arrowImage.setVisibility(View.INVISIBLE);
			holder.giftValueText.setText("+" + envelope.getValue());
			break;
		}
		// Exactly one of the header and the separator line is visible, and both are set on every
		// bind so recycled rows stay correct.
		if (envelope.hasMark()) {
			holder.markLayout.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.GONE);
		} else {
			holder.markLayout.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
		}
		holder.contentText.setText(envelope.getContent());
		// The time is treated as epoch milliseconds and shown to the minute.
		holder.timeText.setText(dateFormat.format(envelope.getTime()));
		return convertView;
	}

	private final class RedEnvelopeViewHolder {
		@ResourceBinding(name = "line", type = "id")
		private View line;

		@ResourceBinding(name = "mark_layout", type = "id")
		private View markLayout;

		@ResourceBinding(name = "mark", type = "id")
		private TextView markText;

		@ResourceBinding(name = "lib_content", type = "id")
		private TextView contentText;

		@ResourceBinding(name = "lib_time", type = "id")
		private TextView timeText;

		@ResourceBinding(name = "lib_gift_value", type = "id")
		private TextView giftValueText;

		@ResourceBinding(name = "lib_arrow", type = "id")
		private ImageView arrowImage;
	}

}

package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Chat list. When the user scrolls to its top it asks its RefreshListener for more (older)
 * messages while there are more, or for a refresh when refreshing is enabled, and shows the
 * tips text in a header row until the caller reports the load complete.
 */
public class ChatListView extends ListView {

    /**
     * Load requests of the list.
     */
    public interface RefreshListener {
        void onRefresh();

        void more();
    }

    /**
     * Told when the user starts scrolling the list.
     */
    public interface IScrollListener {
        void onScroll();
    }

    private TextView tipsView;
    private RefreshListener refreshListener;
    private IScrollListener scrollListener;
    private OnScrollListener outerScrollListener;

    private boolean hasMore = true;
    private boolean refreshEnable = true;
    private boolean loading;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        tipsView = new TextView(context);
        tipsView.setTextColor(Color.GRAY);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        tipsView.setPadding(padding, padding, padding, padding);
        tipsView.setVisibility(View.GONE);
        header.addView(tipsView);
        addHeaderView(header, null, false);

        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                if (state == SCROLL_STATE_TOUCH_SCROLL && scrollListener != null) {
                    scrollListener.onScroll();
                }
                if (outerScrollListener != null) {
                    outerScrollListener.onScrollStateChanged(view, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (firstVisibleItem == 0 && scrollState != SCROLL_STATE_IDLE) {
                    reachedTop();
                }
                if (outerScrollListener != null) {
                    outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    private void reachedTop() {
        if (loading || refreshListener == null || !hasMore && !refreshEnable) {
            return;
        }
        loading = true;
        tipsView.setVisibility(View.VISIBLE);
        if (hasMore) {
            refreshListener.more();
        } else {
            refreshListener.onRefresh();
        }
    }

    /**
     * The caller's scroll listener is kept beside the list's own one and told of every event.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.outerScrollListener = listener;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setScrollListener(IScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    public void setTipsText(String text) {
        tipsView.setText(text);
    }

    public void onRefreshComplete() {
        loading = false;
        tipsView.setVisibility(View.GONE);
    }
}

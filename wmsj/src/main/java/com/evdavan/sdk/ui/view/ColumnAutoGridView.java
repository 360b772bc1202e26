package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.evdavan.sdk.util.DensityUtil;

/**
 * Grid whose column count follows its width: as many columns of at least COLUMN_WIDTH_DP as fit,
 * stretched to fill the row (e.g. two in portrait, four in landscape).
 */
public class ColumnAutoGridView extends GridView {

    private static final int COLUMN_WIDTH_DP = 140;

    public ColumnAutoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setColumnWidth(DensityUtil.dip2px(getContext(), COLUMN_WIDTH_DP));
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setNumColumns(AUTO_FIT);
    }
}

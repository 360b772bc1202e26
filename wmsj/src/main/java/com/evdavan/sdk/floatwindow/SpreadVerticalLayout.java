package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdavan.sdk.util.DensityUtil;

/**
 * Menu column of the small float view (the side windows): account, community, message, data and
 * quit, each a wide button stacked top to bottom. Inflated from the side window layouts.
 */
public final class SpreadVerticalLayout extends LinearLayout {
    private MessageButton messageButton;

    public SpreadVerticalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addView(new AccountWideButton(context));
        addView(new CommunityWideButton(context));
        messageButton = new MessageButton(context);
        addView(messageButton);
        addView(new DataWideButton(context));
        addView(new QuitButton(context));
        // Each entry is laid out at its 36 dp, not at the theme's 48 dp minimum or its label's line, so all
        // five fit the side window.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getLayoutParams().height = DensityUtil.dip2px(context, 36);
        }
    }

    /**
     * The new-message dot of the message button.
     */
    public View getMessageView() {
        return messageButton.getNewDot();
    }
}

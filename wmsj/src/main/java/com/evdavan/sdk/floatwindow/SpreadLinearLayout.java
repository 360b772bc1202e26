package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Menu bar of the big float view (the spread windows): account, community, message, data and
 * quit, each a compact button side by side, as tall as the bar. FloatMessageManager slides it in
 * and out by animating paddingLeft / paddingRight, so those have public setters.
 */
public final class SpreadLinearLayout extends LinearLayout {
    private CompactMessageButton messageButton;

    public SpreadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        messageButton = new CompactMessageButton(context);
        View[] buttons = {new AccountButton(context), new CommunityButton(context), messageButton,
                new DataButton(context), new CompactQuitButton(context)};
        for (View button : buttons) {
            addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The new-message dot of the message button.
     */
    public View getMessageView() {
        return messageButton.getNewDot();
    }

    public void setPaddingLeft(int paddingLeft) {
        setPadding(paddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setPaddingRight(int paddingRight) {
        setPadding(getPaddingLeft(), getPaddingTop(), paddingRight, getPaddingBottom());
    }
}

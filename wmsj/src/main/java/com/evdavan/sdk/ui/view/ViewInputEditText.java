package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Plain input box of the SDK's screens (the search box of SearchFriendFragment).
 */
public class ViewInputEditText extends EditText {

    public ViewInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

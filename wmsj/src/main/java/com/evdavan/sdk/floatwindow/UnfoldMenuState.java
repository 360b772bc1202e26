package com.evdavan.sdk.floatwindow;

import android.os.Handler;

/**
 * State with the menu open. Touch stays off (the caller turns it off before spreading); a click
 * on the float view closes the menu.
 */
public final class UnfoldMenuState implements FloatState {
    private AbstractFloatView floatView;
    private Handler handler;

    UnfoldMenuState(AbstractFloatView floatView) {
        this.floatView = floatView;
        this.handler = floatView.getHandler();
    }

    @Override
    public void onInit() {
        AbstractFloatView.sCurrentState = AbstractFloatView.StateType.UNFOLDMENU_STATE;
        this.floatView.setCanClick(true);
        // Both are handled after the caller's spread(), which sets the menu's message dot: hide a
        // message left beside the view, and pulse the dot while there is a new message.
        this.handler.sendEmptyMessage(AbstractFloatView.MESSAGE_DISMISS_MESSAGE);
        this.handler.sendEmptyMessage(AbstractFloatView.MESSAGE_ANIMATOR_MESSAGE);
    }

    @Override
    public void onDrag() {
    }

    @Override
    public void onUp(boolean isClick) {
        if (isClick) {
            this.floatView.fold();
        }
    }
}

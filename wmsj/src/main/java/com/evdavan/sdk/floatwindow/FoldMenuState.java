package com.evdavan.sdk.floatwindow;

import android.os.Handler;

/**
 * Active state with the menu closed: entered while dragging, after the menu closes and after the
 * new-message ripple. A release after a drag snaps the view to the nearer edge; shortly after, the
 * view goes back to the resting state. A click opens the menu.
 */
public final class FoldMenuState implements FloatState {
    /**
     * Time in this state, without touches, before the view rests again.
     */
    private static final int BACK_TO_IDLE_DELAY = 1000;

    private AbstractFloatView floatView;
    private Handler handler;
    private final Runnable backToIdle = new Runnable() {
        @Override
        public void run() {
            floatView.setState(floatView.getInactiveState());
        }
    };

    FoldMenuState(AbstractFloatView floatView) {
        this.floatView = floatView;
        this.handler = floatView.getHandler();
    }

    @Override
    public void onInit() {
        AbstractFloatView.sCurrentState = AbstractFloatView.StateType.FOLDMENU_STATE;
        this.floatView.setCanClick(true);
        this.floatView.setCanTouch(true);
        scheduleBackToIdle();
    }

    @Override
    public void onDrag() {
        // No snap and no return to rest while the finger still moves the view.
        this.handler.removeMessages(AbstractFloatView.MESSAGE_ADSORB);
        this.handler.removeMessages(AbstractFloatView.MESSAGE_STATE_CHANGE);
    }

    @Override
    public void onUp(boolean isClick) {
        if (isClick) {
            this.handler.removeMessages(AbstractFloatView.MESSAGE_ADSORB);
            this.handler.removeMessages(AbstractFloatView.MESSAGE_STATE_CHANGE);
            this.floatView.setState(this.floatView.getActiveUnfoldMenuState());
            this.floatView.setCanTouch(false);
            this.floatView.spread();
        } else {
            this.handler.sendEmptyMessage(AbstractFloatView.MESSAGE_ADSORB);
            scheduleBackToIdle();
        }
    }

    private void scheduleBackToIdle() {
        this.handler.removeMessages(AbstractFloatView.MESSAGE_STATE_CHANGE);
        this.handler.sendMessageDelayed(this.handler.obtainMessage(AbstractFloatView.MESSAGE_STATE_CHANGE, this.backToIdle), BACK_TO_IDLE_DELAY);
    }
}

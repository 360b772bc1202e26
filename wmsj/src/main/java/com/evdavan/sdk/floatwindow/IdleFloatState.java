/*
 * The idle state of the floating view's state machine, entered when the view rests unused.
 * Dragging or clicking cancels the idle timers on the view's handler, hides any shown message and
 * switches to an active state. A click also disables touch and unfolds the menu through spread.
 * onInit re-enables clicking, sets the logo for the small or full-size variant, marks that
 * variant's static sCurrentState as inactive and arms the new-message and docking timers.
 */
package com.evdavan.sdk.floatwindow;

import android.os.Handler;

import com.evdavan.sdk.common.ResourceHelper;

public final class IdleFloatState implements FloatState {
    private AbstractFloatView floatView;
    /**
     * Cached once, so the view's getHandler must already return a usable handler by the time this
     * state is built.
     */
    private Handler handler;

    IdleFloatState(AbstractFloatView floatView) {
        this.floatView = floatView;
        this.handler = this.floatView.getHandler();
    }

    @Override
    public final void onDrag() {
        // Dragging dismisses any shown message bubble before the state leaves idle.
        if (this.floatView.getFloatViewGroup().isMessageShowing()) {
            this.floatView.getFloatViewGroup().hideMessage();
        }
        // Cancels the pending idle timers so they do not fire mid-drag.
        this.handler.removeMessages(AbstractFloatView.MESSAGE_ANIMATOR_BTN);
        this.handler.removeMessages(AbstractFloatView.MESSAGE_CHANGE_ADSORB_STATE);
        this.floatView.setState(this.floatView.getActiveFoldMenuState());
    }

    @Override
    public final void onUp(boolean isClick) {
        // A release that is not a click does nothing here, because a drag has already moved the
        // view into the active fold state.
        if (isClick) {
            if (this.floatView.getFloatViewGroup().isMessageShowing()) {
                this.floatView.getFloatViewGroup().hideMessage();
            }
            this.handler.removeMessages(AbstractFloatView.MESSAGE_ANIMATOR_BTN);
            this.handler.removeMessages(AbstractFloatView.MESSAGE_CHANGE_ADSORB_STATE);
            this.floatView.setState(this.floatView.getActiveUnfoldMenuState());
            // Touch is turned off before the menu spreads, so no gesture can land on the view
            // while it unfolds.
            this.floatView.setCanTouch(false);
            this.floatView.spread();
        }
    }

    @Override
    public final void onInit() {
        if (this.floatView.getFloatView() != null) {
            this.floatView.setCanClick(true);
            // SmallFloatButton returns true here, so it gets the small logo and writes the static
            // state on SmallFloatButton rather than on FloatView.
            if (this.floatView.smallType()) {
                this.floatView.getFloatView().setBackgroundResource(ResourceHelper.getResourceId(this.floatView.getFloatView().getContext(), "lib_floatview_small_logo_selector", "drawable"));
                SmallFloatButton.sCurrentState = AbstractFloatView.StateType.INACTIVE_STATE;
            } else {
                this.floatView.getFloatView().setBackgroundResource(ResourceHelper.getResourceId(this.floatView.getFloatView().getContext(), "lib_floatview_logo_selector", "drawable"));
                FloatView.sCurrentState = AbstractFloatView.StateType.INACTIVE_STATE;
            }
            // Restarts the new-message timer with only one pending, and schedules the docking check.
            this.handler.removeMessages(AbstractFloatView.MESSAGE_ANIMATOR_BTN);
            this.handler.sendMessageDelayed(this.handler.obtainMessage(AbstractFloatView.MESSAGE_ANIMATOR_BTN), AbstractFloatView.OBTAIN_NEW_MESSAGE_BTN_DELAY);
            // The docking check is sent without clearing earlier ones first, unlike the button
            // timer above.
            this.handler.sendMessageDelayed(this.handler.obtainMessage(AbstractFloatView.MESSAGE_CHANGE_ADSORB_STATE), AbstractFloatView.CHANGE_ADSORB_STATE_DELAY);
        }
    }
}

package com.evdavan.sdk.floatwindow;

/**
 * One state of the float view. AbstractFloatView hands its touch events to the current state, so
 * the behaviour changes by swapping states.
 */
public interface FloatState {

    /**
     * Called for every move of the finger that counts as a drag.
     */
    public void onDrag();

    /**
     * Called when the view enters this state (from setState) and when it is first shown.
     */
    public void onInit();

    /**
     * Called when the finger is lifted; isClick tells whether the touch counts as a click.
     */
    public void onUp(boolean isClick);
}

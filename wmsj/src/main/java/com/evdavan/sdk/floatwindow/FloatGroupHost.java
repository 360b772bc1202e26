package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * Base of the float window hosts. It keeps the float view's root view and its WindowManager
 * params, and adds, moves and removes that root window. SmallFloatView fills rootParams and
 * FloatMessageManager fills rootLayoutParams; the methods here use whichever one is set.
 */
public abstract class FloatGroupHost {

    protected Context context;
    protected WindowManager windowManager;
    protected RelativeLayout rootView;
    /**
     * Root window params as SmallFloatView names them.
     */
    protected WindowManager.LayoutParams rootParams;
    /**
     * Root window params as FloatMessageManager names them.
     */
    protected WindowManager.LayoutParams rootLayoutParams;

    public abstract ViewGroup getRootView();

    public abstract void hideMessage();

    public abstract boolean isMessageShowing();

    /**
     * The params object the subclass filled in its constructor.
     */
    protected WindowManager.LayoutParams getRootLayoutParams() {
        return rootParams != null ? rootParams : rootLayoutParams;
    }

    /**
     * The root view, whose measured size centres the view under the finger.
     */
    public View getView() {
        return rootView;
    }

    /**
     * Moves the root window to the screen position (x, y).
     */
    public void updatePosition(int x, int y) {
        WindowManager.LayoutParams params = getRootLayoutParams();
        params.x = x;
        params.y = y;
        windowManager.updateViewLayout(rootView, params);
    }

    /**
     * Adds the root window to the WindowManager.
     */
    public void addFloatWindow() {
        windowManager.addView(rootView, getRootLayoutParams());
    }

    /**
     * Removes the root window; does nothing when it is not attached.
     */
    public void removeFloatView() {
        if (rootView != null && rootView.getParent() != null) {
            windowManager.removeViewImmediate(rootView);
        }
    }
}

/*
 * Draws an on/off switch and turns touches into status changes. A tap goes through performClick,
 * which flips the status. A drag moves the knob with the finger, and on release sets the status by
 * which half the knob is in. Both paths end in changeStatus, which notifies only when the value
 * really changes, while setStatus sets the field directly. During a drag, slideX drives the
 * drawing; it is reset to -1 on release or cancel so the drawing falls back to the status.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evdavan.sdk.util.DensityUtil;

/**
 * On/off switch drawn as a rounded track with a round knob. The user taps it or slides the knob;
 * a change made by the user is reported to the OnChangedListener, one made by setStatus is not.
 */
public class SlipButton extends View {

    /**
     * Told when the user turns the switch on or off.
     */
    public interface OnChangedListener {
        void onChanged(View view, boolean checkState);
    }

    /**
     * Default size in dp. resolveSize lets an exact or smaller size from the parent win.
     */
    private static final int WIDTH_DP = 52;
    private static final int HEIGHT_DP = 30;
    private static final int COLOR_ON = Color.parseColor("#4cd964");
    private static final int COLOR_OFF = Color.parseColor("#cccccc");

    /**
     * true means on.
     */
    private boolean status;
    private OnChangedListener onChangedListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    /** Knob centre while the user slides it; negative when not sliding. */
    private float slideX = -1;
    /**
     * X of the press, from which the 4 dp drag threshold is measured.
     */
    private float downX;
    /**
     * Set once the finger passes the threshold and kept until the next press, so a drag that comes
     * back to its start still counts as a drag.
     */
    private boolean moved;

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
    }

    public void setStatus(boolean status) {
        this.status = status;
        invalidate();
    }

    public boolean getStatus() {
        return status;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.onChangedListener = listener;
    }

    private int dp(int value) {
        return DensityUtil.dip2px(getContext(), value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(dp(WIDTH_DP), widthMeasureSpec),
                resolveSize(dp(HEIGHT_DP), heightMeasureSpec));
    }

    private float knobRadius() {
        // Leaves a 2 dp ring of track around the knob. At the default 30 dp height, that gives a
        // 13 dp radius.
        return getHeight() / 2f - dp(2);
    }

    private float minKnobX() {
        // Knob centres run from half the height to the width minus half the height, so the knob's
        // edge meets the track ends. At 52 by 30 dp, that is from 15 to 37 dp.
        return getHeight() / 2f;
    }

    private float maxKnobX() {
        return getWidth() - getHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float knobX;
        if (slideX >= 0) {
            // Clamped so a finger past either end still keeps the knob on the track.
            knobX = Math.max(minKnobX(), Math.min(maxKnobX(), slideX));
        } else {
            knobX = status ? maxKnobX() : minKnobX();
        }
        // The track colour follows the knob's half, so during a drag it shows the status a release
        // would give. The midpoint is 26 dp at the default size.
        boolean onSide = knobX > (minKnobX() + maxKnobX()) / 2;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(onSide ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, getHeight() / 2f, getHeight() / 2f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(knobX, getHeight() / 2f, knobRadius(), paint);
    }

    @Override
    public boolean performClick() {
        // super.performClick still runs any OnClickListener.
        super.performClick();
        changeStatus(!status);
        return true;
    }

    private void changeStatus(boolean newStatus) {
        // Invalidated even when the value stays the same, so a knob released on its old side is
        // redrawn in place after slideX is cleared.
        invalidate();
        if (newStatus != status) {
            status = newStatus;
            if (onChangedListener != null) {
                onChangedListener.onChanged(this, status);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                moved = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture while the knob is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging starts only past 4 dp, so small jitter during a tap still counts as a
                // tap.
                if (moved || Math.abs(event.getX() - downX) > dp(4)) {
                    moved = true;
                    slideX = event.getX();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A slide ends on the side the knob was left on; a tap flips the switch.
                if (moved) {
                    // At the default size, a knob left at x 30 dp is past the 26 dp midpoint and
                    // turns the switch on.
                    boolean newStatus = slideX > (minKnobX() + maxKnobX()) / 2;
                    slideX = -1;
                    changeStatus(newStatus);
                } else {
                    // A tap goes through performClick, so the click listener and the flip happen
                    // just as for any other click.
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the drag without changing the status.
                slideX = -1;
                invalidate();
                break;
            default:
                break;
        }
        // Every event is consumed while the switch is enabled, so it receives the whole gesture.
        return true;
    }
}

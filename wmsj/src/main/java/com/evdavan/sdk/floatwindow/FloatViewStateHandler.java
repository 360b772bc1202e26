/*
 * Handles touch callbacks for the floating button while it is docked at a screen edge. Each
 * callback cancels pending handler messages, hides any message bubble, and hands control to the
 * view's fold or unfold menu state. It also supplies croppers that cut the visible half of the
 * button image for each edge position, and each cropper records its location as it runs.
 */
package com.evdavan.sdk.floatwindow;

import android.graphics.Bitmap;
import android.os.Handler;

import com.evdavan.sdk.util.DensityUtil;

public final class FloatViewStateHandler implements FloatState {

    private AbstractFloatView floatView;
    private Handler handler;
    private BitmapCropper leftTopCropper;
    private BitmapCropper leftBottomCropper;
    private BitmapCropper leftEdgeCropper;
    private BitmapCropper rightTopCropper;
    private BitmapCropper rightBottomCropper;
    private BitmapCropper rightEdgeCropper;
    /**
     * This field is written as a side effect of crop(), so it reports the cropper that ran last
     * and stays null until one has run.
     */
    private AbstractFloatView.Location location;

    interface BitmapCropper {
        Bitmap crop(Bitmap origin);
    }

    FloatViewStateHandler(AbstractFloatView floatView) {
        this.floatView = floatView;
        // The handler is taken once from the view here, so the view must already have one when
        // this object is built.
        handler = this.floatView.getHandler();
        leftTopCropper = new LeftTopCropper();
        leftBottomCropper = new LeftBottomCropper();
        leftEdgeCropper = new LeftEdgeCropper();
        rightTopCropper = new RightTopCropper();
        rightBottomCropper = new RightBottomCropper();
        rightEdgeCropper = new RightEdgeCropper();
    }

    public BitmapCropper getLeftTopCropper() {
        return leftTopCropper;
    }

    public BitmapCropper getLeftBottomCropper() {
        return leftBottomCropper;
    }

    public BitmapCropper getLeftEdgeCropper() {
        return leftEdgeCropper;
    }

    public BitmapCropper getRightTopCropper() {
        return rightTopCropper;
    }

    public BitmapCropper getRightBottomCropper() {
        return rightBottomCropper;
    }

    public BitmapCropper getRightEdgeCropper() {
        return rightEdgeCropper;
    }

    public AbstractFloatView.Location getLocation() {
        return location;
    }

    @Override
    public void onDrag() {
        if (floatView.getFloatViewGroup().isMessageShowing()) {
            floatView.getFloatViewGroup().hideMessage();
        }
        // The pending button animation is cancelled before the switch to the folded menu state.
        handler.removeMessages(AbstractFloatView.MESSAGE_ANIMATOR_BTN);
        floatView.setState(floatView.getActiveFoldMenuState());
    }

    @Override
    public void onInit() {
        floatView.setCanClick(true);
        floatView.setCanTouch(true);
        // This is a static field, so the state is shared by every float view in the process.
        AbstractFloatView.sCurrentState = AbstractFloatView.StateType.ADSORB_STATE;
    }

    @Override
    public void onUp(boolean isClick) {
        if (floatView.getFloatViewGroup().isMessageShowing()) {
            floatView.getFloatViewGroup().hideMessage();
        }
        // Pending adsorb and state-change messages are dropped so that they do not fire after this
        // release.
        handler.removeMessages(AbstractFloatView.MESSAGE_ADSORB);
        handler.removeMessages(AbstractFloatView.MESSAGE_STATE_CHANGE);
        if (isClick) {
            // On a click, the unfold state is set and touch is disabled before spread() runs. A
            // release that is not a click only clears the messages above.
            floatView.setState(floatView.getActiveUnfoldMenuState());
            floatView.setCanTouch(false);
            floatView.spread();
        }
    }

    public final class LeftTopCropper implements BitmapCropper {
        @Override
        public Bitmap crop(Bitmap origin) {
            location = AbstractFloatView.Location.LEFT_TOP;
            // Keeps the right half of the image, from 10 px above the middle down to the bottom
            // edge. For example, a 100x100 bitmap gives x=50, y=40 and a 50x60 region.
            return Bitmap.createBitmap(origin, origin.getWidth() / 2, origin.getHeight() / 2
                    - 10, origin.getWidth() / 2, origin.getHeight() / 2 + 10);
        }
    }

    public final class LeftBottomCropper implements BitmapCropper {
        @Override
        public Bitmap crop(Bitmap origin) {
            location = AbstractFloatView.Location.LEFT_BOTTOM;
            // Keeps the right half and a top strip 20 dip tall converted to pixels. createBitmap
            // needs the image to be at least that tall.
            return Bitmap.createBitmap(origin, origin.getWidth() / 2, 0, origin.getWidth() / 2,
                    DensityUtil.dip2px(floatView.getFloatViewContext(), 20));
        }
    }

    public final class LeftEdgeCropper implements BitmapCropper {
        @Override
        public Bitmap crop(Bitmap origin) {
            location = AbstractFloatView.Location.LEFT_EDGE;
            // Keeps the right half at full height; for example, 100x100 gives x=50, y=0 and a
            // 50x100 region.
            return Bitmap.createBitmap(origin, origin.getWidth() / 2, 0, origin.getWidth() / 2, origin.getHeight());
        }
    }

    public final class RightTopCropper implements BitmapCropper {
        @Override
        public Bitmap crop(Bitmap origin) {
            location = AbstractFloatView.Location.RIGHT_TOP;
            // Mirrors the left-top cut: the left half, from 10 px above the middle down to the
            // bottom.
            return Bitmap.createBitmap(origin, 0, origin.getHeight() / 2 - 10, origin.getWidth() / 2,
                    origin.getHeight() / 2 + 10);
        }
    }

    public final class RightBottomCropper implements BitmapCropper {
        @Override
        public Bitmap crop(Bitmap origin) {
            location = AbstractFloatView.Location.RIGHT_BOTTOM;
            return Bitmap.createBitmap(origin, 0, 0, origin.getWidth() / 2, DensityUtil.dip2px(floatView.getFloatViewContext(), 20));
        }
    }

    public final class RightEdgeCropper implements BitmapCropper {
        @Override
        public Bitmap crop(Bitmap origin) {
            location = AbstractFloatView.Location.RIGHT_EDGE;
            return Bitmap.createBitmap(origin, 0, 0, origin.getWidth() / 2, origin.getHeight());
        }
    }

}

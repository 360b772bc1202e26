/*
 * A process-wide singleton that remembers the float window settings and starts or stops
 * FloatService with them as intent extras. startWithConfig must run first, because it sets the
 * serviceStarted flag; without that flag, startService and stopService do nothing.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;

public final class FloatServiceLauncher {

    private static FloatServiceLauncher instance = null;
    private boolean serviceStarted = false;
    private AbstractFloatView.Direction direction;
    private float directionY;
    private boolean canAdsorbMove;
    private boolean useSmallFloatView;

    private FloatServiceLauncher() {

    }

    public static synchronized FloatServiceLauncher getInstance() {
        if (null == instance) {
            instance = new FloatServiceLauncher();
        }
        return instance;
    }

    public void setDirectionY(float directionY) {
        this.directionY = directionY;
    }

    public void startService(Context context) {
        // This guard makes the call a no-op until startWithConfig has run, or after
        // stopService(context, true) has cleared the flag.
        if (serviceStarted) {
            Intent intent = new Intent(context, FloatService.class);
            // The extras carry the current fields, so earlier setDirection or setDirectionY calls
            // take effect on the next start.
            intent.putExtra("DIRECTION", direction);
            intent.putExtra("DIRECTION_Y", directionY);
            intent.putExtra("CAN_ADSORB_MOVE", canAdsorbMove);
            intent.putExtra("use_small_float_view", useSmallFloatView);
            context.startService(intent);
        }
    }

    public void startWithConfig(Context context, FloatConfig config) {
        serviceStarted = true;
        direction = config.getDirection();
        directionY = config.getDirectionY();
        canAdsorbMove = config.getCanAdsorbMove();
        useSmallFloatView = config.getUseSmallFloatView();
        startService(context);
    }

    public void stopService(Context context, boolean stopIntent) {
        if (serviceStarted) {
            context.stopService(new Intent(context, FloatService.class));
            // Passing false stops the service but keeps the flag set, so a later startService
            // relaunches it with the stored settings. Passing true disarms the launcher.
            serviceStarted = !stopIntent;
        }
    }

    public void setDirection(AbstractFloatView.Direction direction) {
        this.direction = direction;
    }

    public float getDirectionY() {
        return directionY;
    }

    public AbstractFloatView.Direction getDirection() {
        return direction;
    }

}

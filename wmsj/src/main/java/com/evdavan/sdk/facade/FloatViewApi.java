/*
 * Declares the float window operations. These cover reading and storing screen orientation,
 * full-screen and debug settings, pause and resume hooks, and starting the float view either with
 * defaults or with explicit direction, vertical position, movement flag and size type.
 */
package com.evdavan.sdk.facade;

import android.content.Context;

import com.evdavan.sdk.floatwindow.AbstractFloatView;

public interface FloatViewApi  {


    public int getScreenOrientation(Context context);


    public boolean isFullScreen(Context context);


    public void onPause(Context context);


    public void onResume(Context context);



    public void setDebugMode(Context context, boolean debugFlag);


    public void setFullScreen(Context context, boolean isFullScreen);


    public void setScreenOrientation(Context context, int screenOrientation);



    public void startFloatView(Context context);


    public void startFloatView(Context context, AbstractFloatView.Direction direction, float directionY, boolean canAdsorbMove, boolean useSmallType);

}

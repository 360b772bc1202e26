/*
 * Stand-in for the Cocos2d-x helper PSNative (native dialogs and device helpers of the engine),
 * which is not rebuilt. Only the call the game makes.
 */
package org.cocos2dx.utils;

import android.app.Activity;

public class PSNative {

    public static void init(Activity activity) {
    }
}

/*
 * Stand-in for the game's video player (com.video.playvideo), which is not part of this build.
 * Only the call the game makes.
 */
package com.video;

import android.app.Activity;

public class playvideo {

    public static void SetActivity(Activity activity) {
    }
}

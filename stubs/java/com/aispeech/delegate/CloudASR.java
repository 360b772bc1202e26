/*
 * Stand-in for the AISpeech cloud speech recognition SDK, which is not part of this build. Only the
 * call the game makes.
 */
package com.aispeech.delegate;

import android.content.Context;

public class CloudASR {

    public static void setContext(Context context) {
    }
}

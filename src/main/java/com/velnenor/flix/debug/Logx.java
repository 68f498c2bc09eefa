package com.velnenor.flix.debug;

import android.util.Log;

/**
 * Logging of Flix debug output.
 */
public final class Logx {

    /**
     * Every message goes under this one tag.
     */
    private static final String TAG = "Flix";

    private Logx() {
    }

    /**
     * Log a message at Verbose level.
     */
    public static void v(String message) {
        Log.v(TAG, message);
    }
}

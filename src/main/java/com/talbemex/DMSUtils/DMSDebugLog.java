package com.talbemex.DMSUtils;

import android.util.Log;

/**
 * Writes the reader's debug messages to the Android log under one tag.
 */
public class DMSDebugLog {

    private static final String TAG = "DMSDebugLog";

    public static void Write(String message) {
        Log.d(TAG, message);
    }

    public static void Write(String caption, String message) {
        Log.d(TAG, caption + ": " + message);
    }

    public static void Write(String caption, Exception e) {
        Log.e(TAG, caption, e);
    }
}

package com.cynolia.livedepartureboard.log;

import android.util.Log;

/**
 * The app's logging, written to the Android log.
 */
public class TclLog {

    public static void debug(final String tag, final String message) {
        Log.d(tag, message);
    }

    public static void error(final String tag, final Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }
}

/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package com.zalvidor.shentu.util;

import android.util.Log;

public class Tools {
    private static final String TAG = "shentu";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}

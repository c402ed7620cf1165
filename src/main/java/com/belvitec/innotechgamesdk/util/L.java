/*
 * Sends every message to Log.e, under the InnotechSDK tag or under one given.
 */
package com.belvitec.innotechgamesdk.util;

import android.util.Log;

/**
 * SDK log, at error level.
 */
public class L {
    private static final String TAG = "InnotechSDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

/*
 * Stand-in for the Facebook SDK entry point (com.facebook.FacebookSdk), for running and testing the
 * SDK here. It keeps the context it is started with; nothing is reached.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}

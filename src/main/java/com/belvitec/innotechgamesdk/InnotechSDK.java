package com.belvitec.innotechgamesdk;

import android.app.Activity;
import android.content.Intent;

import com.belvitec.innotechgamesdk.plugin.FacebookUser;
import com.belvitec.innotechgamesdk.plugin.GooglePay;
import com.belvitec.innotechgamesdk.plugin.GoogleUser;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.SPUtils;
import com.facebook.FacebookSdk;
import com.orm.SugarContext;

/**
 * The SDK's start. The game's Activity calls init once (in onCreate), then hands on its activity
 * results and lifecycle; InnotechMethod holds the calls that follow.
 */
public class InnotechSDK {
    public static GooglePay googlePay;
    public static GoogleUser googleUser;
    public static FacebookUser facebookUser;

    public static void init(Activity activity) {
        // The account database and the Facebook context come first: the plugins and dialogs use them.
        SugarContext.init(activity.getApplicationContext());
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        // Counted for InnotechMethod.appstart (Utils.getAppStartModel reads it).
        int startCount = (Integer) SPUtils.get(activity, "app_start_count", 0);
        SPUtils.put(activity, "app_start_count", startCount + 1);
        googlePay = new GooglePay(activity);
        googleUser = new GoogleUser(activity);
        facebookUser = new FacebookUser(activity);
        L.e("InnotechSDK started, start no." + (startCount + 1));
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        googlePay.onActivityResult(requestCode, resultCode, data);
        googleUser.onActivityResult(requestCode, resultCode, data);
        facebookUser.onActivityResult(requestCode, resultCode, data);
    }

    public static void onStart() {
        googleUser.onStart();
    }

    public static void onStop() {
        googleUser.onStop();
    }

    public static void onDestroy() {
        googlePay.onDestroy();
    }
}

/*
 * Wires a host Activity to the SDK in the order the SDK needs. The backend URL from the launching
 * Intent is written into ConstantsValues.BASE_URL before InnotechSDK.init builds the plugins, and
 * then the login window opens. Activity results and onStart, onStop and onDestroy each reach the
 * SDK after the framework's own handling.
 */
package com.belvitec.example;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.LoginResultModel;

/**
 * A game's Activity doing the game's part: it points the SDK at its backend, starts it, hands on its
 * activity results and lifecycle, and opens the login window.
 */
public class ExampleGameActivity extends AppCompatActivity {
    public static final String EXTRA_BACKEND_URL = "backend_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the theme is in place when the window is built;
        // AppCompatActivity needs a Theme.AppCompat descendant.
        setTheme(R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        String backendUrl = getIntent().getStringExtra(EXTRA_BACKEND_URL);
        // Without the extra, the default BASE_URL stays. The service singletons compare BASE_URL
        // on each getInstance, so the new value holds for every later request.
        if (backendUrl != null) {
            ConstantsValues.BASE_URL = backendUrl;
        }
        InnotechSDK.init(this);
        InnotechMethod.showLoginWindow(this, new IInnotechSDKLoginListener() {
            @Override
            public void onLogin(int code, String message, LoginResultModel result) {
                // result is null unless code is 200, hence the guard before reading the uid.
                System.out.println("login result: " + code + " " + message
                        + (result != null ? " uid=" + result.getUserModel().getUid() : ""));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InnotechSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        InnotechSDK.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        InnotechSDK.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InnotechSDK.onDestroy();
    }
}

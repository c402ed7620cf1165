/*
 * Stand-in for the Facebook login manager (com.facebook.login.LoginManager), for running and testing
 * the SDK here. logInWithReadPermissions starts the login Activity for result with
 * FacebookSdk.LOGIN_REQUEST_CODE. No account exists unless the run hands one in through that
 * Activity's result Intent, with these String extras:
 *   "access_token" - the access token (required, not empty)
 *   "user_id"      - the Facebook user id (required, not empty)
 *   "name"         - the user's name for the current Profile (optional)
 * With both required extras the login succeeds; a RESULT_CANCELED result without them is a cancel;
 * anything else is an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.STAND_IN_LOGIN";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginHandler(new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
                    Profile.setCurrentProfile(new Profile(data.getStringExtra(EXTRA_NAME)));
                    callback.onSuccess(new LoginResult(new AccessToken(token, userId)));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Facebook login returned no access token"));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), FacebookSdk.LOGIN_REQUEST_CODE);
    }
}

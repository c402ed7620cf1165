/*
 * Stand-in for the Google sign-in API (reached as Auth.GoogleSignInApi), for running and testing the SDK here.
 * No account exists unless the run hands one in through the result Intent of the sign-in
 * Activity, with these String extras:
 *   "id_token"     - the ID token; the sign-in succeeds only when it is present and not empty
 *   "id"           - the account id
 *   "display_name" - the name shown for the account
 * Any other result (no Intent, no token) is a failed sign-in with a Status.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_DISPLAY_NAME = "display_name";

    /**
     * The Intent that starts the sign-in Activity.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Reads the sign-in Activity's result Intent.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (TextUtils.isEmpty(idToken)) {
            return new GoogleSignInResult(new Status(Status.SIGN_IN_FAILED, "no signed-in account in the result"), null);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), idToken,
                data.getStringExtra(EXTRA_DISPLAY_NAME));
        return new GoogleSignInResult(new Status(Status.SUCCESS, null), account);
    }
}

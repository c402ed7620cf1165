/*
 * Stand-in for the Google sign-in entry point (com.google.android.gms.auth.api.Auth), for running
 * and testing the SDK here. The one-letter names are the ones the SDK's GoogleUser calls:
 * e is the sign-in API handle, h the sign-in API (see SignInApi for how a run hands in an account).
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.SignInApi;
import com.google.android.gms.common.api.Api;

public final class Auth {
    public static final Api<GoogleSignInOptions> e = new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");
    public static final SignInApi h = new SignInApi();

    private Auth() {
    }
}

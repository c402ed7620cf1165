/*
 * Stand-in for the Google sign-in result (com.google.android.gms.auth.api.signin.GoogleSignInResult),
 * for running and testing the SDK here. b() tells success, a() gives the account (null when the
 * sign-in failed). See SignInApi for the Intent extras that make a sign-in succeed.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final Status status;
    private final GoogleSignInAccount account;

    public GoogleSignInResult(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    public boolean b() {
        return status.isSuccess() && account != null;
    }

    public GoogleSignInAccount a() {
        return account;
    }

    public Status getStatus() {
        return status;
    }
}

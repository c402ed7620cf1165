/*
 * Stand-in for the Google sign-in result (com.google.android.gms.auth.api.signin.GoogleSignInResult),
 * for running and testing the SDK here. The account is null when the sign-in failed. See
 * GoogleSignInApi for the Intent extras that make a sign-in succeed.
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

    public boolean isSuccess() {
        return status.isSuccess() && account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public Status getStatus() {
        return status;
    }
}

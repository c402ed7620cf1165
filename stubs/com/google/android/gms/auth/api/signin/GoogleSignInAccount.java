/*
 * Stand-in for the signed-in Google account (com.google.android.gms.auth.api.signin.GoogleSignInAccount),
 * for running and testing the SDK here. The one-letter names are the ones the SDK's GoogleUser
 * calls: a() the account id, b() the ID token, d() the display name.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String displayName;

    public GoogleSignInAccount(String id, String idToken, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
    }

    public String a() {
        return id;
    }

    public String b() {
        return idToken;
    }

    public String d() {
        return displayName;
    }
}

/*
 * Stand-in for the Google sign-in options (com.google.android.gms.auth.api.signin.GoogleSignInOptions),
 * for running and testing the SDK here. The one-letter names are the ones the SDK's GoogleUser
 * calls: d the default options; Builder.a(serverClientId) asks for an ID token for that server,
 * Builder.b() asks for the e-mail address, Builder.d() builds the options. The stand-in sign-in
 * reads none of them.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions d = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder a(String serverClientId) {
            return this;
        }

        public Builder b() {
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions();
        }
    }
}

/*
 * Stand-in for the Google Play services API handle (com.google.android.gms.common.api.Api), for
 * running and testing the SDK here. It only names an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public class Api<O> {
    public Api(String name) {
    }
}

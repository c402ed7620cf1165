/*
 * Gson fills both flags from the JSON keys google and facebook, and a missing key leaves false.
 */
package com.belvitec.innotechgamesdk.model;

/**
 * Answer of "queryBind".
 */
public class BindModel {
    private boolean google;
    private boolean facebook;

    public boolean isGoogle() {
        return google;
    }

    public boolean isFacebook() {
        return facebook;
    }
}

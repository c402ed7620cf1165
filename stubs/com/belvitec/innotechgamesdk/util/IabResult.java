/*
 * Stand-in for the in-app billing helper's result (IabResult), which games ship as source beside
 * the SDK; for running and testing the SDK here. Response 0 is success, anything else a failure.
 */
package com.belvitec.innotechgamesdk.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}

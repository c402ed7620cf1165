/*
 * Stand-in for the Facebook SDK error (com.facebook.FacebookException), for running and testing the
 * SDK here.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

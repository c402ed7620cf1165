/*
 * Stand-in for the Facebook SDK result callback (com.facebook.FacebookCallback), for running and
 * testing the SDK here.
 */
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}

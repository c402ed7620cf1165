/*
 * Routes answers to an ErrorAwareCallback by overriding both delivery methods, and keeps the
 * dialog handling of CallbackSubscriber.
 */
package com.belvitec.innotechgamesdk.callback;

import android.content.Context;

import com.belvitec.innotechgamesdk.util.L;

/**
 * The CallbackSubscriber for an ErrorAwareCallback: a failure reaches it with its Throwable.
 */
public class LoginCallWrapper<T> extends CallbackSubscriber<T> {
    private ErrorAwareCallback<T> callback;

    public LoginCallWrapper(ErrorAwareCallback<T> callback, Context context) {
        // The superclass callback stays null, so onNext and onError must both be overridden here;
        // the superclass versions would dereference it.
        super(null, context);
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        dismissProgressDialog();
        L.e("request failed: " + e);
        callback.onError(e);
    }

    @Override
    public void onNext(T t) {
        callback.onNext(t);
    }
}

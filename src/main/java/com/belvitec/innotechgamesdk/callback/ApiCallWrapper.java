package com.belvitec.innotechgamesdk.callback;

import android.content.Context;

/**
 * The CallbackSubscriber for a BoardListener.
 */
public class ApiCallWrapper<T> extends CallbackSubscriber<T> {

    public ApiCallWrapper(BoardListener<T> listener, Context context) {
        super(listener, context);
    }
}

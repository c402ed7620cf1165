package com.belvitec.innotechgamesdk.callback;

/**
 * Like ResultCallback, but onError gets the failure, so that the caller can tell a network error.
 */
public interface ErrorAwareCallback<T> {
    void onNext(T t);

    void onError(Throwable e);
}

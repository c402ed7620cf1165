package com.belvitec.innotechgamesdk.callback;

/**
 * The answer of a request: onNext with the parsed body, or onError when the request failed.
 */
public interface ResultCallback<T> {
    void onNext(T t);

    void onError();
}

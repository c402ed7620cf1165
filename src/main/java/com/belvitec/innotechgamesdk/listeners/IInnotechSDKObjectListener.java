package com.belvitec.innotechgamesdk.listeners;

/**
 * Result of an SDK call that carries data: null unless the code is 200.
 */
public interface IInnotechSDKObjectListener<T> {
    void onResult(int code, String message, T data);
}

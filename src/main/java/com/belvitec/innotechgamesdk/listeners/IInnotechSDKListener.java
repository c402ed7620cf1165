package com.belvitec.innotechgamesdk.listeners;

/**
 * Result of an SDK call: a code (200 success) and a message.
 */
public interface IInnotechSDKListener {
    void onResult(int code, String message);
}

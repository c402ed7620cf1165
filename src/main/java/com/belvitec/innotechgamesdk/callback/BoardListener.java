package com.belvitec.innotechgamesdk.callback;

/**
 * The ResultCallback that ApiCallWrapper takes.
 */
public interface BoardListener<T> extends ResultCallback<T> {
}

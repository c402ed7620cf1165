package com.belvitec.innotechgamesdk.model;

/**
 * Envelope of every backend answer: {"code":200,"data":{...}}.
 */
public class HttpResultModel<T> {
    public int code;
    public T data;
}

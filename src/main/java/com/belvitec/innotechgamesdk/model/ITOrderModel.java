/*
 * A single read-only order id, with no setter here.
 */
package com.belvitec.innotechgamesdk.model;

/**
 * Answer of "order".
 */
public class ITOrderModel {
    private String orderid;

    public String getOrderid() {
        return orderid;
    }
}

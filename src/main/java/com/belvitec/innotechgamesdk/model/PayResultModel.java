/*
 * orderid has only a getter, while partner_orderid can also be set, so only the partner's id can
 * be filled from code here.
 */
package com.belvitec.innotechgamesdk.model;

/**
 * What the game gets on a successful payment.
 */
public class PayResultModel {
    private String orderid;
    private String partner_orderid;

    public String getOrderid() {
        return orderid;
    }

    public String getPartner_orderid() {
        return partner_orderid;
    }

    public void setPartner_orderid(String partner_orderid) {
        this.partner_orderid = partner_orderid;
    }
}

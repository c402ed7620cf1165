/*
 * Persists one purchase row through SugarRecord, built from a string map by four fixed keys;
 * Utils.getFillOrders reads every saved row back.
 */
package com.belvitec.innotechgamesdk.model;

import com.orm.SugarRecord;

import java.util.Map;

/**
 * A Google purchase whose server payment is still owed; heart resubmits it.
 */
public class FillOrdersModel extends SugarRecord {
    private String orderid;
    private String partner_orderid;
    private String purchase_data;
    private String data_signature;

    /**
     * SugarRecord builds rows it reads back through a no-argument constructor, so this one must
     * stay.
     */
    public FillOrdersModel() {
    }

    /**
     * A key absent from the map leaves its field null, and nothing is stored until save() is
     * called on the record.
     */
    public FillOrdersModel(Map<String, String> params) {
        this.orderid = params.get("orderid");
        this.partner_orderid = params.get("partner_orderid");
        this.purchase_data = params.get("purchase_data");
        this.data_signature = params.get("data_signature");
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPartner_orderid() {
        return partner_orderid;
    }

    public String getPurchase_data() {
        return purchase_data;
    }

    public String getData_signature() {
        return data_signature;
    }
}

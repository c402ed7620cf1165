package com.belvitec.innotechgamesdk.model;

/**
 * MOL receipt, sent as JSON in "receipt_mol_data".
 */
public class MolResultModel {
    private String paymentId;

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }
}

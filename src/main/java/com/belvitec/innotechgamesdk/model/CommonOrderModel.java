package com.belvitec.innotechgamesdk.model;

/**
 * Shared "common" form field of the order requests: server id and role id.
 */
public class CommonOrderModel extends CommonExtraModel {
    private static final CommonOrderModel INSTANCE = new CommonOrderModel();

    public static CommonOrderModel getInstance() {
        return INSTANCE;
    }
}

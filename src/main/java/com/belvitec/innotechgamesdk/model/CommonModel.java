package com.belvitec.innotechgamesdk.model;

/**
 * Shared "common" form field of the role and log requests: server id, server name and role id.
 */
public class CommonModel extends CommonExtraModel {
    private static final CommonModel INSTANCE = new CommonModel();

    private String servername;

    public static CommonModel getInstance() {
        return INSTANCE;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }
}

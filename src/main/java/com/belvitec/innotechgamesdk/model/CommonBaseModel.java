package com.belvitec.innotechgamesdk.model;

/**
 * Shared "common" form field of the login, register and bind requests.
 */
public class CommonBaseModel {
    private static final CommonBaseModel INSTANCE = new CommonBaseModel();

    public static CommonBaseModel getInstance() {
        return INSTANCE;
    }
}

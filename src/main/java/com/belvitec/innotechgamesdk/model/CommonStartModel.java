package com.belvitec.innotechgamesdk.model;

/**
 * Shared "common" form field of the start report, with the Google advertising id.
 */
public class CommonStartModel {
    private static final CommonStartModel INSTANCE = new CommonStartModel();

    private String google_aaid;

    public static CommonStartModel getInstance() {
        return INSTANCE;
    }

    public String getGoogle_aaid() {
        return google_aaid;
    }
}

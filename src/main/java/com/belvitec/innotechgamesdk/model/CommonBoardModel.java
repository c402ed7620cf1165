package com.belvitec.innotechgamesdk.model;

/**
 * Shared "common" form field of the board request.
 */
public class CommonBoardModel {
    private static final CommonBoardModel INSTANCE = new CommonBoardModel();

    public static CommonBoardModel getInstance() {
        return INSTANCE;
    }
}

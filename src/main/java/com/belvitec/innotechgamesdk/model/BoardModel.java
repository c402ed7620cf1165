/*
 * Gson fills it from has_board and board_data, and a missing board_data stays null.
 */
package com.belvitec.innotechgamesdk.model;

/**
 * Answer of "board".
 */
public class BoardModel {
    private boolean has_board;
    private BoardInfoModel board_data;

    public boolean isHas_board() {
        return has_board;
    }

    public BoardInfoModel getBoard_data() {
        return board_data;
    }
}

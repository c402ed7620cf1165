package com.belvitec.innotechgamesdk.model;

/**
 * A notice board: type 1 intercept, 2 forced update, 3 download update, 99 notice.
 */
public class BoardInfoModel {
    private int board_type;
    private String board_title;
    /** Hex colour without '#'. */
    private String board_title_color;
    /** URL of the page shown in the WebView. */
    private String board_content;
    private String board_update_url;

    public int getBoard_type() {
        return board_type;
    }

    public String getBoard_title() {
        return board_title;
    }

    public String getBoard_title_color() {
        return board_title_color;
    }

    public String getBoard_content() {
        return board_content;
    }

    public String getBoard_update_url() {
        return board_update_url;
    }

    /**
     * board_update_url up to and including its last '/'.
     */
    public String getBaseUrl() {
        return board_update_url.substring(0, board_update_url.lastIndexOf('/') + 1);
    }

    /**
     * The file name after the last '/' of board_update_url.
     */
    public String getUrlName() {
        return board_update_url.substring(board_update_url.lastIndexOf('/') + 1);
    }
}

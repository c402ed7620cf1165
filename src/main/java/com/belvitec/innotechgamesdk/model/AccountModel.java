/*
 * A Sugar ORM record: each field is stored as a column of the table Sugar keeps for this class,
 * and the inherited SugarRecord methods save, find and delete rows. Only appName and createtime
 * can be changed after construction.
 */
package com.belvitec.innotechgamesdk.model;

import com.orm.SugarRecord;

/**
 * A saved account for quick login. usertype 1 account, 2 Google, 3 Facebook; visitor 1 for a
 * guest. appName (column APP_NAME) is the package of the game that saved it.
 */
public class AccountModel extends SugarRecord {
    private String username;
    private String displayname;
    private String userpass;
    private int usertype;
    private String loginresult;
    private int visitor;
    private long createtime;
    private String appName;

    /**
     * Sugar builds records through this empty constructor when it loads rows.
     */
    public AccountModel() {
    }

    /**
     * Leaves appName unset; only setAppName fills it in.
     */
    public AccountModel(String username, String displayname, String userpass, int usertype,
                        String loginresult, int visitor, long createtime) {
        this.username = username;
        this.displayname = displayname;
        this.userpass = userpass;
        this.usertype = usertype;
        this.loginresult = loginresult;
        this.visitor = visitor;
        this.createtime = createtime;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getUserpass() {
        return userpass;
    }

    public int getUsertype() {
        return usertype;
    }

    public String getLoginresult() {
        return loginresult;
    }

    public int getVisitor() {
        return visitor;
    }

    /**
     * There is no getter; the value is only written to the stored row.
     */
    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}

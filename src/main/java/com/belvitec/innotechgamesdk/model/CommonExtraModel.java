package com.belvitec.innotechgamesdk.model;

/**
 * Shared "common" form field of the requests made after a role is chosen: server id and role id.
 */
public class CommonExtraModel {
    private static final CommonExtraModel INSTANCE = new CommonExtraModel();

    private String serverid;
    private String roleid;

    public static CommonExtraModel getInstance() {
        return INSTANCE;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }
}

package com.belvitec.innotechgamesdk.model;

/**
 * Answer of "rolename": id is the server id.
 */
public class ServerInfoModel {
    private String id;
    private String servername;
    private String roleid;

    public String getId() {
        return id;
    }

    public String getServername() {
        return servername;
    }

    public String getRoleid() {
        return roleid;
    }
}

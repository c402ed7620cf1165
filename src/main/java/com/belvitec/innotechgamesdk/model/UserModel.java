/*
 * Plain holder of the signed-in user's fields; uid, username, token and time have setters, while
 * the two switch flags have only getters and default to false.
 */
package com.belvitec.innotechgamesdk.model;

/**
 * The signed-in user as the backend sends it.
 */
public class UserModel {
    private String uid;
    private String username;
    /**
     * ParamsUtils.setUserParams sends this token with uid and username on each request it fills.
     */
    private String token;
    private long time;
    private boolean invite_user_switch_android;
    private boolean mol_pay_switch;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isInvite_user_switch_android() {
        return invite_user_switch_android;
    }

    public boolean isMol_pay_switch() {
        return mol_pay_switch;
    }
}

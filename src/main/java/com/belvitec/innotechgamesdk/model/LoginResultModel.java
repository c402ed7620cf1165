package com.belvitec.innotechgamesdk.model;

/**
 * What the game gets on a successful login.
 */
public class LoginResultModel {
    private UserModel userModel;

    public LoginResultModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public UserModel getUserModel() {
        return userModel;
    }
}

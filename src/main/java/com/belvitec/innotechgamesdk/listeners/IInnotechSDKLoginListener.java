package com.belvitec.innotechgamesdk.listeners;

import com.belvitec.innotechgamesdk.model.LoginResultModel;

/**
 * Result of a login: the model is null unless the code is 200.
 */
public interface IInnotechSDKLoginListener {
    void onLogin(int code, String message, LoginResultModel loginResultModel);
}

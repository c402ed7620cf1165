/*
 * Stand-in for the Facebook activity-result router (com.facebook.CallbackManager), for running and
 * testing the SDK here. It hands the login Activity's result (request code
 * FacebookSdk.LOGIN_REQUEST_CODE) to the handler LoginManager registered on it.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    private ResultHandler loginHandler;

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookSdk.LOGIN_REQUEST_CODE || loginHandler == null) {
            return false;
        }
        loginHandler.onResult(resultCode, data);
        return true;
    }

    public void setLoginHandler(ResultHandler loginHandler) {
        this.loginHandler = loginHandler;
    }

    public interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}

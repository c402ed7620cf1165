/*
 * Drives Facebook sign-in and uses its result either to log in to the backend or to bind Facebook
 * to the already signed-in user. The constructor registers one callback with LoginManager; login()
 * or bindFacebook() starts the Facebook flow, the host activity must forward its results through
 * onActivityResult, and the callback then picks the login or the bind request by the isBind flag.
 * Both requests send the common fields and the account's loginresult. A success saves the account
 * locally and tells the game's listener; failures reach the listener directly or through
 * InnotechMethod's error helpers.
 */
package com.belvitec.innotechgamesdk.plugin;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserLoginServiceImpl;
import com.belvitec.innotechgamesdk.callback.ErrorAwareCallback;
import com.belvitec.innotechgamesdk.callback.LoginCallWrapper;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.CommonBaseModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.belvitec.innotechgamesdk.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Facebook sign-in (usertype 3) and binding, the twin of GoogleUser.
 */
public class FacebookUser {
    /**
     * Starts the Facebook flow and reads result strings, so it must be the activity whose
     * onActivityResult forwards here.
     */
    private Activity context;
    /**
     * Created in initSDK; onActivityResult hands Facebook's results to it, which fires the
     * registered callback.
     */
    private CallbackManager callbackManager;
    private IInnotechSDKLoginListener loginListener;
    private IInnotechSDKListener bindListener;
    /**
     * Set by bindFacebook and cleared before the bind request or the failure report, so the next
     * result is treated as a login again.
     */
    private boolean isBind;

    public FacebookUser(Activity activity) {
        this.context = activity;
        initSDK();
    }

    public void initSDK() {
        // A new manager on each call; only the one stored in the field receives results through
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                // The access token and user id go into the account built below as this JSON text.
                JsonObject tokenJson = new JsonObject();
                tokenJson.addProperty("access_token", accessToken.getToken());
                tokenJson.addProperty("user_id", accessToken.getUserId());
                // When no current profile is available the user id is used as the name.
                Profile profile = Profile.getCurrentProfile();
                // Utils.saveOrUpdateUser, called after a successful request, replaces a saved row
                // with the same username and usertype instead of adding one.
                AccountModel account = new AccountModel(accessToken.getUserId(),
                        profile != null ? profile.getName() : accessToken.getUserId(), null,
                        3, tokenJson.toString(), 0, System.currentTimeMillis());
                if (isBind) {
                    // Cleared before the request so a later callback is not taken for a bind.
                    isBind = false;
                    bind(account);
                } else {
                    login(account);
                }
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook dialog is reported the same way as an error, with the text
                // "cancelled".
                onSignInFailed("cancelled");
            }

            @Override
            public void onError(FacebookException e) {
                onSignInFailed(e.toString());
            }
        });
    }

    /**
     * Only starts the Facebook flow; the backend request happens in the callback once
     * onActivityResult delivers the result.
     */
    public void login() {
        LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile"));
    }

    public void bindFacebook(IInnotechSDKListener bindListener) {
        // The listener and flag must be set before login() starts the flow, because the callback
        // reads isBind to choose bind over login.
        this.bindListener = bindListener;
        isBind = true;
        login();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.e("FacebookUser：onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Without this forwarding no FacebookCallback method runs, so neither login nor bind ever
        // happens.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void setLoginListener(IInnotechSDKLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Records the error with InnotechMethod.sdklog, then tells only the listener of the flow in
     * progress, always with code 400000; with no listener set the game hears nothing.
     */
    private void onSignInFailed(String error) {
        InnotechMethod.sdklog(context, "facebook_user", "Facebook sign-in error:" + error);
        if (isBind) {
            isBind = false;
            if (bindListener != null) {
                bindListener.onResult(400000, context.getString(R.string.uh_error_bind_facebook));
            }
        } else if (loginListener != null) {
            loginListener.onLogin(400000, context.getString(R.string.uh_error_facebook_signin), null);
        }
    }

    /**
     * Sends usertype 3 with the common fields and the account's loginresult; on code 200 the user
     * is stored before the account is saved and the listener called, so the listener already sees
     * the signed-in user.
     */
    private void login(final AccountModel account) {
        Map<String, String> params = new HashMap<>();
        params.put("common", new Gson().toJson(CommonBaseModel.getInstance()));
        params.put("usertype", "3");
        params.put("loginresult", account.getLoginresult());
        UserLoginServiceImpl.getInstance().login(new LoginCallWrapper<>(new ErrorAwareCallback<HttpResultModel<UserModel>>() {
            @Override
            public void onNext(HttpResultModel<UserModel> model) {
                if (model.code == 200) {
                    // Set first because ParamsUtils.setUserParams reads it for later requests such
                    // as bind.
                    ConstantsValues.userModel = model.data;
                    Utils.saveOrUpdateUser(context, account);
                    if (loginListener != null) {
                        loginListener.onLogin(200, context.getString(R.string.uh_success_login), new LoginResultModel(ConstantsValues.userModel));
                    }
                } else {
                    // Other codes go to dealError, which maps known codes to their own text and
                    // sends 400000 for the rest.
                    InnotechMethod.dealError(context, model.code, loginListener);
                }
            }

            @Override
            public void onError(Throwable exception) {
                // Thrown request failures reach the login listener with the Facebook sign-in error
                // text and no toast.
                InnotechMethod.dealErrorNoToast(context, exception, loginListener, context.getString(R.string.uh_error_facebook_signin));
            }
        }, context), params);
    }

    /**
     * Needs a signed-in user: setUserParams adds uid, token and username only when
     * ConstantsValues.userModel is set, otherwise the request goes without them.
     */
    private void bind(final AccountModel account) {
        Map<String, String> params = new HashMap<>();
        params.put("common", new Gson().toJson(CommonBaseModel.getInstance()));
        ParamsUtils.setUserParams(params);
        params.put("loginresult", account.getLoginresult());
        UserLoginServiceImpl.getInstance().bindFacebook(new LoginCallWrapper<>(new ErrorAwareCallback<HttpResultModel>() {
            @Override
            public void onNext(HttpResultModel model) {
                L.e("bindFacebook onNext");
                // Five codes are told apart; each is logged and passed on with its own text, and
                // any other code becomes 400000 with the bind error text, always only when
                // bindListener is set.
                if (model.code == 200) {
                    // Only a successful bind saves the Facebook account locally.
                    Utils.saveOrUpdateUser(context, account);
                    if (bindListener != null) {
                        L.e(context.getString(R.string.uh_success_bind_facebook));
                        bindListener.onResult(200, context.getString(R.string.uh_success_bind_facebook));
                    }
                } else if (model.code == 10400) {
                    if (bindListener != null) {
                        L.e(context.getString(R.string.uh_invalidate_refresh_token));
                        bindListener.onResult(10400, context.getString(R.string.uh_invalidate_refresh_token));
                    }
                } else if (model.code == 104047) {
                    if (bindListener != null) {
                        L.e(context.getString(R.string.uh_error_4047));
                        bindListener.onResult(104047, context.getString(R.string.uh_error_4047));
                    }
                } else if (model.code == 104048) {
                    if (bindListener != null) {
                        L.e(context.getString(R.string.uh_error_4048));
                        bindListener.onResult(104048, context.getString(R.string.uh_error_4048));
                    }
                } else if (model.code == 104049) {
                    if (bindListener != null) {
                        L.e(context.getString(R.string.uh_error_4049));
                        bindListener.onResult(104049, context.getString(R.string.uh_error_4049));
                    }
                } else {
                    if (bindListener != null) {
                        L.e(context.getString(R.string.uh_error_bind_facebook));
                        bindListener.onResult(400000, context.getString(R.string.uh_error_bind_facebook));
                    }
                }
            }

            @Override
            public void onError(Throwable exception) {
                InnotechMethod.dealErrorNoToast(context, exception, bindListener, context.getString(R.string.uh_error_bind_facebook));
            }
        }, context), params);
    }
}

/*
 * Signs users in with Google and then either logs them in to the SDK backend or binds the Google
 * account to the current SDK user. login() and bindGoogle() both launch the sign-in intent with
 * request code 9001, and the host activity must pass its results to onActivityResult. That method
 * reads the ID token and calls the bind or login endpoint, depending on the isBind flag that
 * bindGoogle() sets. A FragmentActivity host gets an auto-managed client, while any other activity
 * relies on onStart and onStop to connect and disconnect.
 */
package com.belvitec.innotechgamesdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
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

import java.util.HashMap;
import java.util.Map;

public class GoogleUser implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient mGoogleApiClient;
    private Activity context;
    private IInnotechSDKLoginListener loginListener;
    /**
     * Receives bind outcomes only; login outcomes and sign-in failures go to loginListener.
     */
    private IInnotechSDKListener bindListener;
    /**
     * Set by bindGoogle and cleared only when a successful sign-in result is read, so a failed or
     * cancelled sign-in leaves it set and the next successful sign-in is treated as a bind.
     */
    private boolean isBind;
    /**
     * True when a FragmentActivity auto-manages the client; onStart and onStop then leave
     * connecting to the library.
     */
    private boolean isAuto;

    public GoogleUser(Activity activity) {
        this.context = activity;
        initSDK();
    }

    /**
     * Requests the ID token for the server client id, plus the email; the token is what the
     * backend receives. Calling this again replaces the client.
     */
    public void initSDK() {
        // Configure Google sign-in options
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.server_client_id))
                .requestEmail()
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        // In this case enableAutoManage also registers this object as the connection-failed
        // listener.
        if (context instanceof FragmentActivity) {
            isAuto = true;
            builder
                    .enableAutoManage((FragmentActivity) context, this);
        } else {
            isAuto = false;
            builder
                    .addOnConnectionFailedListener(this);
        }
        mGoogleApiClient = builder
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Request code 9001 must match the check in onActivityResult.
     */
    public void login() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        context.startActivityForResult(signInIntent, 9001);
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only a failed connection is reported, as 400003, and only when a login listener is set;
        // bind callers are not told.
        if (!connectionResult.isSuccess()) {
            if (loginListener != null) {
                L.e(context.getString(R.string.uh_error_connection_service));
                loginListener.onLogin(400003, context.getString(R.string.uh_error_connection_service), null);
            }
        }
    }

    /**
     * Reconnects straight away after a suspension.
     */
    @Override
    public void onConnectionSuspended(int i) {
        // 重新连接
        mGoogleApiClient.connect();
    }

    /**
     * Only a client that is not auto-managed needs a manual connect; the host should call this
     * from its own onStart.
     */
    public void onStart() {
        if (!isAuto) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Counterpart of onStart; it disconnects only a manually managed client that is currently
     * connected.
     */
    public void onStop() {
        if (!isAuto) {
            // 断开链接
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.e("GoogleUser：onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                final GoogleSignInAccount acct = result.getSignInAccount();
                final JsonObject idTokenJson = new JsonObject();
                // Only the ID token is sent, wrapped as a JSON object with a single id_token field
                // in the loginresult parameter.
                idTokenJson.addProperty("id_token", acct.getIdToken());
                if (isBind) {
                    // Cleared before the request, so a later sign-in goes to login unless
                    // bindGoogle is called again.
                    isBind = false;
                    Map<String, String> params = new HashMap<>();
                    params.put("common", new Gson().toJson(CommonBaseModel.getInstance()));
                    // Bind adds user fields from ParamsUtils to attach Google to the current SDK
                    // user; login sends only common fields, usertype 2 and the token.
                    ParamsUtils.setUserParams(params);
                    params.put("loginresult", idTokenJson.toString());
                    UserLoginServiceImpl.getInstance().bindGoogle(new LoginCallWrapper<>(new ErrorAwareCallback<HttpResultModel>() {
                        @Override
                        public void onNext(HttpResultModel model) {
                            L.e("bindGoogle onNext");
                            if (model.code == 200) {
                                // On success the Google account is stored locally with type 2, the
                                // token JSON and the current time, the same record the login path
                                // stores.
                                Utils.saveOrUpdateUser(context, new AccountModel(acct.getId(), acct.getDisplayName(), null,
                                        2, idTokenJson.toString(), 0, System.currentTimeMillis()));
                                if (bindListener != null) {
                                    L.e(context.getString(R.string.uh_success_bind_google));
                                    bindListener.onResult(200, context.getString(R.string.uh_success_bind_google));
                                }
                            } else if (model.code == 10400) {
                                if (bindListener != null) {
                                    L.e(context.getString(R.string.uh_invalidate_refresh_token));
                                    bindListener.onResult(10400,context.getString(R.string.uh_invalidate_refresh_token));
                                }
                            } else if (model.code == 104047) {
                                if (bindListener != null) {
                                    L.e(context.getString(R.string.uh_error_4047));
                                    bindListener.onResult(104047,context.getString(R.string.uh_error_4047));
                                }
                            } else if (model.code == 104048) {
                                if (bindListener != null) {
                                    L.e(context.getString(R.string.uh_error_4048));
                                    bindListener.onResult(104048,context.getString(R.string.uh_error_4048));
                                }
                            } else if (model.code == 104049) {
                                if (bindListener != null) {
                                    L.e(context.getString(R.string.uh_error_4049));
                                    bindListener.onResult(104049,context.getString(R.string.uh_error_4049));
                                }
                            } else {
                                if (bindListener != null) {
                                    L.e(context.getString(R.string.uh_error_bind_google));
                                    bindListener.onResult(400000, context.getString(R.string.uh_error_bind_google));
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable exception) {
                            // Transport errors go through dealErrorNoToast with the bind error
                            // text.
                            InnotechMethod.dealErrorNoToast(context, exception, bindListener, context.getString(R.string.uh_error_bind_google));
                        }
                    }, context), params);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("common", new Gson().toJson(CommonBaseModel.getInstance()));
                    params.put("usertype", "2");
                    params.put("loginresult", idTokenJson.toString());
                    UserLoginServiceImpl.getInstance().login(new LoginCallWrapper<>(new ErrorAwareCallback<HttpResultModel<UserModel>>() {
                        @Override
                        public void onNext(HttpResultModel<UserModel> model) {
                            if (model.code == 200) {
                                // The user model is kept in the shared ConstantsValues.userModel,
                                // and the login result given to the listener is built from it.
                                ConstantsValues.userModel = model.data;
                                Utils.saveOrUpdateUser(context, new AccountModel(acct.getId(), acct.getDisplayName(), null,
                                        2, idTokenJson.toString(), 0, System.currentTimeMillis()));
                                if (loginListener != null) {
                                    LoginResultModel loginResultModel = new LoginResultModel(ConstantsValues.userModel);
                                    loginListener.onLogin(200, context.getString(R.string.uh_success_login), loginResultModel);
                                }
                            } else {
                                // InnotechMethod.dealError maps non-200 codes for the login
                                // listener.
                                InnotechMethod.dealError(context, model.code, loginListener);
                            }
                        }

                        @Override
                        public void onError(Throwable exception) {
                            InnotechMethod.dealErrorNoToast(context, exception, loginListener, context.getString(R.string.uh_error_google_signin));
                        }
                    }, context), params);
                }
            } else {
                // A failed or cancelled sign-in is logged with its status text, which stays empty
                // when the status is null, and reported as 400000. This also happens for a bind
                // attempt, which goes to the login listener, and nothing is logged or reported
                // when no login listener is set.
                if (loginListener != null) {
                    L.e(context.getString(R.string.uh_error_google_signin));
                    String error = "";
                    if (result.getStatus() != null) {
                        error = result.getStatus().toString();
                    }
                    InnotechMethod.sdklog(context,"google_user","GoogleSignInResult error:" + error);
                    loginListener.onLogin(400000, context.getString(R.string.uh_error_google_signin), null);
                }
            }
        }
    }

    public void setLoginListener(IInnotechSDKLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Stores the bind listener and starts the same sign-in as login(); the isBind flag routes the
     * result.
     */
    public void bindGoogle(IInnotechSDKListener bindListener) {
        this.bindListener = bindListener;
        isBind = true;
        login();
    }
}

/*
 * Username and password login dialog that also leads to the register, change-password and
 * choose-login dialogs. Each navigation stores the new dialog in ConstantsValues.loginDialog
 * before dismissing this one. A login checks the input locally and sends it with usertype "1". On
 * success it stores the returned user globally, saves the account locally, and then fetches the
 * login board. The board reply either opens one of four board dialogs or reports success to the
 * listener. Login errors go to the shared error handler, and the dialog stays open.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserLoginServiceImpl;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.BoardModel;
import com.belvitec.innotechgamesdk.model.CommonBaseModel;
import com.belvitec.innotechgamesdk.model.CommonBoardModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.callback.CallbackSubscriber;
import com.belvitec.innotechgamesdk.callback.ResultCallback;
import com.belvitec.innotechgamesdk.callback.ErrorAwareCallback;
import com.belvitec.innotechgamesdk.callback.LoginCallWrapper;
import com.belvitec.innotechgamesdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Like ChangePasswordDialog, one instance handles clicks for four controls and watches the text of
 * both fields.
 */
public class LoginDialog implements View.OnClickListener, TextWatcher {

    private Context context;
    private Dialog dialog;

    private View view;
    private EditText usernameEdit, passwordEdit;
    private ImageView backIcon, usernameIcon, passwordIcon;
    private TextView changePasswordText;
    private Button registerButton, loginButton;

    /**
     * May be null; every direct report is guarded, and it is passed on unchanged to each dialog
     * opened from here.
     */
    private IInnotechSDKLoginListener listener;

    public LoginDialog(Context context, IInnotechSDKLoginListener listener) {
        this.context = context;
        this.listener = listener;
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.uh_dialog_login, null);

        backIcon = (ImageView) view.findViewById(R.id.iv_back);
        usernameIcon = (ImageView) view.findViewById(R.id.iv_username);
        passwordIcon = (ImageView) view.findViewById(R.id.iv_userpass);
        usernameEdit = (EditText) view.findViewById(R.id.et_username);
        passwordEdit = (EditText) view.findViewById(R.id.et_userpass);
        changePasswordText = (TextView) view.findViewById(R.id.tv_change_password);
        registerButton = (Button) view.findViewById(R.id.btn_reg);
        loginButton = (Button) view.findViewById(R.id.btn_login);

        backIcon.setOnClickListener(this);
        changePasswordText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        usernameEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);

        // Back press and outside touches are disabled, so the user leaves only through the buttons
        // or by finishing the login.
        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            ConstantsValues.loginDialog = new ChooseLoginDialog(context, listener).show();
            dialog.dismiss();

        } else if (view.getId() == R.id.btn_reg) {
            ConstantsValues.loginDialog = new RegisterDialog(context, listener).show();
            dialog.dismiss();

        } else if (view.getId() == R.id.btn_login) {
            // The dialog stays open while the request runs; it closes only once the board step
            // finishes.
            attemptLogin();

        } else if (view.getId() == R.id.tv_change_password) {
            ConstantsValues.loginDialog = new ChangePasswordDialog(context, listener).show();
            dialog.dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * For example, username "bob" with an empty password makes the user icon orange, leaves the
     * password icon gray, and keeps Login disabled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (!TextUtils.isEmpty(username)) {
            usernameIcon.setImageResource(R.mipmap.uh_icon_user_orange);
        } else {
            usernameIcon.setImageResource(R.mipmap.uh_icon_user_gray);
        }

        if (!TextUtils.isEmpty(password)) {
            passwordIcon.setImageResource(R.mipmap.uh_icon_password_orange);
        } else {
            passwordIcon.setImageResource(R.mipmap.uh_icon_password_gray);
        }

        // Login is enabled only when both fields are non-empty; attemptLogin still checks the
        // formats.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            loginButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.uh_btn_green));
            loginButton.setEnabled(true);
        } else {
            loginButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.uh_btn_gray));
            loginButton.setEnabled(false);
        }
    }

    /**
     * Checks run in order: empty username, username format, empty password, password format. The
     * first failure shows its toast and no request is sent.
     */
    private void attemptLogin() {
        final String username = usernameEdit.getText().toString();
        final String password = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(username)) {
            Toast.makeText(context, context.getString(R.string.uh_empty_username), Toast.LENGTH_SHORT).show();
            return;

        } else if (!Utils.isRightToUsername(username)) {
            Toast.makeText(context, context.getString(R.string.uh_error_username), Toast.LENGTH_SHORT).show();
            return;

        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, context.getString(R.string.uh_empty_userpass), Toast.LENGTH_SHORT).show();
            return;

        } else if (!Utils.isRightToPassword(password)) {
            Toast.makeText(context, context.getString(R.string.uh_error_userpass), Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> options = new HashMap<>();
        options.put("common", new Gson().toJson(CommonBaseModel.getInstance()));
        options.put("username", username);
        options.put("userpass", password);
        // Usertype "1" is the type also used for the saved account below, and loginresult is sent
        // empty.
        options.put("usertype", "1");
        options.put("loginresult", "");
        UserLoginServiceImpl.getInstance().login(new LoginCallWrapper<>(new ErrorAwareCallback() {

            @Override
            public void onNext(Object data) {
                handleResult((HttpResultModel) data);
            }

            public void handleResult(HttpResultModel<UserModel> result) {
                if (result.code == 200) {
                    // Must be set before checkBoard, which reads the uid, token and username from
                    // this model.
                    ConstantsValues.userModel = result.data;
                    // Saved as account type 1 with the current time in milliseconds, under the
                    // same username key that ChangePasswordDialog deletes after a password change.
                    Utils.saveOrUpdateUser(context, new AccountModel(username, username, password, 1, null, 0, System.currentTimeMillis()));
                    checkBoard();
                } else {
                    // Non-200 replies go to the shared handler with the code; the dialog stays
                    // open for another try.
                    InnotechMethod.dealError(context, result.code, listener);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Transport errors use the login error text as the fallback message.
                InnotechMethod.dealError(context, e, listener, context.getString(R.string.uh_error_login));
            }
        }, context), options);
    }

    // Shows the board dialog matching the board type, or finishes the login when there is no board.
    private void checkBoard() {
        // Sends the JSON of the shared board model with the uid as a string, the token and the
        // username from the model stored after login.
        UserLoginServiceImpl.getInstance().board(new CallbackSubscriber<>(new ResultCallback() {

            @Override
            public void onNext(Object data) {
                handleResult((HttpResultModel) data);
            }

            public void handleResult(HttpResultModel<BoardModel> result) {
                if (result.code == 200) {
                    BoardModel model = result.data;
                    if (model != null && model.isHas_board()) {
                        if (model.getBoard_data() != null) {
                            // Types 1, 2, 3 and 99 open their board dialogs, which take over from
                            // here; any other value, such as 4, reports success at once.
                            switch (model.getBoard_data().getBoard_type()) {
                                case 1:
                                    ConstantsValues.loginDialog = new InterceptNoticeDialog(context, listener).setBoardInfo(model.getBoard_data()).show();
                                    break;
                                case 2:
                                    ConstantsValues.loginDialog = new ForcedUpdateDialog(context, listener).setBoardInfo(model.getBoard_data()).show();
                                    break;
                                case 3:
                                    ConstantsValues.loginDialog = new DownloadUpdateDialog(context, listener).setBoardInfo(model.getBoard_data()).show();
                                    break;
                                case 99:
                                    ConstantsValues.loginDialog = new NoticeDialog(context, listener).setBoardInfo(model.getBoard_data()).show();
                                    break;
                                default:
                                    notifyLoginSuccess();
                                    break;
                            }
                        } else {
                            notifyLoginSuccess();
                        }
                        // Closes the login dialog after any board branch, whether a board dialog
                        // opened or success was reported.
                        dialog.dismiss();
                    } else {
                        notifyLoginSuccess();
                    }
                } else {
                    // A failed board lookup still completes the login, so the board is never
                    // required to sign in.
                    notifyLoginSuccess();
                }
            }

            @Override
            public void onError() {
                // Request errors also fall through to success.
                notifyLoginSuccess();
            }
        }, context), new Gson().toJson(CommonBoardModel.getInstance()), ConstantsValues.userModel.getUid() + "", ConstantsValues.userModel.getToken(), ConstantsValues.userModel.getUsername());
    }

    /**
     * Builds the result from the global userModel set after the login reply, reports code 200, and
     * then closes this dialog.
     */
    private void notifyLoginSuccess() {
        if (listener != null) {
            LoginResultModel resultModel = new LoginResultModel(ConstantsValues.userModel);
            listener.onLogin(200, context.getString(R.string.uh_success_login), resultModel);
        }
        dialog.dismiss();
    }
}

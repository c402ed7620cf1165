/*
 * Shows a non-cancelable registration form with username and password fields. A TextWatcher on
 * both fields tints their icons and enables the confirm button only while both are non-empty.
 * Confirm validates the input locally, then sends a type 1, non-visitor registration. On success
 * it stores the returned user in ConstantsValues.userModel, saves the entered credentials locally
 * and runs the same board check as quick login before reporting success. The back button swaps to
 * LoginDialog.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserLoginServiceImpl;
import com.belvitec.innotechgamesdk.callback.CallbackSubscriber;
import com.belvitec.innotechgamesdk.callback.ResultCallback;
import com.belvitec.innotechgamesdk.callback.ErrorAwareCallback;
import com.belvitec.innotechgamesdk.callback.LoginCallWrapper;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.BoardModel;
import com.belvitec.innotechgamesdk.model.CommonBaseModel;
import com.belvitec.innotechgamesdk.model.CommonBoardModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 */

public class RegisterDialog implements TextWatcher, View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private View contentView;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button confirmButton;
    private ImageView backButton;
    private ImageView userIcon;
    private ImageView passwordIcon;
    private IInnotechSDKLoginListener loginListener;

    public RegisterDialog(Context context, IInnotechSDKLoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.uh_dialog_register, null);
        userIcon = (ImageView) contentView.findViewById(R.id.iv_username);
        passwordIcon = (ImageView) contentView.findViewById(R.id.iv_userpass);
        usernameEdit = (EditText) contentView.findViewById(R.id.et_username);
        passwordEdit = (EditText) contentView.findViewById(R.id.et_userpass);
        backButton = (ImageView) contentView.findViewById(R.id.iv_back);
        confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // One watcher instance is attached to both fields, so afterTextChanged re-checks both
        // fields on every edit.
        usernameEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);

        // Non-cancelable, so the form is only left through the back button or a finished
        // registration.
        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowLp = window.getAttributes();
        window.setAttributes(windowLp);
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            // Replaces the global loginDialog reference with a new LoginDialog before this dialog
            // is dismissed.
            ConstantsValues.loginDialog = new LoginDialog(context, loginListener).show();
            dialog.dismiss();
        } else if (v.getId() == R.id.btn_confirm) {
            // Final because the success callback reuses it when saving the account.
            final String username = usernameEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            // The checks run in order and only the first failure is shown as a toast: empty
            // username, then username format, then empty password, then password format.
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(context, context.getString(R.string.uh_empty_username), Toast.LENGTH_SHORT).show();
            } else if (!Utils.isRightToUsername(username)) {
                Toast.makeText(context, context.getString(R.string.uh_error_username), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(context, context.getString(R.string.uh_empty_userpass), Toast.LENGTH_SHORT).show();
            } else if (!Utils.isRightToPassword(password)) {
                Toast.makeText(context, context.getString(R.string.uh_error_userpass), Toast.LENGTH_SHORT).show();
            } else {
                // 注册
                Map<String, String> params = new HashMap<>();
                // The request carries the common JSON, the credentials, usertype "1" and visitor
                // "0".
                params.put("common", new Gson().toJson(CommonBaseModel.getInstance()));
                params.put("username", username);
                params.put("userpass", password);
                params.put("usertype", "1");
                params.put("visitor", "0");
                UserLoginServiceImpl.getInstance().reg(new LoginCallWrapper<>(new ErrorAwareCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleRegisterResult((HttpResultModel<UserModel>) o);
                    }

                    public void handleRegisterResult(HttpResultModel<UserModel> response) {
                        // The returned user has to be stored globally first, because requestBoard
                        // reads its uid and token. The entered credentials are saved locally
                        // before the board check.
                        if (response.code == 200) {
                            // success
                            ConstantsValues.userModel = response.data;
                            // 保存账号到数据库
                            Utils.saveOrUpdateUser(context, new AccountModel(username, username, password, 1, null, 0, System.currentTimeMillis()));
                            // 检测公告
                            requestBoard();
                        } else {
                            // A non-200 code goes to dealError together with the login listener.
                            InnotechMethod.dealError(context, response.code, loginListener);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Network or parsing failures go to dealError with the register error
                        // text.
                        InnotechMethod.dealError(context, throwable, loginListener, context.getString(R.string.uh_error_register));
                    }
                }, context), params);
            }
        }
    }

    /**
     * Required by TextWatcher; all the work happens in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Required by TextWatcher; left empty for the same reason.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads both fields whichever one changed, since the same watcher serves both.
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (!TextUtils.isEmpty(username)) {
            userIcon.setImageResource(R.mipmap.uh_icon_user_orange);
        } else {
            userIcon.setImageResource(R.mipmap.uh_icon_user_gray);
        }
        if (!TextUtils.isEmpty(password)) {
            passwordIcon.setImageResource(R.mipmap.uh_icon_password_orange);
        } else {
            passwordIcon.setImageResource(R.mipmap.uh_icon_password_gray);
        }
        // Only emptiness is checked here; format rules wait for confirm. For example, username
        // "abc" with an empty password leaves the button gray and disabled.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            confirmButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.uh_btn_green));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.uh_btn_gray));
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Same board flow as quick login: types 1, 2, 3 and 99 open their own dialog, and every other
     * outcome reports success. It depends on ConstantsValues.userModel being set beforehand.
     */
    private void requestBoard() {
        UserLoginServiceImpl.getInstance().board(new CallbackSubscriber<>(new ResultCallback() {
            @Override
            public void onNext(Object o) {
                handleBoardResult((HttpResultModel<BoardModel>) o);
            }

            public void handleBoardResult(HttpResultModel<BoardModel> boardResult) {
                if (boardResult.code == 200) {
                    BoardModel boardModel = boardResult.data;
                    if (boardModel != null && boardModel.isHas_board()) {
                        if (boardModel.getBoard_data() != null) {
                            switch (boardModel.getBoard_data().getBoard_type()) {
                                case 1:
                                    ConstantsValues.loginDialog = new InterceptNoticeDialog(context, loginListener).setBoardInfo(boardModel.getBoard_data()).show();
                                    break;
                                case 2:
                                    ConstantsValues.loginDialog = new ForcedUpdateDialog(context, loginListener).setBoardInfo(boardModel.getBoard_data()).show();
                                    break;
                                case 3:
                                    ConstantsValues.loginDialog = new DownloadUpdateDialog(context, loginListener).setBoardInfo(boardModel.getBoard_data()).show();
                                    break;
                                case 99:
                                    ConstantsValues.loginDialog = new NoticeDialog(context, loginListener).setBoardInfo(boardModel.getBoard_data()).show();
                                    break;
                                default:
                                    notifyLoginSuccess();
                                    break;
                            }
                        } else {
                            notifyLoginSuccess();
                        }
                        // Closes the form once a board dialog has taken over; the default and
                        // null-data paths reach this line after already dismissing it.
                        dialog.dismiss();
                    } else {
                        notifyLoginSuccess();
                    }
                } else {
                    notifyLoginSuccess();
                }
            }

            @Override
            public void onError() {
                // A failed board request still completes registration as a login.
                notifyLoginSuccess();
            }
        }, context), new Gson().toJson(CommonBoardModel.getInstance()),
                "" + ConstantsValues.userModel.getUid(), ConstantsValues.userModel.getToken(), ConstantsValues.userModel.getUsername());
    }

    /**
     * Same as the quick-login version, except that the message passed to the listener is the
     * enter-game string.
     */
    private void notifyLoginSuccess() {
        if (loginListener != null) {
            LoginResultModel loginResultModel = new LoginResultModel(ConstantsValues.userModel);
            loginListener.onLogin(200, context.getString(R.string.uh_enter_game), loginResultModel);
        }
        dialog.dismiss();
    }
}

/*
 * Collects a username, the old password and a new password in a dialog that can't be cancelled,
 * checks them locally and sends them to the change-password service. On success it stores the
 * returned user in ConstantsValues.userModel, deletes the saved account of type "1" for that
 * username, and sends the user back to the login dialog. On failure it shows a toast and reports
 * an error to the listener. The class watches the text of all three fields, turning icons orange
 * and enabling Confirm only while all three are filled. The back arrow also returns to the login
 * dialog, stored in ConstantsValues.loginDialog.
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
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.CommonBaseModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.callback.ErrorAwareCallback;
import com.belvitec.innotechgamesdk.callback.LoginCallWrapper;
import com.belvitec.innotechgamesdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordDialog implements View.OnClickListener, TextWatcher {

    private Context context;
    private Dialog dialog;

    private View view;
    /**
     * All three fields share this object as their TextWatcher, so afterTextChanged re-reads every
     * field rather than using the changed text.
     */
    private EditText usernameEdit, oldPasswordEdit, newPasswordEdit;
    private ImageView backIcon, usernameIcon, oldPasswordIcon, newPasswordIcon;
    private Button confirmButton;

    private IInnotechSDKLoginListener listener;

    public ChangePasswordDialog(Context context, IInnotechSDKLoginListener listener) {
        this.context = context;
        this.listener = listener;
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.uh_dialog_change_password, null);

        usernameIcon = (ImageView) view.findViewById(R.id.iv_username);
        oldPasswordIcon = (ImageView) view.findViewById(R.id.iv_oldpass);
        newPasswordIcon = (ImageView) view.findViewById(R.id.iv_newpass);
        usernameEdit = (EditText) view.findViewById(R.id.et_username);
        oldPasswordEdit = (EditText) view.findViewById(R.id.et_oldpass);
        newPasswordEdit = (EditText) view.findViewById(R.id.et_newpass);
        backIcon = (ImageView) view.findViewById(R.id.iv_back);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);

        backIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        usernameEdit.addTextChangedListener(this);
        oldPasswordEdit.addTextChangedListener(this);
        newPasswordEdit.addTextChangedListener(this);

        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(view);
        // A transparent window background lets only the inflated layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
            ConstantsValues.loginDialog = new LoginDialog(context, listener).show();
            dialog.dismiss();

        } else if (view.getId() == R.id.btn_confirm) {
            // Kept final because the response callback uses the username after the request
            // returns.
            final String username = usernameEdit.getText().toString();
            final String oldPassword = oldPasswordEdit.getText().toString();
            final String newPassword = newPasswordEdit.getText().toString();

            // Checks run in order: empty username, username format, empty old password, empty new
            // password, then both password formats. The first failure shows a toast and returns
            // without a request. For example, an empty username with empty passwords shows only
            // the empty-username message.
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(context, context.getString(R.string.uh_empty_username), Toast.LENGTH_SHORT).show();
                return;

            } else if (!Utils.isRightToUsername(username)) {
                Toast.makeText(context, context.getString(R.string.uh_error_username), Toast.LENGTH_SHORT).show();
                return;

            } else if (TextUtils.isEmpty(oldPassword)) {
                Toast.makeText(context, context.getString(R.string.uh_empty_oldpass), Toast.LENGTH_SHORT).show();
                return;

            } else if (TextUtils.isEmpty(newPassword)) {
                Toast.makeText(context, context.getString(R.string.uh_empty_newpass), Toast.LENGTH_SHORT).show();
                return;

            } else if (!Utils.isRightToPassword(oldPassword) || !Utils.isRightToPassword(newPassword)) {
                Toast.makeText(context, context.getString(R.string.uh_error_userpass), Toast.LENGTH_SHORT).show();
                return;
            }

            Map<String, String> options = new HashMap<>();
            // The old password goes under "userpass" and the new one under "newpass", next to the
            // JSON of the shared base model.
            options.put("common", new Gson().toJson(CommonBaseModel.getInstance()));
            options.put("username", username);
            options.put("userpass", oldPassword);
            options.put("newpass", newPassword);
            UserLoginServiceImpl.getInstance().changepass(new LoginCallWrapper<>(new ErrorAwareCallback() {

                @Override
                public void onNext(Object data) {
                    handleResult((HttpResultModel) data);
                }

                public void handleResult(HttpResultModel<UserModel> result) {
                    if (result.code == 200) {
                        // The server's returned user replaces the global session model.
                        ConstantsValues.userModel = result.data;
                        // LoginDialog saves password accounts with usertype 1, so this removes the
                        // entry that still holds the old password.
                        Utils.deleteUser(context, username, "1");
                        // No login is finished here; the user has to sign in again through the
                        // login dialog.
                        ConstantsValues.loginDialog = new LoginDialog(context, listener).show();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(context, context.getString(R.string.uh_error_change_password), Toast.LENGTH_SHORT).show();
                        if (listener != null) {
                            // Server rejections are reported with the fixed code 400000 and a null
                            // result, and this dialog stays open.
                            listener.onLogin(400000, context.getString(R.string.uh_error_change_password), null);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Transport and parse errors are handed to the shared handler with the
                    // change-password error text as the fallback message.
                    InnotechMethod.dealError(context, e, listener, context.getString(R.string.uh_error_change_password));
                }
            }, context), options);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * For example, username "a", an empty old password and new password "x" turn the username and
     * new-password icons orange, leave the old-password icon gray, and keep Confirm gray and
     * disabled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String username = usernameEdit.getText().toString();
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();

        if (!TextUtils.isEmpty(username)) {
            usernameIcon.setImageResource(R.mipmap.uh_icon_user_orange);
        } else {
            usernameIcon.setImageResource(R.mipmap.uh_icon_user_gray);
        }

        if (!TextUtils.isEmpty(oldPassword)) {
            oldPasswordIcon.setImageResource(R.mipmap.uh_icon_password_orange);
        } else {
            oldPasswordIcon.setImageResource(R.mipmap.uh_icon_password_gray);
        }

        if (!TextUtils.isEmpty(newPassword)) {
            newPasswordIcon.setImageResource(R.mipmap.uh_icon_password_orange);
        } else {
            newPasswordIcon.setImageResource(R.mipmap.uh_icon_password_gray);
        }

        // Enabling only checks that the fields are non-empty; format rules are checked again when
        // Confirm is pressed.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword)) {
            confirmButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.uh_btn_green));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.uh_btn_gray));
            confirmButton.setEnabled(false);
        }
    }
}

/*
 * Shows a dialog that can't be cancelled and that offers to link the current session to a Google
 * or Facebook sign-in, with a back arrow to the quick-login dialog. A successful bind deletes the
 * locally saved account passed in through setAccount, then asks the server for a login board.
 * Depending on the reply it opens one of four board dialogs or reports a successful login to the
 * listener. A failed bind shows the server message and passes the code to the listener with no
 * result. Every dialog it opens is stored in ConstantsValues.loginDialog, and the board request
 * reads uid, token and username from ConstantsValues.userModel, so that must already be set.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.UserLoginServiceImpl;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.BoardModel;
import com.belvitec.innotechgamesdk.model.CommonBoardModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.callback.CallbackSubscriber;
import com.belvitec.innotechgamesdk.callback.ResultCallback;
import com.belvitec.innotechgamesdk.util.Utils;

/**
 * The class is its own click handler for all three controls, and onClick tells them apart by view
 * id.
 */
public class BindAccountDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;

    private View view;
    private TextView googleButton, facebookButton;
    private ImageView backIcon;

    /**
     * May be null; each report to it is guarded, and the same listener is handed on to every
     * dialog opened from here.
     */
    private IInnotechSDKLoginListener listener;
    /**
     * Both bind callbacks read this on success, so setAccount must be called before either bind
     * button can be pressed.
     */
    private AccountModel account;

    public BindAccountDialog(Context context, IInnotechSDKLoginListener listener) {
        this.context = context;
        this.listener = listener;
        initView();
    }

    /**
     * Builds the view and the dialog once, in the constructor. Back press and outside touches are
     * disabled, so the dialog only closes through the back arrow or the end of the bind flow.
     */
    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.uh_dialog_bind, null);

        googleButton = (TextView) view.findViewById(R.id.tv_google);
        facebookButton = (TextView) view.findViewById(R.id.tv_facebook);
        backIcon = (ImageView) view.findViewById(R.id.iv_back);

        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);
    }

    /**
     * Returns the Dialog so the caller can store it as the currently tracked login dialog.
     */
    public Dialog show() {
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_google) {
            InnotechSDK.googleUser.bindGoogle(new IInnotechSDKListener() {
                @Override
                public void onResult(int code, String msg) {
                    // Code 200 means the bind succeeded. The usertype number becomes the string
                    // key through concatenation, so a usertype of 2 deletes the entry saved under
                    // "2".
                    if (code == 200) {
                        Utils.deleteUser(context, account.getUsername(), account.getUsertype() + "");
                        checkBoard();
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        // On failure this dialog stays open so the user can try another option.
                        if (listener != null) {
                            listener.onLogin(code, msg, null);
                        }
                    }
                }
            });

        } else if (view.getId() == R.id.tv_facebook) {
            InnotechSDK.facebookUser.bindFacebook(new IInnotechSDKListener() {
                @Override
                public void onResult(int code, String msg) {
                    if (code == 200) {
                        Utils.deleteUser(context, account.getUsername(), account.getUsertype() + "");
                        checkBoard();
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        if (listener != null) {
                            listener.onLogin(code, msg, null);
                        }
                    }
                }
            });

        } else if (view.getId() == R.id.iv_back) {
            // The new dialog is stored globally before this one is dismissed, so the tracked
            // dialog never points at a closed window.
            ConstantsValues.loginDialog = new QuickLoginDialog(context, listener).show();
            dialog.dismiss();
        }
    }

    /**
     * Returns this so the call can be chained before show().
     */
    public BindAccountDialog setAccount(AccountModel account) {
        this.account = account;
        return this;
    }

    // Shows the board dialog matching the board type, or finishes the login when there is no board.
    private void checkBoard() {
        // The board request sends the JSON of the shared board model plus the uid as a string, the
        // token and the username of the logged-in user.
        UserLoginServiceImpl.getInstance().board(new CallbackSubscriber<>(new ResultCallback() {

            @Override
            public void onNext(Object data) {
                handleResult((HttpResultModel) data);
            }

            // onNext gets an untyped Object, so it is cast here and data is read as a BoardModel.
            public void handleResult(HttpResultModel<BoardModel> result) {
                if (result.code == 200) {
                    BoardModel model = result.data;
                    if (model != null && model.isHas_board()) {
                        if (model.getBoard_data() != null) {
                            // Types 1, 2, 3 and 99 each open their own board dialog and leave it
                            // to that dialog to go on; this method sends no login result then. Any
                            // other type finishes the login at once, so type 5, for example,
                            // reports success.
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
                        // Closes this dialog whichever branch ran, including after a board dialog
                        // was shown.
                        dialog.dismiss();
                    } else {
                        notifyLoginSuccess();
                    }
                } else {
                    // A non-200 board reply, like no board at all, does not block login: the user
                    // is still reported as logged in.
                    notifyLoginSuccess();
                }
            }

            @Override
            public void onError() {
                // Network or parse errors on the board request are treated the same way and the
                // login completes.
                notifyLoginSuccess();
            }
        }, context), new Gson().toJson(CommonBoardModel.getInstance()), ConstantsValues.userModel.getUid() + "", ConstantsValues.userModel.getToken(), ConstantsValues.userModel.getUsername());
    }

    /**
     * Wraps the global userModel in a result, reports code 200 with the success text, and closes
     * the dialog even when there is no listener.
     */
    private void notifyLoginSuccess() {
        if (listener != null) {
            LoginResultModel resultModel = new LoginResultModel(ConstantsValues.userModel);
            listener.onLogin(200, context.getString(R.string.uh_success_login), resultModel);
        }
        dialog.dismiss();
    }
}

/*
 * Owns at most one LoadingDialog and shows or dismisses it in answer to message codes, which run
 * on the main looper whichever thread sends them; cancelling the dialog is passed to a
 * ProgressCancelListener.
 */
package com.belvitec.innotechgamesdk.progress;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvitec.innotechgamesdk.view.LoadingDialog;

/**
 * Shows LoadingDialog on message 1 and dismisses it on message 2, on the main thread.
 */
public class ProgressDialogHandler extends Handler {
    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    private LoadingDialog loadingDialog;
    private Context context;
    private boolean cancelable;
    private ProgressCancelListener cancelListener;

    public ProgressDialogHandler(Context context, ProgressCancelListener cancelListener, boolean cancelable) {
        // Bound to the main looper so messages sent from a worker thread still touch the dialog on
        // the UI thread.
        super(Looper.getMainLooper());
        this.context = context;
        this.cancelListener = cancelListener;
        this.cancelable = cancelable;
    }

    private void showProgressDialog() {
        // Built lazily and reused, so a second show message does not create a second dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(context, null);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Called without a null check, so a cancelable handler needs a listener.
                    cancelListener.onCancelProgress();
                }
            });
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes the next show build a fresh dialog with the current cancel
            // settings.
            loadingDialog = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                showProgressDialog();
                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgressDialog();
                break;
            // Any other message code is ignored.
            default:
                break;
        }
    }
}

/*
 * Builds and shows AlertDialogs through one general showDialog. Every other method calls it with
 * nulls for the parts it leaves out, except the view-only overload at the end, which builds its
 * own. Each call replaces the static builder and dialog fields, so dialog always refers to the
 * dialog shown most recently. The dialog is already on screen when the builder is returned.
 */
package com.belvitec.innotechgamesdk.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

public class DialogUtils {
    /**
     * Shared by all calls; each call makes a new builder and overwrites this one.
     */
    private static AlertDialog.Builder builder;
    /**
     * The dialog shown last, kept so callers can reach it. A later call overwrites it, and the
     * earlier dialog is no longer referenced here.
     */
    public static AlertDialog dialog;

    // 单按钮start
    public static AlertDialog.Builder showDialog_OneB(Context context,
                                                      String message, String okButtonText, boolean isCancelable,
                                                      boolean isTouchOutside) {
        return showDialog(context, null, message, null, okButtonText, null,
                null, null, isCancelable, isTouchOutside);
    }

    /**
     * Like the method above, but okClickListener runs after the dialog is dismissed.
     */
    public static AlertDialog.Builder showDialog_OneB(Context context,
                                                      String message, String okButtonText,
                                                      DialogInterface.OnClickListener okClickListener,
                                                      boolean isCancelable, boolean isTouchOutside) {
        return showDialog(context, null, message, null, okButtonText, null,
                okClickListener, null, isCancelable, isTouchOutside);
    }

    /**
     * Title and message are set only when non-empty, and the view only when non-null. isCancelable
     * and isTouchOutside are applied only when false, so true leaves the builder's and the
     * dialog's defaults in place. The positive button is always added, and a negative button only
     * when its text or listener is given.
     */
    public static AlertDialog.Builder showDialog(Context context, String title,
                                                 String message, View view, String okButtonText,
                                                 String cancelButtonText,
                                                 DialogInterface.OnClickListener okClickListener,
                                                 DialogInterface.OnClickListener cancelClickListener,
                                                 boolean isCancelable, boolean isTouchOutside) {
        builder = new AlertDialog.Builder(context);
        // The builder is cancelable by default, so only false needs setting.
        if(!isCancelable)
        builder.setCancelable(isCancelable);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        if (!TextUtils.isEmpty(message))
            builder.setMessage(message);
        if (view != null)
            builder.setView(view);
        // An empty or null positive text becomes Confirm, so the positive button is always
        // present.
        if (TextUtils.isEmpty(okButtonText))
            okButtonText = "Confirm";
        builder.setPositiveButton(okButtonText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the caller's listener runs, so it closes
                        // even when no listener was given.
                        dialog.dismiss();
                        if (okClickListener != null)
                            okClickListener.onClick(dialog, which);
                    }
                });
        // A listener with null text still gets a button labelled Cancel. Text with no listener
        // gives a button that only dismisses. With neither, no negative button is added.
        if (!TextUtils.isEmpty(cancelButtonText)
                || cancelClickListener != null) {
            if (TextUtils.isEmpty(cancelButtonText))
                cancelButtonText = "Cancel";
            builder.setNegativeButton(cancelButtonText,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (cancelClickListener != null)
                                cancelClickListener.onClick(dialog, which);
                        }
                    });
        }
        // builder.show() creates and shows the dialog. Touch-outside cancelling can only be set on
        // the dialog itself, so it is set after showing.
        dialog = builder.show();
        if(!isTouchOutside)
            dialog.setCanceledOnTouchOutside(isTouchOutside);
        // The builder is returned, not the dialog; the dialog is available through the static
        // field.
        return builder;
    }

    /**
     * A custom view with a positive button and an optional negative text; no title or message.
     */
    public static AlertDialog.Builder showDialog(Context context, View view,
                                                 DialogInterface.OnClickListener okClickListener,
                                                 String cancelButtonText, boolean isCancelable,
                                                 boolean isTouchOutside) {
        return showDialog(context, null, null, view, null, cancelButtonText,
                okClickListener, null, isCancelable, isTouchOutside);
    }

    /**
     * Same as above, with a title added.
     */
    public static AlertDialog.Builder showDialog(Context context, String title,
                                                 View view, DialogInterface.OnClickListener okClickListener,
                                                 String cancelButtonText, boolean isCancelable,
                                                 boolean isTouchOutside) {
        return showDialog(context, title, null, view, null, cancelButtonText,
                okClickListener, null, isCancelable, isTouchOutside);
    }

    /**
     * Adds a listener for the negative button; passing only a listener still adds a Cancel button.
     */
    public static AlertDialog.Builder showDialog(Context context, String title,
                                                 View view, DialogInterface.OnClickListener okClickListener,
                                                 String cancelButtonText,
                                                 DialogInterface.OnClickListener cancelClickListener,
                                                 boolean isCancelable, boolean isTouchOutside) {
        return showDialog(context, title, null, view, null, cancelButtonText,
                okClickListener, cancelClickListener, isCancelable,
                isTouchOutside);
    }

    /**
     * Title, message and view together, with a positive listener and optional negative text.
     */
    public static AlertDialog.Builder showDialog(Context context, String title,
                                                 String message, View view,
                                                 DialogInterface.OnClickListener okClickListener,
                                                 String cancelButtonText, boolean isCancelable,
                                                 boolean isTouchOutside) {
        return showDialog(context, title, message, view, null,
                cancelButtonText, okClickListener, null, isCancelable,
                isTouchOutside);
    }

    /**
     * Title and message with both button texts and both listeners; null texts fall back to Confirm
     * and Cancel.
     */
    public static AlertDialog.Builder showDialog(Context context, String title,
                                                 String message, String okButtonText,
                                                 String cancelButtonText,
                                                 DialogInterface.OnClickListener okClickListener,
                                                 DialogInterface.OnClickListener cancelClickListener,
                                                 boolean isCancelable, boolean isTouchOutside) {
        return showDialog(context, title, message, null, okButtonText,
                cancelButtonText, okClickListener, cancelClickListener,
                isCancelable, isTouchOutside);
    }

    /**
     * As above, but the negative button only dismisses.
     */
    public static AlertDialog.Builder showDialog(Context context, String title,
                                                 String message, String okButtonText,
                                                 String cancelButtonText,
                                                 DialogInterface.OnClickListener okClickListener,
                                                 boolean isCancelable, boolean isTouchOutside) {
        return showDialog(context, title, message, null, okButtonText,
                cancelButtonText, okClickListener, null,
                isCancelable, isTouchOutside);
    }

    /**
     * Title and message with a single Confirm button that only dismisses.
     */
    public static AlertDialog.Builder showDialog(Context context, String title,
                                                 String message, boolean isCancelable,
                                                 boolean isTouchOutside) {
        return showDialog(context, title, message, null, null, null, null,
                null, isCancelable, isTouchOutside);
    }

    /**
     * Title and message with a Confirm button that calls okClickListener after dismissing.
     */
    public static AlertDialog.Builder showDialog(Context context, String title,
                                                 String message,
                                                 DialogInterface.OnClickListener okClickListener,
                                                 boolean isCancelable, boolean isTouchOutside) {
        return showDialog(context, title, message, null, null, null,
                okClickListener, null, isCancelable, isTouchOutside);
    }

    /**
     * Adds an optional negative text to the previous form; the negative button only dismisses.
     */
    public static AlertDialog.Builder showDialog(Context context, String title,
                                                 String message,
                                                 DialogInterface.OnClickListener okClickListener,
                                                 String cancelButtonText,
                                                 boolean isCancelable, boolean isTouchOutside) {
        return showDialog(context, title, message, null, null,
                cancelButtonText, okClickListener, null, isCancelable,
                isTouchOutside);
    }

    /**
     * No title; both button texts and both listeners.
     */
    public static AlertDialog.Builder showDialog(Context context,
                                                 String message, String okButtonText,
                                                 String cancelButtonText,
                                                 DialogInterface.OnClickListener okClickListener,
                                                 DialogInterface.OnClickListener cancelClickListener,
                                                 boolean isCancelable, boolean isTouchOutside) {
        return showDialog(context, null, message, null, okButtonText,
                cancelButtonText, okClickListener, cancelClickListener,
                isCancelable, isTouchOutside);
    }

    /**
     * No title; both button texts with a listener only on the positive button.
     */
    public static AlertDialog.Builder showDialog(Context context,
                                                 String message, String okText, String cancelText,
                                                 DialogInterface.OnClickListener okListener,
                                                 boolean isCancelable, boolean isTouchOutside) {
        return showDialog(context, null, message, null, okText, cancelText,
                okListener, null, isCancelable, isTouchOutside);

    }

    // 不带title
    public static AlertDialog.Builder showDialog(Context context,
                                                 String message, boolean isCancelable, boolean isTouchOutside) {
        // Message with a single Confirm button that only dismisses.
        return showDialog(context, null, message, null, null, null, null,
                null, isCancelable, isTouchOutside);
    }

    /**
     * Message with a Confirm button that calls okClickListener after dismissing.
     */
    public static AlertDialog.Builder showDialog(Context context,
                                                 String message,
                                                 DialogInterface.OnClickListener okClickListener,
                                                 boolean isCancelable, boolean isTouchOutside) {
        return showDialog(context, null, message, null, null, null,
                okClickListener, null, isCancelable, isTouchOutside);
    }

    /**
     * cancelButtonText is the negative button's text. Without it only the positive button shows.
     */
    public static AlertDialog.Builder showDialog(Context context,
                                                 String message,
                                                 DialogInterface.OnClickListener okClickListener,
                                                 String cancelButtonText, boolean isCancelable,
                                                 boolean isTouchOutside) {
        return showDialog(context, null, message, null, null,
                cancelButtonText, okClickListener, null, isCancelable,
                isTouchOutside);
    }

    /**
     * Shows only the given view with no buttons and does not call the general method. The cancel
     * and touch-outside flags follow the same rule: applied only when false.
     */
    public static AlertDialog.Builder showDialog(Context context, View view,
                                                 boolean isCancelable, boolean isTouchOutside) {
        builder = new AlertDialog.Builder(context);
        if (!isCancelable)
            builder.setCancelable(isCancelable);
        builder.setView(view);
        dialog = builder.show();
        if (!isTouchOutside) {
            dialog.setCanceledOnTouchOutside(isTouchOutside);
        }
        return builder;
    }
}

/*
 * Adapts an RxJava Subscriber to a ResultCallback. toSubscribe starts it with onStart, and the
 * request then ends either in onNext followed by onCompleted, or in onError. The loading dialog is
 * driven through messages to ProgressDialogHandler, which reports a cancel back through
 * onCancelProgress.
 */
package com.belvitec.innotechgamesdk.callback;

import android.app.Activity;
import android.content.Context;

import com.belvitec.innotechgamesdk.progress.ProgressCancelListener;
import com.belvitec.innotechgamesdk.progress.ProgressDialogHandler;
import com.belvitec.innotechgamesdk.util.L;

import rx.Subscriber;

/**
 * Hands a request's answer to a ResultCallback. While the request runs it shows LoadingDialog, when
 * the context can hold a dialog (an Activity); cancelling the dialog drops the request.
 */
public class CallbackSubscriber<T> extends Subscriber<T> implements ProgressCancelListener {
    private ResultCallback<T> callback;
    private ProgressDialogHandler progressDialogHandler;

    public CallbackSubscriber(ResultCallback<T> callback, Context context) {
        this.callback = callback;
        // Any other context, such as the application context, gets no handler, and every dialog
        // step below is then skipped.
        if (context instanceof Activity) {
            progressDialogHandler = new ProgressDialogHandler(context, this, true);
        }
    }

    @Override
    public void onStart() {
        if (progressDialogHandler != null) {
            progressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialogHandler != null) {
            progressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
        }
    }

    @Override
    public void onCompleted() {
        dismissProgressDialog();
    }

    @Override
    public void onError(Throwable e) {
        // Dismissed before the callback runs. onNext leaves the dialog up until onCompleted
        // follows.
        dismissProgressDialog();
        L.e("request failed: " + e);
        callback.onError();
    }

    @Override
    public void onNext(T t) {
        callback.onNext(t);
    }

    @Override
    public void onCancelProgress() {
        // After unsubscribing, neither onNext nor onError is delivered, so the ResultCallback
        // hears nothing for a cancelled request.
        if (!isUnsubscribed()) {
            unsubscribe();
        }
    }
}

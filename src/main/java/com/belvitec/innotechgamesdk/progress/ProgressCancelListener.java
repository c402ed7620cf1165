/*
 * ProgressDialogHandler calls onCancelProgress when its cancelable loading dialog is cancelled.
 */
package com.belvitec.innotechgamesdk.progress;

public interface ProgressCancelListener {
    void onCancelProgress();
}

/*
 * Hides the shared UHFloatActionController when the system closes its dialogs for the home key,
 * and ignores that broadcast for any other reason.
 */
package com.belvitec.innotechgamesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvitec.innotechgamesdk.UHFloatActionController;
import com.belvitec.innotechgamesdk.util.L;

/**
 * Hides the float buttons when the home key closes the system dialogs.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constants keeps a missing action or reason extra from throwing;
        // other reasons, such as the recent-apps key, fall through.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
            L.e("home key pressed, hiding the float");
            UHFloatActionController.getInstance().hide();
        }
    }
}

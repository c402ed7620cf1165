/*
 * Drives the example activity under Robolectric from start to end. A BackendServer is started and
 * its baseUrl goes in through the Intent extra. The activity is then created and resumed, and the
 * main looper is drained. After that, ConstantsValues.loginDialog is read and its view tree is
 * walked. The server is stopped in finally, also when a step throws.
 */
package com.belvitec.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs ExampleGameActivity under Robolectric against the stand-in backend and prints the texts
 * that the login window shows. Started by the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void showLoginWindow() throws Exception {
        BackendServer server = new BackendServer(0).start();
        try {
            Intent intent = new Intent().putExtra(ExampleGameActivity.EXTRA_BACKEND_URL, server.baseUrl());
            Robolectric.buildActivity(ExampleGameActivity.class, intent).setup();
            // Runs the tasks queued on the main looper, which is where toSubscribe delivers
            // request answers.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("login window: " + ConstantsValues.loginDialog.getClass().getSimpleName()
                    + " showing=" + ConstantsValues.loginDialog.isShowing());
            printTexts(ConstantsValues.loginDialog.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the views depth first and skips a view that is not VISIBLE together with its whole
     * subtree. A TextView with text, buttons and edit fields included, is printed. An empty
     * TextView prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

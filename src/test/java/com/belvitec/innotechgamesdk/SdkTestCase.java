/*
 * Base class for the SDK tests. Before each test it starts the backend server, points
 * ConstantsValues.BASE_URL at it, clears the SDK's static state and starts GameActivity, which
 * calls InnotechSDK.init as a game would. idle() runs queued main-looper work, and await() repeats
 * that until a condition holds, because server replies arrive on other threads. click() and
 * callJs() act as the player or the page script, and Answer records what any SDK listener was
 * told.
 */
package com.belvitec.innotechgamesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import backend.BackendServer;
import com.adjust.sdk.Adjust;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKObjectListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKPayListener;
import com.belvitec.innotechgamesdk.model.CommonExtraModel;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.model.CommonOrderModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;
import com.belvitec.innotechgamesdk.util.IabHelper;
import com.orm.SugarContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in backend and a game Activity that starts the SDK, as a game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * Both fields are replaced for every test in startSdk.
     */
    protected BackendServer server;
    protected GameActivity activity;

    /**
     * A minimal game Activity: it sets an AppCompat theme, starts the SDK in onCreate and forwards
     * activity results to it.
     */
    public static class GameActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate, because AppCompatActivity needs an
            // AppCompat theme when its decor is built.
            setTheme(R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            InnotechSDK.init(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Forwards results, so the SDK sees replies from screens it started for a result.
            InnotechSDK.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Before
    public void startSdk() throws Exception {
        server = new BackendServer(0).start();
        // Static SDK state survives from one test to the next in the same JVM, so every field a
        // test can change is reset here.
        ConstantsValues.BASE_URL = server.baseUrl();
        ConstantsValues.userModel = null;
        ConstantsValues.loginDialog = null;
        ConstantsValues.IS_OFFICIAL = false;
        ConstantsValues.heartbeatsNumber = 0;
        // The three common model singletons hold the server and role ids that go into requests.
        // Clearing them keeps a role from an earlier test out of this test's requests.
        for (CommonExtraModel common : new CommonExtraModel[]{CommonModel.getInstance(),
                CommonExtraModel.getInstance(), CommonOrderModel.getInstance()}) {
            common.setServerid(null);
            common.setRoleid(null);
        }
        // Clears the test purchase and consume-failure hooks that PaymentTest sets on IabHelper.
        IabHelper.resetTestState();
        // Floats of earlier tests stay registered in the controller singleton: drop them.
        Field floats = UHFloatActionController.class.getDeclaredField("instance");
        floats.setAccessible(true);
        floats.set(null, null);
        // Adjust keeps tracked events in a list that lasts across tests, so it is emptied to make
        // counts start at zero.
        Adjust.getTrackedEvents().clear();
        // The player has let the game draw over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        // setup() runs create, start and resume, so InnotechSDK.init has already run when startSdk
        // returns.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void stopSdk() {
        // Stopping the server and terminating SugarContext let the next test start its own server
        // and database context.
        server.stop();
        SugarContext.terminate();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Uses a ten-second limit. Each round idles the main looper, checks the condition, then
        // sleeps 5 ms so other threads can deliver their replies.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Calls a page's JS bridge method as the page's script does. */
    protected static void callJs(WebView webView, String bridgeName, String method, Object... args) throws Exception {
        // Gets the object registered under bridgeName, invokes the first public method whose name
        // matches with the given args, then idles so the UI work posted by the bridge is done.
        Object bridge = shadowOf(webView).getJavascriptInterface(bridgeName);
        for (Method candidate : bridge.getClass().getMethods()) {
            if (candidate.getName().equals(method)) {
                // setAccessible lets reflection call a public method that is declared in a
                // non-public bridge class.
                candidate.setAccessible(true);
                candidate.invoke(bridge, args);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + bridgeName + "." + method);
    }

    /** Opens the login window and, when it is the quick login, goes on to the choose window. */
    protected Dialog openChooseWindow(Answer answer) {
        InnotechMethod.showLoginWindow(activity, answer);
        idle();
        // tv_other_login exists only in the quick login window, so its presence decides whether
        // one more click is needed to reach the choose window.
        if (ConstantsValues.loginDialog.findViewById(R.id.tv_other_login) != null) {
            click(ConstantsValues.loginDialog, R.id.tv_other_login);
        }
        return ConstantsValues.loginDialog;
    }

    /** Logs in a new guest through the login window, as a player does on first start. */
    protected Answer loginAsGuest() throws Exception {
        Answer answer = new Answer();
        // tv_tourists is the guest option in the choose window, and await() returns once the login
        // listener has answered.
        click(openChooseWindow(answer), R.id.tv_tourists);
        return answer.await();
    }

    /** What an SDK listener was told. */
    public static class Answer implements IInnotechSDKListener, IInnotechSDKLoginListener,
            IInnotechSDKPayListener, IInnotechSDKObjectListener<Object> {
        /**
         * code is volatile and is set last in onResult, so a thread that sees it as non-null in
         * await also sees the message and data written before it.
         */
        public volatile Integer code;
        public String message;
        public Object data;
        /**
         * Counts every callback, so a test can check that a listener was called only once.
         */
        public int calls;

        @Override
        public void onResult(int code, String message) {
            // All three listener callbacks funnel into the three-argument onResult, so code,
            // message, data and calls are recorded the same way whichever listener type the SDK
            // uses.
            onResult(code, message, null);
        }

        @Override
        public void onLogin(int code, String message, LoginResultModel result) {
            onResult(code, message, result);
        }

        @Override
        public void onPay(int code, String message, PayResultModel result) {
            onResult(code, message, result);
        }

        @Override
        public void onResult(int code, String message, Object data) {
            this.message = message;
            this.data = data;
            this.code = code;
            calls++;
        }

        /**
         * Idles the main looper until any callback has set code, then returns this, so a call can
         * be chained onto the answer.
         */
        public Answer await() throws Exception {
            SdkTestCase.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return code != null;
                }
            });
            return this;
        }
    }
}

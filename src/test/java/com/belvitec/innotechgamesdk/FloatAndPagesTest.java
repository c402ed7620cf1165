/*
 * Checks the SDK's float button windows, the invite and forum web pages, and language switching,
 * all driven through the game Activity that SdkTestCase starts. Float windows are read from the
 * window manager shadow's list of added views. A FloatView1 there is the overlay from
 * ActivityUtils.openFloat, and any other view holding the float button is the one
 * FloatWindowService adds. Tests that open a page log a guest in first, because the page URLs
 * carry the uid and token of ConstantsValues.userModel. Each step that posts work to the main
 * looper is followed by idle(), so the assertions see its effect.
 */
package com.belvitec.innotechgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.service.FloatWindowService;
import com.belvitec.innotechgamesdk.util.ActivityUtils;
import com.belvitec.innotechgamesdk.view.FloatView;
import com.belvitec.innotechgamesdk.view.FloatView1;
import com.belvitec.innotechgamesdk.view.ForumDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Jobs 14 (float button, invite page), 15 (forum page), 16 (language). */
public class FloatAndPagesTest extends SdkTestCase {

    /**
     * Lists every view held by the activity's window manager, through the Robolectric shadow. The
     * float buttons are added there as separate windows, not into the activity's layout.
     */
    private List<View> windows() {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** The float button window added by the overlay (FloatView1) or by FloatWindowService. */
    private View floatWindow(boolean overlay) {
        // Runs pending main-looper work first, because adding a float window may be posted rather
        // than done at once.
        idle();
        for (View view : windows()) {
            // Both float kinds contain the iv_float_btn button. The instanceof test picks a
            // FloatView1 when overlay is true and any other float view when it is false, and the
            // first match of the wanted kind is returned.
            if (view.findViewById(R.id.iv_float_btn) != null && view instanceof FloatView1 == overlay) {
                return view;
            }
        }
        // Throwing here, rather than returning null, makes a missing window fail at the lookup
        // instead of at a later null dereference.
        throw new AssertionError("no float window");
    }

    @Test
    public void floatButtonOpensTheInvitePageAndHidesWhileItIsOpen() throws Exception {
        loginAsGuest();
        // openFloat adds the overlay float. The guest login before it is needed because the invite
        // page URL built on click uses the logged-in uid and token.
        ActivityUtils.openFloat(activity);
        View floatView = floatWindow(true);
        assertTrue(floatView.isAttachedToWindow());

        // Clicking the button opens the invite page as a dialog and detaches the float window
        // while that dialog is up.
        floatView.findViewById(R.id.iv_float_btn).performClick();
        idle();
        Dialog cash = ShadowDialog.getLatestDialog();
        assertTrue(cash.isShowing());
        assertFalse(floatView.isAttachedToWindow());
        WebView page = cash.findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL must contain the invite path and the current uid and must end with the token, so
        // a stale or missing token fails the match. The URL itself is the failure message.
        assertTrue(url, url.contains("/invite/index?") && url.contains("&uid=" + InnotechMethod.getUid())
                && url.endsWith("&token=" + ConstantsValues.userModel.getToken()));

        // Calls the page's CashJs bridge as its script would. The SDK must put the text on the
        // clipboard and show the uh_copy_clipboard toast.
        callJs(page, "CashJs", "copyStringToClipboard", "INVITE-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.uh_copy_clipboard), ShadowToast.getTextOfLatestToast());

        // Dismissing the page must reattach the same float view object, not a new one.
        cash.dismiss();
        idle();
        assertTrue(floatView.isAttachedToWindow());
    }

    @Test
    public void homeKeyHidesEveryFloatAndTheControllerShowsThemAgain() throws Exception {
        // Creating the service adds its own float window, and openFloat then adds the overlay, so
        // two floats are on screen at once.
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class).create();
        View serviceFloat = floatWindow(false);
        ActivityUtils.openFloat(activity);
        View overlayFloat = floatWindow(true);
        assertTrue(serviceFloat.isAttachedToWindow());
        assertTrue(overlayFloat.isAttachedToWindow());
        // Apps are refused other overlay types from Android 8 on.
        for (View view : new View[]{serviceFloat, overlayFloat}) {
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    ((WindowManager.LayoutParams) view.getLayoutParams()).type);
        }

        // A close-system-dialogs broadcast whose reason is homekey is what the SDK takes as the
        // home key, and both floats must leave the window manager.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertFalse(serviceFloat.isAttachedToWindow());
        assertFalse(overlayFloat.isAttachedToWindow());

        // The controller singleton, which SdkTestCase resets before each test, holds both floats,
        // so one show() reattaches the service float and the overlay.
        UHFloatActionController.getInstance().show();
        idle();
        assertTrue(serviceFloat.isAttachedToWindow());
        assertTrue(overlayFloat.isAttachedToWindow());

        // A service stopped while its float is hidden has nothing to remove.
        UHFloatActionController.getInstance().hide();
        // No assertion follows, so the test passes as long as destroy() does not throw.
        service.destroy();
    }

    @Test
    public void withoutTheOverlayGrantNoFloatIsAdded() {
        // Withdraws the draw-over-other-apps grant that SdkTestCase gives by default.
        ShadowSettings.setCanDrawOverlays(false);
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class).create().get();
        // Without the grant, the service stops itself during creation instead of adding a window.
        assertTrue(shadowOf(service).isStoppedBySelf());
        ActivityUtils.openFloat(activity);
        idle();
        // No window may contain a float button, whether from the service or from openFloat.
        for (View view : windows()) {
            assertNull(view.findViewById(R.id.iv_float_btn));
        }
    }

    @Test
    public void floatViewInALayoutShowsItsButtonAndHidesFromItsStrip() {
        // Here FloatView is ordinary activity content rather than a separate window, so it goes
        // through a normal layout pass.
        FloatView floatView = new FloatView(activity);
        activity.setContentView(floatView);
        idle();
        View button = floatView.findViewById(R.id.iv_float_btn);
        int[] location = new int[2];
        button.getLocationInWindow(location);
        // A positive width and a non-negative x show that the button was measured and placed
        // inside the window.
        assertTrue(button.getWidth() > 0 && location[0] >= 0);
        // Clicking the ll_unlook_l strip sets the whole FloatView to GONE.
        floatView.findViewById(R.id.ll_unlook_l).performClick();
        assertEquals(View.GONE, floatView.getVisibility());
    }

    @Test
    public void forumPageIsTheLoggedInUsersAndBackClosesIt() throws Exception {
        loginAsGuest();
        // show() returns the dialog here, so the test can reach its WebView.
        Dialog forum = new ForumDialog(activity).show();
        idle();
        String url = shadowOf((WebView) forum.findViewById(R.id.webView)).getLastLoadedUrl();
        // The forum URL is compared in full: game_id and gid come from resources, uid and token
        // come from the logged-in guest, and they appear in exactly this order.
        assertEquals("https://api.gamehub.example/sso/login_forum.php?gameid=" + activity.getString(R.string.game_id)
                + "&uid=" + InnotechMethod.getUid() + "&token=" + ConstantsValues.userModel.getToken()
                + "&gid=" + activity.getString(R.string.gid), url);

        // click() idles the looper, so the dismissal is finished before the check.
        click(forum, R.id.iv_back);
        assertFalse(forum.isShowing());
    }

    @Test
    public void switchLanguageGivesChineseOnlyForZh() {
        // Only the exact tag zh selects the Chinese strings, while zh-CN gets the English text, as
        // the second check shows.
        InnotechMethod.switchLanguage(activity, "zh");
        assertEquals("登录", activity.getString(R.string.uh_login));
        InnotechMethod.switchLanguage(activity, "zh-CN");
        assertEquals("Log in", activity.getString(R.string.uh_login));
    }
}

/*
 * Exercises the SDK's sign-in dialogs under Robolectric: quick login over saved accounts, Google
 * and Facebook sign-in from the choose window, deleting saved accounts, and the offer to bind a
 * guest. A sign-in button starts an Activity for a result. signIn checks that request code and
 * then feeds a made-up result through InnotechSDK.onActivityResult, so no real provider is
 * reached. Each test reads the outcome from several places: the Answer callback, the requests the
 * server recorded, the AccountModel rows, and the views of ConstantsValues.loginDialog or
 * DialogUtils.dialog.
 */
package com.belvitec.innotechgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.util.DateUtil;
import com.belvitec.innotechgamesdk.util.DialogUtils;
import com.belvitec.innotechgamesdk.util.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 5 and 6: quick login, Google and Facebook sign-in, and binding a guest. */
public class SignInTest extends SdkTestCase {
    /**
     * Request codes the sign-in buttons must start their Activity with; signIn fails unless the
     * next started Activity used exactly this code.
     */
    private static final int GOOGLE = 9001;
    private static final int FACEBOOK = 64206;

    /**
     * Builds a Google sign-in result whose id_token is "token-" plus the id, so google("g-1",
     * "Gail") leads to the login body {"id_token":"token-g-1"} checked below.
     */
    private static Intent google(String id, String name) {
        return new Intent().putExtra("id_token", "token-" + id).putExtra("id", id).putExtra("display_name", name);
    }

    private static Intent facebook(String userId, String name) {
        return new Intent().putExtra("access_token", "token-" + userId).putExtra("user_id", userId)
                .putExtra("name", name);
    }

    /** Presses a sign-in button and hands the sign-in Activity's result (null: cancelled) to the SDK. */
    private void signIn(Dialog dialog, int button, int requestCode, Intent result) {
        click(dialog, button);
        assertEquals(requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        InnotechSDK.onActivityResult(requestCode, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                result);
        idle();
    }

    /**
     * Writes an account row directly, without signing in. Its display name is the username plus
     * "-name", visitor 1 marks a guest, time sets the order in quick login, and appName decides
     * whether quick login lists the row.
     */
    private AccountModel save(String username, int usertype, String loginresult, int visitor, long time,
                              String appName) {
        AccountModel account = new AccountModel(username, username + "-name", null, usertype, loginresult,
                visitor, time);
        account.setAppName(appName);
        account.save();
        return account;
    }

    /**
     * ConstantsValues.loginDialog also holds the choose window or the bind window at other times,
     * so it is read right after opening.
     */
    private Dialog quickLogin(Answer answer) {
        InnotechMethod.showLoginWindow(activity, answer);
        idle();
        return ConstantsValues.loginDialog;
    }

    /**
     * Compares icons by the resource id Robolectric records for the drawable, not by bitmap.
     */
    private static int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Logs in the newest saved account (a guest) through quick login up to the offer to bind it. */
    private Answer loginUntilBindOffer() throws Exception {
        // Cleared first so the wait below can only end on a dialog opened by this login; the
        // message check then confirms it is the guest offer.
        DialogUtils.dialog = null;
        Answer answer = new Answer();
        click(quickLogin(answer), R.id.btn_login);
        await(() -> DialogUtils.dialog != null && DialogUtils.dialog.isShowing());
        assertEquals(activity.getString(R.string.uh_msg_guest),
                ((TextView) DialogUtils.dialog.findViewById(android.R.id.message)).getText().toString());
        return answer;
    }

    @Test
    public void googleSignInFromTheChooseWindow() throws Exception {
        Answer answer = new Answer();
        Dialog choose = openChooseWindow(answer);
        // A cancelled sign-in fails inside the SDK: code 400000, a toast, and no login request
        // reaches the server.
        signIn(choose, R.id.tv_google, GOOGLE, null);
        answer.await();
        assertEquals(400000, (int) answer.code);
        assertEquals(activity.getString(R.string.uh_error_google_signin), ShadowToast.getTextOfLatestToast());
        assertTrue(server.records("login").isEmpty());

        // Cleared so the next check cannot pass on the earlier 400000.
        answer.code = null;
        signIn(choose, R.id.tv_google, GOOGLE, google("g-1", "Gail"));
        answer.await();
        assertEquals(200, (int) answer.code);
        // Only the id_token is forwarded as loginresult; the id and display name are not sent.
        assertEquals("{\"id_token\":\"token-g-1\"}", server.records("login").get(0).get("loginresult"));
        AccountModel saved = AccountModel.first(AccountModel.class);
        assertEquals("g-1", saved.getUsername());
        assertEquals("Gail", saved.getDisplayname());
        // Usertype 2 is a Google account and 3 a Facebook one; the quick-login rows pick their
        // icons by it.
        assertEquals(2, saved.getUsertype());
    }

    @Test
    public void facebookSignInIsSavedAndQuickLoginShowsIt() throws Exception {
        Answer answer = new Answer();
        Dialog choose = openChooseWindow(answer);
        signIn(choose, R.id.tv_facebook, FACEBOOK, null);
        answer.await();
        assertEquals(400000, (int) answer.code);
        // For Facebook the error text arrives in the answer's message rather than being checked as
        // a toast.
        assertEquals(activity.getString(R.string.uh_error_facebook_signin), answer.message);

        answer.code = null;
        signIn(choose, R.id.tv_facebook, FACEBOOK, facebook("fb-1", "Fay"));
        answer.await();
        assertEquals(200, (int) answer.code);
        assertEquals("3", server.records("login").get(0).get("usertype"));
        assertEquals(3, AccountModel.first(AccountModel.class).getUsertype());

        Dialog quick = quickLogin(new Answer());
        assertEquals("Fay", text(quick, R.id.tv_username));
        assertEquals(R.mipmap.uh_icon_facebook_small, icon(quick.findViewById(R.id.iv_username)));
    }

    @Test
    public void quickLoginListsThreeAccountsOfThisPackageAndLogsInTheSelectedOne() throws Exception {
        String pkg = activity.getPackageName();
        // Worked order: the row of another package (time 600) is left out. That leaves the guest
        // (500), Facebook (400) and Google (300), and old_player (200) is dropped as a fourth. The
        // guest's null appName still counts as this package.
        save("other_game", 1, null, 0, 600, "com.other.game");
        save("lc1234567", 1, null, 1, 500, null);
        save("fb-7", 3, "{\"access_token\":\"t7\",\"user_id\":\"fb-7\"}", 0, 400, pkg);
        save("g-1", 2, "{\"id_token\":\"t1\"}", 0, 300, pkg);
        save("old_player", 1, null, 0, 200, pkg);

        Answer answer = new Answer();
        Dialog quick = quickLogin(answer);
        // A visitor row shows a "Guest-" prefix, and the header starts on the newest listed row.
        assertEquals("Guest-lc1234567-name", text(quick, R.id.tv_username));
        ViewGroup list = (ViewGroup) quick.findViewById(R.id.ll_accounts);
        assertEquals(5, list.getChildCount()); // three rows and two lines between them
        String[] names = {"Guest-lc1234567-name", "fb-7-name", "g-1-name"};
        for (int i = 0; i < names.length; i++) {
            // Rows sit at indexes 0, 2 and 4 with dividers between them. In a row, child 0 is the
            // icon, child 1 the name and child 2 the delete button.
            assertEquals(names[i], ((TextView) ((ViewGroup) list.getChildAt(2 * i)).getChildAt(1)).getText());
        }
        assertEquals(R.mipmap.uh_icon_facebook_small, icon(((ViewGroup) list.getChildAt(2)).getChildAt(0)));

        click(quick, R.id.ll_username);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Index 4 is the third row, the Google account; picking it moves it into the header and
        // closes the list.
        list.getChildAt(4).performClick();
        assertEquals("g-1-name", text(quick, R.id.tv_username));
        assertEquals(R.mipmap.uh_icon_google_small, icon(quick.findViewById(R.id.iv_username)));
        assertEquals(View.GONE, list.getVisibility());

        server.setBoard(7, "Unknown", "12AB34", null, null); // a board type unknown here holds nothing
        click(quick, R.id.btn_login);
        answer.await();
        assertEquals(200, (int) answer.code);
        // The chosen row's stored loginresult is sent again, so no new Google sign-in is needed.
        assertEquals("{\"id_token\":\"t1\"}", server.records("login").get(0).get("loginresult"));
        assertFalse(quick.isShowing());
    }

    @Test
    public void quickLoginDeletesAnAccountOnlyAfterConfirming() throws Exception {
        String pkg = activity.getPackageName();
        // player_a is newer (200 against 100), so it is row 0, the row the first two delete clicks
        // hit.
        save("player_a", 1, null, 0, 200, pkg);
        save("player_b", 1, null, 0, 100, pkg);
        Dialog quick = quickLogin(new Answer());
        ViewGroup list = (ViewGroup) quick.findViewById(R.id.ll_accounts);

        ((ViewGroup) list.getChildAt(0)).getChildAt(2).performClick();
        idle();
        // Cancelling the confirmation must keep both rows.
        DialogUtils.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, AccountModel.count(AccountModel.class));

        ((ViewGroup) list.getChildAt(0)).getChildAt(2).performClick();
        idle();
        DialogUtils.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<AccountModel> left = AccountModel.listAll(AccountModel.class);
        assertEquals(1, left.size());
        assertEquals("player_b", left.get(0).getUsername());
        assertEquals("player_b-name", text(quick, R.id.tv_username));
        // The list is rebuilt with the remaining row only and no divider, and the header moves to
        // it.
        assertEquals(1, list.getChildCount());

        // Deleting the last account leads to the choose window.
        ((ViewGroup) list.getChildAt(0)).getChildAt(2).performClick();
        idle();
        DialogUtils.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, AccountModel.count(AccountModel.class));
        assertFalse(quick.isShowing());
        // tv_account shows that ConstantsValues.loginDialog now holds the choose window.
        assertNotNull(ConstantsValues.loginDialog.findViewById(R.id.tv_account));
        assertTrue(ConstantsValues.loginDialog.isShowing());
    }

    @Test
    public void aGuestIsOfferedBindingOnceADay() throws Exception {
        loginAsGuest();
        Answer answer = loginUntilBindOffer();
        // Showing the offer stores today's date under showed_bind. The second login on the same
        // date makes no new queryBind call and opens no dialog.
        assertEquals(DateUtil.getCurrentDateString(), SPUtils.get(activity, "showed_bind", ""));
        DialogUtils.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // enter the game
        answer.await();
        assertEquals(200, (int) answer.code);

        answer = new Answer();
        // Reset so that a null dialog at the end proves no offer appeared.
        DialogUtils.dialog = null;
        click(quickLogin(answer), R.id.btn_login);
        answer.await();
        assertEquals(200, (int) answer.code);
        assertEquals(1, server.records("queryBind").size());
        assertEquals(null, DialogUtils.dialog);
    }

    @Test
    public void aGuestBindsGoogleButNotAFacebookIdentityOfAnotherUser() throws Exception {
        Answer other = new Answer();
        // Another user signs in with fb-1 first, so that identity already has an owner when the
        // guest tries to bind it.
        signIn(openChooseWindow(other), R.id.tv_facebook, FACEBOOK, facebook("fb-1", "Fay"));
        other.await();
        Answer guest = new Answer();
        click(openChooseWindow(guest), R.id.tv_tourists);
        guest.await();

        Answer answer = loginUntilBindOffer();
        // Accepting the offer puts the bind window, with its own Google and Facebook buttons, into
        // ConstantsValues.loginDialog.
        DialogUtils.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog bind = ConstantsValues.loginDialog;
        signIn(bind, R.id.tv_facebook, FACEBOOK, facebook("fb-1", "Fay"));
        answer.await();
        assertEquals(104047, (int) answer.code);
        assertEquals(activity.getString(R.string.uh_error_4047), ShadowToast.getTextOfLatestToast());
        // The rejected bind leaves the guest row still a visitor.
        assertEquals(1, AccountModel.count(AccountModel.class, "visitor = 1", null));

        answer.code = null;
        server.setBoard(7, "Unknown", "12AB34", null, null); // a board type unknown here holds nothing
        signIn(bind, R.id.tv_google, GOOGLE, google("g-1", "Gail"));
        answer.await();
        assertEquals(200, (int) answer.code);
        assertEquals(1, server.records("bindGoogle").size());
        // A Google bind turns the guest row into a Google account: no visitor row remains and one
        // usertype 2 row exists.
        assertEquals(0, AccountModel.count(AccountModel.class, "visitor = 1", null));
        assertEquals(1, AccountModel.count(AccountModel.class, "usertype = 2", null));
    }
}

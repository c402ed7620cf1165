/*
 * Drives the account dialogs end to end against the test server of SdkTestCase: it registers,
 * changes the password and logs in again, checks that each bad field raises its own toast and
 * sends nothing, and checks how server and network errors reach both the toast and the game's
 * Answer. Each dialog is reached through ConstantsValues.loginDialog, which the SDK replaces as
 * the player moves between windows, so the tests read that field again after every click that
 * changes the window. submit fills fields in screen order, so the values passed follow that order.
 */
package com.belvitec.innotechgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.AccountModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 4: account login, register and change password, their field checks and error mapping. */
public class AccountLoginTest extends SdkTestCase {

    /** The account LoginDialog, reached from the login window's "account" choice. */
    private Dialog openLoginDialog(Answer answer) {
        // The account entry of the choose window swaps ConstantsValues.loginDialog, so the field
        // is read after the click.
        click(openChooseWindow(answer), R.id.tv_account);
        return ConstantsValues.loginDialog;
    }

    /** Fills the dialog's fields in screen order and presses the button. */
    private static void submit(Dialog dialog, int button, String... values) {
        // The change-password dialog is recognised by its old-password field and takes three
        // values; the login and register dialogs take two, and fewer values than fields throws
        // ArrayIndexOutOfBoundsException.
        int[] fields = dialog.findViewById(R.id.et_oldpass) != null
                ? new int[]{R.id.et_username, R.id.et_oldpass, R.id.et_newpass}
                : new int[]{R.id.et_username, R.id.et_userpass};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        click(dialog, button);
    }

    private void assertRejected(Dialog dialog, int button, int toast, String... values) {
        // Resetting first makes the compared toast the one this submit raised, not one left from
        // an earlier step.
        ShadowToast.reset();
        submit(dialog, button, values);
        assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    private void assertAnswer(Answer answer, int code, int message) throws Exception {
        // Blocks until the SDK answers the game, then compares the code and the localised text.
        answer.await();
        assertEquals(code, (int) answer.code);
        assertEquals(activity.getString(message), answer.message);
    }

    @Test
    public void registerThenChangePasswordThenLogInWithTheNewOne() throws Exception {
        server.setBoard(7, "Unknown", "12AB34", null, null); // a board type unknown here holds nothing
        Answer answer = new Answer();
        click(openLoginDialog(answer), R.id.btn_reg);
        submit(ConstantsValues.loginDialog, R.id.btn_confirm, "player_one", "secret1");
        assertAnswer(answer, 200, R.string.uh_enter_game);
        // Registration from the account dialog sends visitor 0, matching the saved row checked
        // below.
        assertEquals("0", server.records("reg").get(0).get("visitor"));
        AccountModel saved = AccountModel.first(AccountModel.class);
        assertEquals("player_one", saved.getUsername());
        assertEquals(1, saved.getUsertype());
        assertEquals(0, saved.getVisitor());
        // The row carries the package name stamped by Utils.saveOrUpdateUser.
        assertEquals(activity.getPackageName(), saved.getAppName());

        // A changed password drops the saved row and goes back to the login dialog.
        click(openLoginDialog(new Answer()), R.id.tv_change_password);
        submit(ConstantsValues.loginDialog, R.id.btn_confirm, "player_one", "secret1", "secret2");
        // Waits until the SDK has put back a dialog with a register button, the login dialog.
        await(() -> ConstantsValues.loginDialog.findViewById(R.id.btn_reg) != null);
        assertTrue(ConstantsValues.loginDialog.isShowing());
        // The changed account's row was dropped and none saved in its place.
        assertEquals(0, AccountModel.count(AccountModel.class));

        answer = new Answer();
        submit(openLoginDialog(answer), R.id.btn_login, "player_one", "secret2");
        assertAnswer(answer, 200, R.string.uh_success_login);
        // Logging in with the new password saves it in a fresh row.
        assertEquals("secret2", AccountModel.first(AccountModel.class).getUserpass());
    }

    @Test
    public void malformedOrEmptyFieldsToastAndSendNothing() throws Exception {
        Dialog login = openLoginDialog(new Answer());
        // Empty fields and broken rules each raise their own toast: "short" has five characters,
        // and "pass_word" holds an underscore, which passwords do not allow.
        assertRejected(login, R.id.btn_login, R.string.uh_empty_username, "", "secret1");
        assertRejected(login, R.id.btn_login, R.string.uh_error_username, "short", "secret1");
        assertRejected(login, R.id.btn_login, R.string.uh_empty_userpass, "player_one", "");
        assertRejected(login, R.id.btn_login, R.string.uh_error_userpass, "player_one", "pass_word");

        click(login, R.id.btn_reg);
        Dialog register = ConstantsValues.loginDialog;
        assertRejected(register, R.id.btn_confirm, R.string.uh_empty_username, "", "secret1");
        // The space breaks the username rule; "12345" is one character short of six.
        assertRejected(register, R.id.btn_confirm, R.string.uh_error_username, "player one", "secret1");
        assertRejected(register, R.id.btn_confirm, R.string.uh_empty_userpass, "player_one", "");
        assertRejected(register, R.id.btn_confirm, R.string.uh_error_userpass, "player_one", "12345");

        click(register, R.id.iv_back);
        click(ConstantsValues.loginDialog, R.id.tv_change_password);
        Dialog change = ConstantsValues.loginDialog;
        // "pl@yer" breaks the username rule; further down, the 21-character new password is one
        // past the maximum of 20.
        assertRejected(change, R.id.btn_confirm, R.string.uh_error_username, "pl@yer", "secret1", "secret2");
        assertRejected(change, R.id.btn_confirm, R.string.uh_empty_oldpass, "player_one", "", "secret2");
        assertRejected(change, R.id.btn_confirm, R.string.uh_empty_newpass, "player_one", "secret1", "");
        assertRejected(change, R.id.btn_confirm, R.string.uh_error_userpass, "player_one", "secret1",
                "a23456789012345678901");

        // No request of any kind reached the server.
        assertTrue(server.records("login").isEmpty());
        assertTrue(server.records("reg").isEmpty());
        assertTrue(server.records("changepass").isEmpty());
    }

    @Test
    public void serverAndNetworkErrorsReachThePlayerAndTheGame() throws Exception {
        // The guest's name already exists on the server, which the register and change-password
        // steps below rely on.
        loginAsGuest();
        String guest = AccountModel.first(AccountModel.class).getUsername();

        // A taken name: dealError maps 104041 to 10400 with its own text.
        Answer answer = new Answer();
        click(openLoginDialog(answer), R.id.btn_reg);
        submit(ConstantsValues.loginDialog, R.id.btn_confirm, guest, "secret1");
        assertAnswer(answer, 10400, R.string.uh_error_4041);
        // The same text is also shown to the player as a toast.
        assertEquals(answer.message, ShadowToast.getTextOfLatestToast());

        // A wrong old password is told by the change-password dialog itself.
        answer = new Answer();
        click(openLoginDialog(answer), R.id.tv_change_password);
        submit(ConstantsValues.loginDialog, R.id.btn_confirm, guest, "000000", "secret2");
        // Here the game gets 400000 rather than a mapped server code.
        assertAnswer(answer, 400000, R.string.uh_error_change_password);

        // Any code dealError does not know.
        answer = new Answer();
        // dealError can be called directly, with the Answer as its listener.
        InnotechMethod.dealError(activity, 123456, answer);
        assertAnswer(answer, 400000, R.string.uh_error_login);

        // No server listening: the network message.
        server.stop();
        answer = new Answer();
        submit(openLoginDialog(answer), R.id.btn_login, guest, "secret1");
        // 400000 with the network text, also shown as a toast.
        assertAnswer(answer, 400000, R.string.uh_error_network);
        assertEquals(answer.message, ShadowToast.getTextOfLatestToast());
    }
}

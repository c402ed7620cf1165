/*
 * Checks each notice board type the server can attach to a guest login: which dialog class handles
 * its button, its title, colour and page, whether the login finishes, and the update and download
 * paths. loginWithBoard sets the board on the server, logs a guest in from the login window and
 * waits until ConstantsValues.loginDialog is replaced by the board, then returns it. Type 1 holds
 * the player, 2 opens an update page, 3 downloads a file and offers to install it, 99 shows a
 * notice that finishes the login on OK, and type 7 finishes the login with no board shown.
 */
package com.belvitec.innotechgamesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.view.DownloadUpdateDialog;
import com.belvitec.innotechgamesdk.view.ForcedUpdateDialog;
import com.belvitec.innotechgamesdk.view.InterceptNoticeDialog;
import com.belvitec.innotechgamesdk.view.NoticeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Job 7: the notice board a guest meets after logging in (no board: see LoginWindowTest). */
public class BoardTest extends SdkTestCase {
    /**
     * A fresh Answer per test, since JUnit builds a new test object for each test method.
     */
    private final Answer answer = new Answer();

    /**
     * Logs in a guest while the server has a board of this type and returns the board dialog,
     * checked to be of the expected class (its button's listener) with the board's title, colour
     * and page.
     */
    private Dialog loginWithBoard(int type, String updateUrl, int buttonId, Class<?> dialogClass) throws Exception {
        // Served by the test server; the board's WebView must load exactly this URL.
        String page = "http://127.0.0.1:" + server.port() + "/notice.html";
        // The colour is given without '#'; the title check below expects it parsed as #12AB34.
        server.setBoard(type, "Notice " + type, "12AB34", page, updateUrl);
        InnotechMethod.showLoginWindow(activity, answer);
        idle();
        final Dialog choose = ConstantsValues.loginDialog;
        // The guest choice starts the login whose answer carries the board.
        click(choose, R.id.tv_tourists);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The board is up once the SDK puts a different dialog in the shared field.
                return ConstantsValues.loginDialog != choose;
            }
        });
        Dialog board = ConstantsValues.loginDialog;
        assertTrue(board.isShowing());
        assertTrue(!choose.isShowing());
        // The button's click listener is the board dialog itself, so its class tells which board
        // was built.
        assertTrue(dialogClass.isInstance(shadowOf((View) board.findViewById(buttonId)).getOnClickListener()));
        TextView title = board.findViewById(R.id.tv_title);
        assertEquals("Notice " + type, title.getText().toString());
        assertEquals(Color.parseColor("#12AB34"), title.getCurrentTextColor());
        assertEquals(page, shadowOf((WebView) board.findViewById(R.id.webView)).getLastLoadedUrl());
        // The login is not finished while the board is up.
        assertNull(answer.code);
        return board;
    }

    @Test
    public void interceptBoardHoldsThePlayer() throws Exception {
        // Its only button closes the app, so it is not clicked here.
        loginWithBoard(1, null, R.id.tv_confirm, InterceptNoticeDialog.class);
    }

    @Test
    public void forcedUpdateBoardOpensTheUpdatePage() throws Exception {
        String url = "http://127.0.0.1:" + server.port() + "/store/game";
        Dialog board = loginWithBoard(2, url, R.id.tv_confirm, ForcedUpdateDialog.class);
        // Confirm starts a VIEW intent on the update URL and still leaves the login unanswered.
        click(board, R.id.tv_confirm);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
        assertNull(answer.code);
    }

    @Test
    public void downloadBoardDownloadsTheFileAndAsksToInstallIt() throws Exception {
        // Bytes 0 to 255 repeating, so a truncated or reordered copy would not match.
        byte[] bytes = new byte[5000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        server.putFile("game-2.apk", bytes);
        Dialog board = loginWithBoard(3, "http://127.0.0.1:" + server.port() + "/download/game-2.apk",
                R.id.tv_confirm, DownloadUpdateDialog.class);
        click(board, R.id.tv_confirm);
        // Confirm shows a ProgressDialog while the file downloads.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A started activity, the install intent, shows that the download has ended.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // The file lands in external storage under the URL's file name.
        File file = new File(Environment.getExternalStorageDirectory(), "game-2.apk");
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The install intent uses a file URI of the canonical path and the package-archive MIME
        // type.
        assertEquals(Uri.parse("file://" + file.getCanonicalPath()), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void failedDownloadClosesTheProgressAndKeepsTheBoard() throws Exception {
        server.putFile("game-3.apk", new byte[5000]);
        // A folder of that name stands where the file is to be written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "game-3.apk").mkdirs());
        Dialog board = loginWithBoard(3, "http://127.0.0.1:" + server.port() + "/download/game-3.apk",
                R.id.tv_confirm, DownloadUpdateDialog.class);
        // Two attempts: first the write fails on the folder, then, with the server stopped, the
        // download itself fails; each must toast, close its progress dialog and keep the board
        // open.
        for (int attempt = 0; attempt < 2; attempt++) {
            ShadowToast.reset();
            click(board, R.id.tv_confirm);
            // The progress dialog shown by this click, checked closed after the failure.
            final Dialog progress = ShadowDialog.getLatestDialog();
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            });
            assertEquals(activity.getString(R.string.uh_error_download), ShadowToast.getTextOfLatestToast());
            assertTrue(!progress.isShowing());
            assertTrue(board.isShowing());
            // Then the network is gone.
            server.stop();
        }
        // Neither attempt started an install intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void boardOfAnUnknownTypeStillFinishesTheLogin() throws Exception {
        // Type 7 with no page or URL is not shown as a board.
        server.setBoard(7, "Notice 7", "12AB34", null, null);
        Answer login = loginAsGuest();
        assertEquals(200, (int) login.code);
        // The result carries the very user object stored in ConstantsValues.userModel.
        assertEquals(ConstantsValues.userModel, ((LoginResultModel) login.data).getUserModel());
    }

    @Test
    public void noticeBoardEntersTheGameOnOk() throws Exception {
        // Type 99 builds a NoticeDialog whose button is tv_ok rather than tv_confirm.
        Dialog board = loginWithBoard(99, null, R.id.tv_ok, NoticeDialog.class);
        click(board, R.id.tv_ok);
        // Only after OK does the game get 200 with the login success text, and the board closes.
        assertEquals(200, (int) answer.code);
        assertEquals(activity.getString(R.string.uh_success_login), answer.message);
        assertEquals(ConstantsValues.userModel, ((LoginResultModel) answer.data).getUserModel());
        assertTrue(!board.isShowing());
    }
}

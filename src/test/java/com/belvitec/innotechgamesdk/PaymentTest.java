/*
 * Drives showPayWindow through each payment route these tests reach. Google Play billing runs when
 * no other route is switched on, the MOL wallet or point card runs when the server's MOL switch is
 * on, and a web page with a JS bridge runs when ConstantsValues.IS_OFFICIAL is set. Each test
 * first logs in a guest and creates a role, then checks the pay_type of the newest order the
 * server recorded (2, 3, 4 or 5 here) and which payment endpoint was called. Test hooks on
 * IabHelper and MOLPayment supply the purchase and wallet results.
 */
package com.belvitec.innotechgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.FillOrdersModel;
import com.belvitec.innotechgamesdk.model.PayParamsModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.util.DialogUtils;
import com.belvitec.innotechgamesdk.util.IabHelper;
import com.belvitec.innotechgamesdk.util.Purchase;
import com.belvitec.innotechgamesdk.view.LoadingDialog;
import com.mol.payment.MOLPayment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

/** Jobs 10, 11, 12: Google Play, MOL and web payment, as a game calls showPayWindow. */
public class PaymentTest extends SdkTestCase {
    /**
     * Shared by params() and purchase(), so the test purchase names the same product that is being
     * paid for.
     */
    private static final String PRODUCT = "gems_100";

    /** A logged-in guest with a role; waits for the init that the role call sends. */
    private void loginWithRole() throws Exception {
        loginAsGuest();
        Answer role = new Answer();
        InnotechMethod.createOrLoginRole(activity, "s1", "Server 1", null, "Hero", role);
        // Kept to detect the init that createOrLoginRole starts. Init gives
        // ConstantsValues.userModel a new object, so waiting for a different reference waits for
        // init to finish.
        final UserModel loggedIn = ConstantsValues.userModel;
        assertEquals(200, (int) role.await().code);
        await(() -> ConstantsValues.userModel != loggedIn);
    }

    /**
     * An amount of 4.35 USD is used both by the MOL test, to check conversion to 435 cents, and by
     * the revenue check on the Adjust event.
     */
    private static PayParamsModel params() {
        PayParamsModel params = new PayParamsModel();
        params.setAmount(4.35);
        params.setCurrency("USD");
        params.setRoleName("Hero");
        params.setProductUnit("diamond");
        params.setProductCount(100);
        params.setProductId(PRODUCT);
        return params;
    }

    /**
     * isPoint true asks for the point card option in the pay dialog. idle() lets the dialog or the
     * order request start before the caller looks at ConstantsValues.payDialog or awaits the
     * answer.
     */
    private Answer pay(boolean isPoint) {
        Answer answer = new Answer();
        InnotechMethod.showPayWindow(activity, params(), answer, isPoint);
        idle();
        return answer;
    }

    private static Purchase purchase(String orderId) {
        // A minimal purchase JSON holding the order id, the product id and an empty
        // developerPayload.
        return new Purchase("inapp", "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + PRODUCT
                + "\",\"developerPayload\":\"\"}", "sig");
    }

    /**
     * Builds the result that MOLPayment.setTestResult hands to the SDK. The tests show that it is
     * accepted as paid and that its paymentId comes back as partner_orderid. The amount of 435 is
     * 4.35 in cents.
     */
    private static Bundle paidMol(String paymentId) {
        Bundle bundle = new Bundle();
        bundle.putString("result", "A10000");
        bundle.putString("paymentId", paymentId);
        bundle.putLong("amount", 435);
        bundle.putString("currencyCode", "USD");
        bundle.putDouble("virtualCurrencyAmount", 100.0);
        return bundle;
    }

    /**
     * Returns the pay_type of the newest order the server recorded. Each pay() call sends one
     * order, so this is the route the last payment took.
     */
    private String lastPayType() {
        List<Map<String, String>> orders = server.records("order");
        return orders.get(orders.size() - 1).get("pay_type");
    }

    @Test
    public void googlePlayPaysOnlyWithAPurchaseAndTracksRevenue() throws Exception {
        loginWithRole();

        // With no test purchase set, billing yields nothing. The order is still sent, but the game
        // gets 400002 with uh_error_purchase and no payment is reported.
        Answer unpaid = pay(false).await();
        assertEquals(400002, (int) unpaid.code);
        assertEquals(activity.getString(R.string.uh_error_purchase), unpaid.message);
        assertEquals(1, server.records("order").size());
        assertEquals("2", lastPayType());
        assertTrue(server.records("payment").isEmpty());

        // Once a purchase is set, the same flow reports it to the payment endpoint and returns the
        // purchase's orderId as partner_orderid.
        IabHelper.setTestPurchase(purchase("GPA.1"));
        Answer paid = pay(false).await();
        assertEquals(200, (int) paid.code);
        assertEquals("GPA.1", ((PayResultModel) paid.data).getPartner_orderid());
        assertEquals(1, server.records("payment").size());
        // Job 13: the game reports the delivery of the paid order.
        Answer express = new Answer();
        // Reports delivery of the paid order with state 1, and the server records express_state as
        // the string "1".
        InnotechMethod.express(activity, "Hero", ((PayResultModel) paid.data).getOrderid(), "GPA.1", 1, express);
        assertEquals(200, (int) express.await().code);
        assertEquals("1", server.records("express").get(0).get("express_state"));
        // The newest tracked Adjust event must carry the amount and currency from params().
        AdjustEvent revenue = Adjust.getTrackedEvents().get(Adjust.getTrackedEvents().size() - 1);
        assertEquals(4.35, revenue.getRevenue(), 0);
        assertEquals("USD", revenue.getCurrency());

        // Job 17: each request from the Activity showed the loading dialog and closed it after.
        boolean loadingShown = false;
        // getShownDialogs keeps every dialog that was ever shown. A LoadingDialog found here that
        // is no longer showing was therefore shown and then dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog) {
                loadingShown = true;
                assertFalse(dialog.isShowing());
            }
        }
        assertTrue(loadingShown);
    }

    @Test
    public void aFailedConsumeIsSavedAndResubmittedByHeart() throws Exception {
        loginWithRole();
        // Makes consume fail after a successful purchase. The SDK then saves the purchase as a
        // FillOrdersModel row and gives the game 400002 without reporting a payment.
        IabHelper.setTestConsumeFailure(true);
        IabHelper.setTestPurchase(purchase("GPA.2"));

        Answer answer = pay(false).await();
        assertEquals(400002, (int) answer.code);
        assertEquals(1, FillOrdersModel.count(FillOrdersModel.class));
        assertTrue(server.records("payment").isEmpty());

        Answer heart = new Answer();
        // heart answers before the resubmission of saved orders is finished, so the test waits for
        // the table to empty before it checks the payment record.
        InnotechMethod.heart(activity, heart);
        assertEquals(200, (int) heart.await().code);
        await(() -> FillOrdersModel.count(FillOrdersModel.class) == 0);
        assertEquals(1, server.records("payment").size());
        assertEquals("GPA.2", server.records("payment").get(0).get("partner_orderid"));
    }

    @Test
    public void molWalletPaysOnlyWithAPaidResult() throws Exception {
        // With the server's MOL switch on, showPayWindow shows the choice dialog instead of going
        // straight to billing.
        server.setMolPaySwitch(true);
        loginWithRole();

        Answer unpaid = pay(false);
        assertTrue(ConstantsValues.payDialog.isShowing());
        // With isPoint false, the point card icon is hidden.
        assertEquals(View.GONE, ConstantsValues.payDialog.findViewById(R.id.iv_point_card).getVisibility());
        // No MOL result is set, so choosing the wallet closes the dialog and ends with 400002 and
        // uh_error_payment.
        click(ConstantsValues.payDialog, R.id.iv_wallet);
        assertFalse(ConstantsValues.payDialog.isShowing());
        assertEquals(400002, (int) unpaid.await().code);
        assertEquals(activity.getString(R.string.uh_error_payment), unpaid.message);
        assertEquals("3", lastPayType());
        assertTrue(server.records("molPayment").isEmpty());
        // MOL was asked for the price in cents: 4.35 is 435, not 434.
        boolean sentAmount = false;
        // The SDK logs its MOL request under the InnotechSDK tag. Matching "amount=435," with its
        // comma rules out values such as 4350. In double arithmetic 4.35 * 100 is
        // 434.99999999999994, so a plain cast to long would give 434.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InnotechSDK")) {
            sentAmount |= item.msg.contains("amount=435,");
        }
        assertTrue(sentAmount);

        MOLPayment.setTestResult(paidMol("MOL-1"));
        Answer paid = pay(false);
        click(ConstantsValues.payDialog, R.id.iv_wallet);
        assertEquals(200, (int) paid.await().code);
        assertEquals("MOL-1", ((PayResultModel) paid.data).getPartner_orderid());
        assertEquals(1, server.records("molPayment").size());
    }

    @Test
    public void payDialogOffersPointCardAndHandsGooglePayOn() throws Exception {
        server.setMolPaySwitch(true);
        loginWithRole();

        MOLPayment.setTestResult(paidMol("MOL-2"));
        // isPoint true shows the point card icon. Choosing it pays through MOL with pay_type 4 and
        // makes one molPayment record.
        Answer pointCard = pay(true);
        assertEquals(View.VISIBLE, ConstantsValues.payDialog.findViewById(R.id.iv_point_card).getVisibility());
        click(ConstantsValues.payDialog, R.id.iv_point_card);
        assertEquals(200, (int) pointCard.await().code);
        assertEquals("4", lastPayType());
        assertEquals(1, server.records("molPayment").size());

        Answer google = pay(false);
        // Choosing Google Pay in the dialog hands on to billing, which sends its own order with
        // pay_type 2. Only the order is checked, because no purchase is set.
        click(ConstantsValues.payDialog, R.id.iv_google_pay);
        google.await();
        assertEquals("2", lastPayType());
    }

    @Test
    public void webPaymentPaysThroughTheJsBridgeAndBackAsksToLeave() throws Exception {
        loginWithRole();
        // Switches on the web payment route, whose page exposes the OceanPaymentJS bridge.
        ConstantsValues.IS_OFFICIAL = true;

        Answer answer = pay(false);
        final Dialog page = ConstantsValues.payDialog;
        final WebView webView = page.findViewById(R.id.webView);
        // The bridge is not registered at once, so the test polls until it appears.
        await(() -> shadowOf(webView).getJavascriptInterface("OceanPaymentJS") != null);
        assertEquals("5", lastPayType());

        // Back asks to leave; "Cancel" keeps the page.
        pressBack(page);
        // Back shows the leave question in DialogUtils.dialog, and Cancel dismisses only the
        // question.
        assertTrue(DialogUtils.dialog.isShowing());
        DialogUtils.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(page.isShowing());

        // onPayment from the page closes it, reports to the oceanPayment endpoint and gives the
        // game code 200.
        callJs(webView, "OceanPaymentJS", "onPayment");
        assertFalse(page.isShowing());
        assertEquals(200, (int) answer.await().code);
        assertEquals(1, server.records("oceanPayment").size());

        // Confirming the leave closes the page and the question (job 17: positive runs the listener)
        // and tells the game that nothing was paid.
        Answer left = pay(false);
        Dialog second = ConstantsValues.payDialog;
        pressBack(second);
        // The question is kept before its button is clicked, so afterwards both the question and
        // the page can be checked as closed.
        AlertDialog confirm = DialogUtils.dialog;
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertFalse(second.isShowing());
        // left.code is read without await, because the listener already ran during the click and
        // the idle that follows it.
        assertEquals(400002, (int) left.code);

        // A payment that cannot reach the server is retried, and the game is told once.
        Answer offline = pay(false);
        final WebView third = ConstantsValues.payDialog.findViewById(R.id.webView);
        await(() -> shadowOf(third).getJavascriptInterface("OceanPaymentJS") != null);
        // Stopping the server makes the page's payment report fail.
        server.stop();
        callJs(third, "OceanPaymentJS", "onPayment");
        assertEquals(400002, (int) offline.await().code);
        // Keeps idling for about half a second so that any retry callbacks run. calls staying at 1
        // shows that the game was told only once.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle();
        }
        assertEquals(1, offline.calls);
    }

    /**
     * Sends the back key as a single ACTION_DOWN event, then idles so that the dialog's response
     * is finished before the caller checks it.
     */
    private static void pressBack(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }
}

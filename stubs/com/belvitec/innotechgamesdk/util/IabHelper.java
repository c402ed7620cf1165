/*
 * Stand-in for the in-app billing helper (IabHelper), which games ship as source beside the SDK;
 * for running and testing the SDK here. Nothing is paid: setup succeeds, the inventory is empty and
 * a purchase flow fails at once as if the user canceled. Only a test's own call sets a purchase:
 *   IabHelper.setTestPurchase(p)        - the next launchPurchaseFlow for p's sku succeeds with p,
 *                                         and p stays owned (in the inventory) until consumed
 *   IabHelper.setTestConsumeFailure(b)  - while true, every consume fails
 *   IabHelper.resetTestState()          - no pending purchase, nothing owned, consumes work
 * The owned purchases are kept across helpers. Listeners are called at once on the calling thread.
 */
package com.belvitec.innotechgamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_ERROR = 6;
    public static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
    public static final int RESPONSE_ITEM_NOT_OWNED = 8;

    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static Purchase testPurchase;
    private static boolean testConsumeFailure;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory;
        synchronized (IabHelper.class) {
            inventory = new Inventory(owned);
        }
        listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult result;
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (owned.containsKey(sku)) {
                result = new IabResult(RESPONSE_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
            } else if (testPurchase != null && testPurchase.getSku().equals(sku)) {
                purchase = testPurchase;
                testPurchase = null;
                owned.put(sku, purchase);
                result = new IabResult(RESPONSE_OK, "Success");
            } else {
                result = new IabResult(RESPONSE_USER_CANCELED, "User canceled");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        IabResult result;
        synchronized (IabHelper.class) {
            if (testConsumeFailure) {
                result = new IabResult(RESPONSE_ERROR, "Error consuming sku " + purchase.getSku());
            } else if (!owned.containsKey(purchase.getSku())
                    || !owned.get(purchase.getSku()).getOrderId().equals(purchase.getOrderId())) {
                result = new IabResult(RESPONSE_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
            } else {
                owned.remove(purchase.getSku());
                result = new IabResult(RESPONSE_OK, "Successful consume of sku " + purchase.getSku());
            }
        }
        if (listener != null) {
            listener.onConsumeFinished(purchase, result);
        }
    }

    /**
     * Purchase flows finish at once, so no result is ever waiting here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    public static synchronized void setTestPurchase(Purchase purchase) {
        testPurchase = purchase;
    }

    public static synchronized void setTestConsumeFailure(boolean fail) {
        testConsumeFailure = fail;
    }

    public static synchronized void resetTestState() {
        owned.clear();
        testPurchase = null;
        testConsumeFailure = false;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
    }
}

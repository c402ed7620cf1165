/*
 * Stand-in for the MOL payment client (com.mol.payment.MOLPayment), for running and testing the SDK
 * here. Nothing is paid: pay() answers at once with the payment details and a failed "result"
 * (RESULT_NOT_PAID). Only a test's own call sets a paid result:
 *   MOLPayment.setTestResult(bundle) - the next pay() answers exactly that bundle (then it is
 *                                      cleared); a paid bundle has "result" = "A10000", with
 *                                      "paymentId", "amount" (long, cents), "currencyCode" and
 *                                      "virtualCurrencyAmount" (double) as the SDK reads them.
 */
package com.mol.payment;

import android.content.Context;
import android.os.Bundle;

public class MOLPayment {
    public static final int REQUEST_CODE_PAYMENT = 0;
    public static final String RESULT_NOT_PAID = "E10001";

    private static Bundle testResult;

    public MOLPayment(Context context, String secretKey, String applicationCode) {
    }

    public void pay(Context context, Bundle details, PaymentListener listener) throws Exception {
        Bundle result;
        synchronized (MOLPayment.class) {
            result = testResult;
            testResult = null;
        }
        if (result == null) {
            result = new Bundle(details);
            result.putString("result", RESULT_NOT_PAID);
        }
        listener.onBack(REQUEST_CODE_PAYMENT, result);
    }

    public static synchronized void setTestResult(Bundle result) {
        testResult = result;
    }
}

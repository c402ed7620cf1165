/*
 * Stand-in for the MOL payment result listener (com.mol.payment.PaymentListener), for running and
 * testing the SDK here.
 */
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener {
    void onBack(int requestCode, Bundle data);
}

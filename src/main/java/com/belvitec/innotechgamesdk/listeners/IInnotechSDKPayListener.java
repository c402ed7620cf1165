/*
 * Receives the end of a payment call: a code, a message and the payment result.
 */
package com.belvitec.innotechgamesdk.listeners;

import com.belvitec.innotechgamesdk.model.PayResultModel;

/**
 * Result of a payment.
 */
public interface IInnotechSDKPayListener {
    void onPay(int code, String message, PayResultModel payResultModel);
}

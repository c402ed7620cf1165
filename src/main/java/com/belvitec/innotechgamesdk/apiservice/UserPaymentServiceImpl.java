/*
 * Keeps its own shared instance, separate from UserLoginServiceImpl's, holding a
 * UserPaymentService proxy made by UserLoginServiceImpl.create. Each method sends one request and
 * subscribes the caller's Subscriber through UserLoginServiceImpl.toSubscribe, so payment answers
 * also reach the main thread.
 */
package com.belvitec.innotechgamesdk.apiservice;

import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.ITOrderModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;

import java.util.Map;

import rx.Subscriber;

/**
 * Runs the order and payment requests the same way as UserLoginServiceImpl.
 */
public class UserPaymentServiceImpl {
    private static UserPaymentServiceImpl instance;
    /**
     * Declared above service for the same reason as in UserLoginServiceImpl: create reads it while
     * the fields are initialised.
     */
    private final String baseUrl = ConstantsValues.BASE_URL;
    private final UserPaymentService service = UserLoginServiceImpl.create(baseUrl, UserPaymentService.class);

    public static synchronized UserPaymentServiceImpl getInstance() {
        // Checked apart from the login service, so after a BASE_URL change each singleton rebuilds
        // on its own next getInstance call.
        if (instance == null || !instance.baseUrl.equals(ConstantsValues.BASE_URL)) {
            instance = new UserPaymentServiceImpl();
        }
        return instance;
    }

    public void order(Subscriber<HttpResultModel<ITOrderModel>> subscriber, Map<String, String> params) {
        UserLoginServiceImpl.toSubscribe(service.order(params), subscriber);
    }

    public void payment(Subscriber<HttpResultModel<PayResultModel>> subscriber, Map<String, String> params) {
        UserLoginServiceImpl.toSubscribe(service.payment(params), subscriber);
    }

    public void express(Subscriber<HttpResultModel> subscriber, Map<String, String> params) {
        UserLoginServiceImpl.toSubscribe(service.express(params), subscriber);
    }

    public void oceanPayment(Subscriber<HttpResultModel<PayResultModel>> subscriber, Map<String, String> params) {
        UserLoginServiceImpl.toSubscribe(service.oceanPayment(params), subscriber);
    }

    public void molPayment(Subscriber<HttpResultModel<PayResultModel>> subscriber, Map<String, String> params) {
        UserLoginServiceImpl.toSubscribe(service.molPayment(params), subscriber);
    }
}

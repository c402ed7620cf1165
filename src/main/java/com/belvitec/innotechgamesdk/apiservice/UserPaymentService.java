/*
 * Declares the order and payment endpoints for Retrofit in the same form as UserLoginService.
 * Every method posts its map as form fields and returns a cold Observable. The three payment
 * endpoints parse their data into PayResultModel; express leaves it untyped.
 */
package com.belvitec.innotechgamesdk.apiservice;

import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.ITOrderModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The backend's order and payment endpoints.
 */
public interface UserPaymentService {
    @FormUrlEncoded
    @POST("order")
    Observable<HttpResultModel<ITOrderModel>> order(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("payment")
    Observable<HttpResultModel<PayResultModel>> payment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("express")
    Observable<HttpResultModel> express(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oceanPayment")
    Observable<HttpResultModel<PayResultModel>> oceanPayment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("molPayment")
    Observable<HttpResultModel<PayResultModel>> molPayment(@FieldMap Map<String, String> params);
}

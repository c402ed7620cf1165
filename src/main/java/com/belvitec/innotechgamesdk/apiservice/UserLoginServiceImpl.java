/*
 * Each wrapper forwards to the matching UserLoginService method and passes the Observable and the
 * caller's Subscriber to toSubscribe. Calling a wrapper therefore sends one request, and its
 * answer arrives through that Subscriber. create builds the Retrofit proxy and toSubscribe sets
 * the threads; both are package-level so that UserPaymentServiceImpl reuses them. The shared
 * instance pairs a proxy with the URL it was built from.
 */
package com.belvitec.innotechgamesdk.apiservice;

import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.BindModel;
import com.belvitec.innotechgamesdk.model.BoardModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.ServerInfoModel;
import com.belvitec.innotechgamesdk.model.UserModel;

import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs the user requests off the main thread and hands each answer to its subscriber on the main
 * thread. The instance follows ConstantsValues.BASE_URL.
 */
public class UserLoginServiceImpl {
    private static UserLoginServiceImpl instance;
    /**
     * Copied from BASE_URL when the instance is built, and getInstance compares it with the
     * current value. It must stay declared above service, because field initialisers run in text
     * order and create reads it.
     */
    private final String baseUrl = ConstantsValues.BASE_URL;
    private final UserLoginService service = create(baseUrl, UserLoginService.class);

    public static synchronized UserLoginServiceImpl getInstance() {
        // Take an instance built for the default URL, then BASE_URL set to a local server's URL.
        // The strings differ, so the next call builds a proxy for that server. Requests already
        // sent keep the old proxy.
        if (instance == null || !instance.baseUrl.equals(ConstantsValues.BASE_URL)) {
            instance = new UserLoginServiceImpl();
        }
        return instance;
    }

    /**
     * Gson turns JSON bodies into the declared model types, and the RxJava adapter lets the
     * methods return Observable. Retrofit's baseUrl throws IllegalArgumentException unless the URL
     * ends with '/', since paths such as "login" are resolved relative to it.
     */
    static <S> S create(String baseUrl, Class<S> serviceClass) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(serviceClass);
    }

    /**
     * subscribe first calls the Subscriber's onStart on the calling thread, and the blocking HTTP
     * call then runs on an io thread. onNext, onError and onCompleted run on the main thread,
     * where dialogs may be touched. unsubscribeOn io keeps the cancelling of the HTTP call off the
     * main thread.
     */
    static <T> void toSubscribe(Observable<T> observable, Subscriber<T> subscriber) {
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void init(Subscriber<HttpResultModel<UserModel>> subscriber, Map<String, String> params) {
        toSubscribe(service.init(params), subscriber);
    }

    public void heart(Subscriber<HttpResultModel<UserModel>> subscriber, Map<String, String> params) {
        toSubscribe(service.heart(params), subscriber);
    }

    public void rolename(Subscriber<HttpResultModel<ServerInfoModel>> subscriber, Map<String, String> params) {
        toSubscribe(service.rolename(params), subscriber);
    }

    public void level(Subscriber<HttpResultModel> subscriber, Map<String, String> params) {
        toSubscribe(service.level(params), subscriber);
    }

    public void queryBind(Subscriber<HttpResultModel<BindModel>> subscriber, Map<String, String> params) {
        toSubscribe(service.queryBind(params), subscriber);
    }

    public void appstart(Subscriber<HttpResultModel> subscriber, Map<String, String> params) {
        toSubscribe(service.appstart(params), subscriber);
    }

    public void login(Subscriber<HttpResultModel<UserModel>> subscriber, Map<String, String> params) {
        toSubscribe(service.login(params), subscriber);
    }

    public void reg(Subscriber<HttpResultModel<UserModel>> subscriber, Map<String, String> params) {
        toSubscribe(service.reg(params), subscriber);
    }

    public void changepass(Subscriber<HttpResultModel<UserModel>> subscriber, Map<String, String> params) {
        toSubscribe(service.changepass(params), subscriber);
    }

    public void bindGoogle(Subscriber<HttpResultModel> subscriber, Map<String, String> params) {
        toSubscribe(service.bindGoogle(params), subscriber);
    }

    public void bindFacebook(Subscriber<HttpResultModel> subscriber, Map<String, String> params) {
        toSubscribe(service.bindFacebook(params), subscriber);
    }

    public void board(Subscriber<HttpResultModel<BoardModel>> subscriber, String common, String uid, String token, String username) {
        toSubscribe(service.board(common, uid, token, username), subscriber);
    }

    public void sdklog(Subscriber<HttpResultModel> subscriber, String common, String uid, String username, String logType, String remarks) {
        toSubscribe(service.sdklog(common, uid, username, logType, remarks), subscriber);
    }

    public void channel(Subscriber<HttpResultModel> subscriber, String common, String googleAaid, String channelId) {
        toSubscribe(service.channel(common, googleAaid, channelId), subscriber);
    }
}

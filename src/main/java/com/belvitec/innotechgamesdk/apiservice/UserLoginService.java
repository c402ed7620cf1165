/*
 * Declares the user endpoints for Retrofit. Each method posts a form-encoded body to its path,
 * resolved against the base URL that UserLoginServiceImpl builds with. Each returns a cold
 * Observable that sends the request only when it is subscribed. Gson parses the JSON answer into
 * HttpResultModel, typed by the data the caller reads; endpoints whose data is not read use the
 * raw type.
 */
package com.belvitec.innotechgamesdk.apiservice;

import com.belvitec.innotechgamesdk.model.BindModel;
import com.belvitec.innotechgamesdk.model.BoardModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.ServerInfoModel;
import com.belvitec.innotechgamesdk.model.UserModel;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The backend's user endpoints. Each posts its form fields to ConstantsValues.BASE_URL + its name.
 */
public interface UserLoginService {
    /**
     * FieldMap methods send each map entry as one form field. Retrofit rejects a null map, key or
     * value, so a missing value must be left out of the map rather than mapped to null.
     */
    @FormUrlEncoded
    @POST("init")
    Observable<HttpResultModel<UserModel>> init(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("heart")
    Observable<HttpResultModel<UserModel>> heart(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("rolename")
    Observable<HttpResultModel<ServerInfoModel>> rolename(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("level")
    Observable<HttpResultModel> level(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("queryBind")
    Observable<HttpResultModel<BindModel>> queryBind(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("appstart")
    Observable<HttpResultModel> appstart(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("login")
    Observable<HttpResultModel<UserModel>> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("reg")
    Observable<HttpResultModel<UserModel>> reg(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("changepass")
    Observable<HttpResultModel<UserModel>> changepass(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("bindGoogle")
    Observable<HttpResultModel> bindGoogle(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("bindFacebook")
    Observable<HttpResultModel> bindFacebook(@FieldMap Map<String, String> params);

    /**
     * The last three endpoints name their fields. A null argument is left out of the body rather
     * than sent empty, and common goes as a single string field.
     */
    @FormUrlEncoded
    @POST("board")
    Observable<HttpResultModel<BoardModel>> board(@Field("common") String common, @Field("uid") String uid,
                                                  @Field("token") String token, @Field("username") String username);

    @FormUrlEncoded
    @POST("sdklog")
    Observable<HttpResultModel> sdklog(@Field("common") String common, @Field("uid") String uid,
                                       @Field("username") String username, @Field("log_type") String logType,
                                       @Field("remarks") String remarks);

    @FormUrlEncoded
    @POST("channel")
    Observable<HttpResultModel> channel(@Field("common") String common, @Field("google_aaid") String googleAaid,
                                        @Field("channel_id") String channelId);
}

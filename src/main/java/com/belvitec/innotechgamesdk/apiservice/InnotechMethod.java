/*
 * Wraps the SDK's backend calls and dialogs as static entry points for the game. Each network
 * method builds a string map that starts with a Gson-serialised "common" singleton, adds user or
 * role keys, and passes a ResultCallback to a service singleton; the callback turns the reply into
 * listener codes. In those callbacks 200 counts as success, 10400 is passed on unchanged, and
 * other codes or failures become 400000. State is shared through ConstantsValues: userModel must
 * be set before most calls, and the server id that createOrLoginRole or updateRole stores is what
 * heart later requires. The dealError helpers turn error codes or exceptions into messages for the
 * login and result listeners.
 */
package com.belvitec.innotechgamesdk.apiservice;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.callback.CallbackSubscriber;
import com.belvitec.innotechgamesdk.callback.ResultCallback;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKObjectListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKPayListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.AppStartModel;
import com.belvitec.innotechgamesdk.model.BindModel;
import com.belvitec.innotechgamesdk.model.CommonBaseModel;
import com.belvitec.innotechgamesdk.model.CommonExtraModel;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.model.CommonOrderModel;
import com.belvitec.innotechgamesdk.model.CommonStartModel;
import com.belvitec.innotechgamesdk.model.FillOrdersModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.model.PayParamsModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;
import com.belvitec.innotechgamesdk.model.ServerInfoModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.service.AlarmService;
import com.belvitec.innotechgamesdk.util.ActivityUtils;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.belvitec.innotechgamesdk.util.Utils;
import com.belvitec.innotechgamesdk.view.ChooseLoginDialog;
import com.belvitec.innotechgamesdk.view.OceanPaymentDialog;
import com.belvitec.innotechgamesdk.view.PayDialog;
import com.belvitec.innotechgamesdk.view.QuickLoginDialog;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

/**
 * Has no instance state; every method is static and works through ConstantsValues and the
 * common-model singletons, so changes made by one call are seen by the later ones.
 */
public class InnotechMethod {

    /**
     * 切换sdk语言
     *
     * @param context  上下文
     * @param language 要切换语言的参数 zh:简体中文。其它：英文
     */
    public static void switchLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Only the exact string "zh" selects Simplified Chinese; "zh-CN", "ZH" or null all fall
        // through to English, because the literal's equals is used.
        if ("zh".equals(language)) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            configuration.locale = Locale.ENGLISH;
        }
        // Pushes the changed locale into this context's Resources, so strings looked up later
        // through this context, such as the listener messages in the other methods, come out in
        // the chosen language.
        resources.updateConfiguration(configuration, displayMetrics);
        L.e("The method switchLanguage is called successfully.params:" + language);
    }

    /**
     * 获取用户uid-服务器分配
     */
    public static String getUid() {
        // Before any successful login or init the user model is null, so callers get null rather
        // than an empty uid.
        if (ConstantsValues.userModel != null) {
            return ConstantsValues.userModel.getUid();
        } else {
            return null;
        }
    }

    /**
     * 校验token令牌
     *
     * @param context  上下文
     * @param listener 返回信息
     */
    public static void init(final Context context, final IInnotechSDKListener listener) {
        // With no stored user the method does nothing at all, not even a listener call, so a
        // caller waiting on the listener gets no reply.
        if (ConstantsValues.userModel != null) {
            Map map = new HashMap(16);
            // The common block is serialised now, so the request carries whatever server and role
            // ids CommonExtraModel holds at this moment.
            map.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
            map.put("token", ConstantsValues.userModel.getToken());
            map.put("uid", ConstantsValues.userModel.getUid() + "");
            map.put("username", ConstantsValues.userModel.getUsername());
            ResultCallback<HttpResultModel<UserModel>> refreshCallback = new ResultCallback<HttpResultModel<UserModel>>() {
                @Override
                public void onNext(HttpResultModel<UserModel> model) {
                    // Only code 200 counts as a valid token; any other code leaves the stored user
                    // model untouched.
                    if (model.code == 200) {
                        // Replaces the whole stored user with the server's copy, so switches such
                        // as the invite flag below come from this reply. The refresh service is
                        // then restarted through openRefreshService.
                        ConstantsValues.userModel = model.data;
                        //token校验成功，开启轮询
                        openRefreshService(context);

                        //打开浮动按钮
                        if (ConstantsValues.userModel.isInvite_user_switch_android()) {
                            // The floating button opens only when the refreshed user has the
                            // Android invite switch on; when it is off, nothing is closed here.
                            ActivityUtils.openFloat(context);
                        }
                        L.e("opened heart service");
                        if (listener != null)
                            listener.onResult(200, context.getString(R.string.uh_success_refresh_token));
                        L.e("The method init is called successfully.");
                    } else if (model.code == 10400) {
                        // 10400 goes to the listener as is, so the game can tell an expired token
                        // apart from the generic 400000 failure.
                        if (listener != null)
                            listener.onResult(model.code, context.getString(R.string.uh_invalidate_refresh_token));
                    } else {
                        // Every other server code is folded into 400000, so the listener never
                        // sees the raw code; a reply of 500, for example, arrives as 400000.
                        if (listener != null)
                            listener.onResult(400000, context.getString(R.string.uh_error_refresh_token));
                    }
                }

                @Override
                public void onError() {
                    // Transport failures report the same 400000 and message as a rejected refresh,
                    // so the listener cannot tell them apart.
                    if (listener != null)
                        listener.onResult(400000, context.getString(R.string.uh_error_refresh_token));
                }
            };

            // The request is sent through the login service singleton; the subscriber receives the
            // context along with the callback.
            UserLoginServiceImpl.getInstance().init(new CallbackSubscriber<HttpResultModel<UserModel>>(refreshCallback, context), map);
        }
    }

    /**
     * 调用该接口，用于刷新用户登录状态。
     */
    public static void heart(final Context context, final IInnotechSDKListener listener) {
        // Needs both a stored user and a server id in CommonExtraModel; that id is set by
        // setServerInfo after createOrLoginRole or updateRole succeeds, so heartbeats before a
        // role is chosen are skipped without a listener call.
        if (ConstantsValues.userModel != null && !TextUtils.isEmpty(CommonExtraModel.getInstance().getServerid())) {
            Map map = new HashMap(16);
            map.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
            map.put("token", ConstantsValues.userModel.getToken());
            map.put("uid", ConstantsValues.userModel.getUid() + "");
            map.put("username", ConstantsValues.userModel.getUsername());
            ResultCallback<HttpResultModel<UserModel>> refreshCallback = new ResultCallback<HttpResultModel<UserModel>>() {
                @Override
                public void onNext(HttpResultModel<UserModel> model) {
                    // Codes are checked in the order 200, 10400, everything else; unlike the other
                    // calls, the else branch passes the raw server code to the listener instead of
                    // 400000.
                    if (model.code == 200) {
                        // The user model cannot be null here unless it was cleared while the
                        // request was in flight; in that case the reply becomes the whole model.
                        if (ConstantsValues.userModel == null) {
                            ConstantsValues.userModel = model.data;
                        } else {
                            // Only uid, username, time and token are copied into the existing
                            // model, so the flags from the last init, such as the payment and
                            // invite switches, survive a heartbeat.
                            ConstantsValues.userModel.setUid(model.data.getUid());
                            ConstantsValues.userModel.setUsername(model.data.getUsername());
                            ConstantsValues.userModel.setTime(model.data.getTime());
                            ConstantsValues.userModel.setToken(model.data.getToken());
                        }
                        L.e(context.getString(R.string.uh_success_heart));
                        listener.onResult(model.code, context.getString(R.string.uh_success_heart));

                        //刷token成功后，开始补单
                        List<FillOrdersModel> fillOrders = Utils.getFillOrders();
                        // Fill orders are replayed only after a token refresh succeeds; a null or
                        // empty list skips the loop.
                        if (fillOrders != null && fillOrders.size() > 0) {
                            for (FillOrdersModel order : fillOrders) {
                                // Each stored order is handed to the payment helper one after
                                // another inside this callback, with no check of its result here.
                                InnotechSDK.googlePay.payment(order);
                            }
                        }
                    } else if (model.code == 10400) {
                        L.e(context.getString(R.string.uh_invalidate_refresh_token));
                        listener.onResult(model.code, context.getString(R.string.uh_invalidate_refresh_token));
                    } else {
                        L.e(context.getString(R.string.uh_error_heart));
                        listener.onResult(model.code, context.getString(R.string.uh_error_heart));
                    }
                }

                @Override
                public void onError() {
                    // A transport failure here does not reach the listener, so the caller hears
                    // nothing from a heartbeat that never got a reply.
                    L.e(context.getString(R.string.uh_error_heart));
                }
            };

            UserLoginServiceImpl.getInstance().heart(new CallbackSubscriber<HttpResultModel<UserModel>>(refreshCallback, context), map);
        }
    }

    /**
     * 创建游戏角色
     */
    public static void createOrLoginRole(final Context context, String serverId, String serverName, String roleId, final String roleName, final IInnotechSDKListener listener) {
        // An empty role name is rejected before any state is touched, with 400000 and its own
        // message, so the common models keep their earlier server values.
        if (TextUtils.isEmpty(roleName)) {
            if (listener != null)
                listener.onResult(400000, context.getString(R.string.uh_error_rolename_empty));
            return;
        }
        if (ConstantsValues.userModel != null) {

            // Server id and name are written into CommonModel only when non-empty, so passing ""
            // keeps whatever value was stored before rather than clearing it.
            if (!TextUtils.isEmpty(serverId)) {
                CommonModel.getInstance().setServerid(serverId);
            }
            if (!TextUtils.isEmpty(serverName)) {
                CommonModel.getInstance().setServername(serverName);
            }
            Map map = new HashMap(16);
            // The role request is the only one built on CommonModel, so the server values written
            // just above are part of this request.
            map.put("common", new Gson().toJson(CommonModel.getInstance()));
            map.put("token", ConstantsValues.userModel.getToken());
            map.put("username", ConstantsValues.userModel.getUsername());
            map.put("uid", ConstantsValues.userModel.getUid() + "");
            // The role id key is left out completely when empty, instead of being sent as an empty
            // value.
            if (!TextUtils.isEmpty(roleId)) {
                map.put("roleid", roleId);
            }
            map.put("rolename", roleName);

            ResultCallback<HttpResultModel<ServerInfoModel>> createRoleCallback = new ResultCallback<HttpResultModel<ServerInfoModel>>() {
                @Override
                public void onNext(HttpResultModel<ServerInfoModel> model) {
                    if (model.code == 200) {
                        // The reply's server info is kept globally, and setServerInfo then copies
                        // its ids into all three common singletons. init(context, null) follows to
                        // re-check the token and restart the refresh service with those ids,
                        // reporting to no listener.
                        ConstantsValues.serverInfoModel = model.data;
                        setServerInfo(model.data);
                        //请求init接口
                        init(context, null);
                        //adjust日志打点
                        AdjustEvent adjustEvent = new AdjustEvent(Utils.getMetaDataString(context, "AD_ROLE"));
                        Adjust.trackEvent(adjustEvent);
                        if (listener != null)
                            listener.onResult(200, context.getString(R.string.uh_success_create_role));
                        L.e("The method createOrLoginRole is called successfully.result:" + model.toString());
                    } else if (model.code == 10400) {
                        if (listener != null)
                            listener.onResult(model.code, context.getString(R.string.uh_invalidate_refresh_token));
                    } else {
                        if (listener != null)
                            listener.onResult(400000, context.getString(R.string.uh_error_create_role));
                    }
                }

                @Override
                public void onError() {
                    if (listener != null) listener.onResult(400000, context.getString(R.string.uh_error_create_role));
                }
            };

            UserLoginServiceImpl.getInstance().rolename(new CallbackSubscriber<HttpResultModel<ServerInfoModel>>(createRoleCallback, context), map);
        } else {
            // Without a logged-in user no request is made and the listener gets 400000 with the
            // token error message.
            if (listener != null) listener.onResult(400000, context.getString(R.string.uh_error_token));
        }
    }

    /**
     * 更新游戏内的serverid、servername、roleid
     */
    public static void updateRole(final Context context, String serverId, String serverName, String roleId, final String roleName, final IInnotechSDKListener listener) {
        // Follows the same checks and request as createOrLoginRole, but on success it only stores
        // the server info. It does not call init, restart the service or send an Adjust event.
        if (TextUtils.isEmpty(roleName)) {
            if (listener != null)
                listener.onResult(400000, context.getString(R.string.uh_error_rolename_empty));
            return;
        }
        if (ConstantsValues.userModel != null) {

            if (!TextUtils.isEmpty(serverId)) {
                CommonModel.getInstance().setServerid(serverId);
            }
            if (!TextUtils.isEmpty(serverName)) {
                CommonModel.getInstance().setServername(serverName);
            }
            Map map = new HashMap(16);
            map.put("common", new Gson().toJson(CommonModel.getInstance()));
            map.put("token", ConstantsValues.userModel.getToken());
            map.put("username", ConstantsValues.userModel.getUsername());
            map.put("uid", ConstantsValues.userModel.getUid() + "");
            if (!TextUtils.isEmpty(roleId)) {
                map.put("roleid", roleId);
            }
            map.put("rolename", roleName);

            ResultCallback<HttpResultModel<ServerInfoModel>> createRoleCallback = new ResultCallback<HttpResultModel<ServerInfoModel>>() {
                @Override
                public void onNext(HttpResultModel<ServerInfoModel> model) {
                    if (model.code == 200) {
                        ConstantsValues.serverInfoModel = model.data;
                        setServerInfo(model.data);
                        // Success reports the same create-role message that createOrLoginRole
                        // uses.
                        if (listener != null)
                            listener.onResult(200, context.getString(R.string.uh_success_create_role));
                        L.e("The method updateRole is called successfully.result:" + model.toString());
                    } else if (model.code == 10400) {
                        if (listener != null)
                            listener.onResult(model.code, context.getString(R.string.uh_invalidate_refresh_token));
                    } else {
                        if (listener != null)
                            listener.onResult(400000, context.getString(R.string.uh_error_create_role));
                    }
                }

                @Override
                public void onError() {
                    if (listener != null) listener.onResult(400000, context.getString(R.string.uh_error_create_role));
                }
            };

            UserLoginServiceImpl.getInstance().rolename(new CallbackSubscriber<HttpResultModel<ServerInfoModel>>(createRoleCallback, context), map);
        } else {
            if (listener != null) listener.onResult(400000, context.getString(R.string.uh_error_token));
        }
    }

    /**
     * 将更新后的角色信息（包含serverid，roleid）给静态类
     */
    private static void setServerInfo(ServerInfoModel serverInfoModel) {
        // Copies the server's id and role id into CommonModel, CommonExtraModel and
        // CommonOrderModel, so later role, heartbeat, reporting and order requests all carry the
        // same ids. Only CommonModel also gets the server name.
        CommonModel.getInstance().setServerid(serverInfoModel.getId());
        CommonModel.getInstance().setServername(serverInfoModel.getServername());
        CommonModel.getInstance().setRoleid(serverInfoModel.getRoleid());
        //项目公共参数静态类
        CommonExtraModel.getInstance().setServerid(serverInfoModel.getId());
        CommonExtraModel.getInstance().setRoleid(serverInfoModel.getRoleid());
        //下单用
        CommonOrderModel.getInstance().setServerid(serverInfoModel.getId());
        CommonOrderModel.getInstance().setRoleid(serverInfoModel.getRoleid());
    }

    /**
     * 上报道具发放状态
     *
     * @param expressState 道具发放状态
     */
    public static void express(final Context context, String roleName, String orderId, String partnerOrderId, int expressState, final IInnotechSDKListener listener) {

        // Needs no stored user up front, unlike init and heart; the user fields come from
        // ParamsUtils.setUserParams.
        Map map = new HashMap(16);
        map.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
        // ParamsUtils.setUserParams runs on the map before the order keys are added.
        ParamsUtils.setUserParams(map);
        map.put("rolename", roleName);
        map.put("orderid", orderId);
        // The partner order id is sent only when non-empty; the role name and order id are always
        // put, even when null.
        if (!TextUtils.isEmpty(partnerOrderId)) {
            map.put("partner_orderid", partnerOrderId);
        }
        // The int state is sent as its decimal text, for example 2 becomes "2".
        map.put("express_state", expressState + "");

        ResultCallback<HttpResultModel> expressCallback = new ResultCallback<HttpResultModel>() {
            @Override
            public void onNext(HttpResultModel httpResultModel) {
                if (httpResultModel.code == 200) {
                    if (listener != null)
                        listener.onResult(200, context.getString(R.string.uh_success_express));
                    L.e("The method express is called successfully.result:" + httpResultModel.toString());
                } else if (httpResultModel.code == 10400) {
                    if (listener != null)
                        listener.onResult(httpResultModel.code, context.getString(R.string.uh_invalidate_refresh_token));
                } else {
                    if (listener != null)
                        listener.onResult(400000, context.getString(R.string.uh_error_express));
                }
            }

            @Override
            public void onError() {
                if (listener != null) listener.onResult(400000, context.getString(R.string.uh_error_express));
            }
        };

        // Delivery status goes through the payment service singleton, while the other reports here
        // use the login service.
        UserPaymentServiceImpl.getInstance().express(new CallbackSubscriber<>(expressCallback, context), map);
    }

    /**
     * 提交给后台等级变化
     */
    public static void updateLevel(final Context context, int level, String roleName, final IInnotechSDKListener listener) {

        // Built the same way as express: common block from CommonExtraModel, then ParamsUtils,
        // then the level and role name keys.
        Map map = new HashMap(16);
        map.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
        ParamsUtils.setUserParams(map);
        // The level is sent as decimal text, so 35 goes out as "35".
        map.put("level", level + "");
        map.put("rolename", roleName);

        ResultCallback<HttpResultModel> roleLevelCallback = new ResultCallback<HttpResultModel>() {
            @Override
            public void onNext(HttpResultModel httpResultModel) {
                if (httpResultModel.code == 200) {
                    if (listener != null) listener.onResult(200, context.getString(R.string.uh_success_update_level));
                    L.e("The method updateLevel is called successfully.result:" + httpResultModel.toString());
                } else if (httpResultModel.code == 10400) {
                    if (listener != null)
                        listener.onResult(httpResultModel.code, context.getString(R.string.uh_invalidate_refresh_token));
                } else {
                    if (listener != null)
                        listener.onResult(400000, context.getString(R.string.uh_error_update_level));
                }
            }

            @Override
            public void onError() {
                if (listener != null) listener.onResult(400000, context.getString(R.string.uh_error_update_level));
            }
        };
        // The level request is sent through the login service singleton with the same code mapping
        // as express.
        UserLoginServiceImpl.getInstance().level(new CallbackSubscriber<>(roleLevelCallback, context), map);
    }

    /**
     * 开启轮询服务
     */
    private static void openRefreshService(Context context) {
        //用户登录成功后，开启刷新token服务
        Intent intent = new Intent(context, AlarmService.class);
        // Looks up the service by its full class name string, so renaming or moving AlarmService
        // would make this check always return false.
        boolean running = Utils.isServiceRunning(context, "com.belvitec.innotechgamesdk.service.AlarmService");
        if (running) {
            // A running instance is stopped first, so the start below begins it again from a fresh
            // state rather than relying on a repeated start.
            context.stopService(intent);
        }
        // The heartbeat counter is reset before the start, so the new service run counts from
        // zero.
        ConstantsValues.heartbeatsNumber = 0;
        // Runs after every successful init, so each token validation restarts the polling service.
        context.startService(intent);
    }

    /**
     * 查询绑定信息
     */
    public static void queryBind(final Context context, final IInnotechSDKObjectListener<BindModel> listener) {
        // Built on CommonBaseModel, so the request does not carry the server or role ids that
        // setServerInfo writes.
        Map<String, String> map = new HashMap<>(16);
        map.put("common", new Gson().toJson(CommonBaseModel.getInstance()));
        ParamsUtils.setUserParams(map);

        ResultCallback<HttpResultModel<BindModel>> queryBindCallback = new ResultCallback<HttpResultModel<BindModel>>() {
            @Override
            public void onNext(HttpResultModel<BindModel> bindModelHttpResultModel) {
                // The bind data reaches the listener only on 200; on 10400 or failure the listener
                // gets null as the third argument.
                if (bindModelHttpResultModel.code == 200) {
                    if (listener != null)
                        listener.onResult(200, context.getString(R.string.uh_success_query), bindModelHttpResultModel.data);
                    L.e("The method queryBind is called successfully.result:" + bindModelHttpResultModel.toString());
                } else if (bindModelHttpResultModel.code == 10400) {
                    if (listener != null)
                        listener.onResult(bindModelHttpResultModel.code, context.getString(R.string.uh_invalidate_refresh_token), null);
                } else {
                    if (listener != null)
                        listener.onResult(400000, context.getString(R.string.uh_error_query), null);
                }
            }

            @Override
            public void onError() {
                if (listener != null) listener.onResult(400000, context.getString(R.string.uh_error_query), null);
            }
        };
        // The callback maps codes the same way as the other calls, with 400000 for anything but
        // 200 and 10400.
        UserLoginServiceImpl.getInstance().queryBind(new CallbackSubscriber<>(queryBindCallback, context), map);
    }

    /**
     * 上报应用启动次数
     */
    public static void appstart(final Context context) {
        // Reports launches using CommonStartModel and needs no logged-in user.
        Map map = new HashMap(16);
        map.put("common", new Gson().toJson(CommonStartModel.getInstance()));
        // The start count comes from local storage through Utils.getAppStartModel.
        AppStartModel appStartModel = Utils.getAppStartModel(context);
        // A count of zero or less is sent as "1", so a fresh install with a stored count of 0
        // still reports one launch; a stored 5 is sent as "5".
        map.put("count", appStartModel.getStartCount() > 0 ? appStartModel.getStartCount() + "" : "1");

        ResultCallback<HttpResultModel> appstartCallback = new ResultCallback<HttpResultModel>() {
            @Override
            public void onNext(HttpResultModel httpResultModel) {
                if (httpResultModel.code == 200) {
                    L.e("The method appstart is called successfully.result:" + httpResultModel.toString());
                } else {
                    L.e("Appstart onNext error");
                }
            }

            @Override
            public void onError() {
                L.e("Appstart onError error");
            }
        };
        // Fire-and-forget: both callback paths only write a log line, and there is no listener.
        UserLoginServiceImpl.getInstance().appstart(new CallbackSubscriber<>(appstartCallback, context), map);
    }

    /**
     * SDK日志上传
     *
     * @param remarks SDK错误描述
     * @param logType SDK错误类型
     */
    public static void sdklog(final Context context, final String logType, final String remarks) {
        // The common block is serialised from CommonModel here, not from CommonExtraModel as in
        // the heartbeat.
        String common = new Gson().toJson(CommonModel.getInstance());
        // An empty username is sent when no one is logged in, so logs can be sent before login.
        String username = "";
        if (ConstantsValues.userModel != null) {
            username = ConstantsValues.userModel.getUsername();
        }
        ResultCallback<HttpResultModel> logCallback = new ResultCallback<HttpResultModel>() {
            @Override
            public void onNext(HttpResultModel httpResultModel) {
                if (httpResultModel.code == 200) {
                    L.e("The method sdklog is called successfully.result:" + httpResultModel.toString());
                } else {
                    L.e("sdklog onNext error");
                }
            }

            @Override
            public void onError() {
                L.e("sdklog onError error");
            }
        };
        // The second argument is always sent as an empty string; the log type and remarks are
        // passed through unchanged.
        UserLoginServiceImpl.getInstance().sdklog(new CallbackSubscriber<>(logCallback, context), common, "", username, logType, remarks);
    }

    /**
     * 渠道数据上报
     */
    public static void setChannel(final Context context, String channelId) {
        // Sends the base common block together with the advertising id from CommonStartModel and
        // the given channel id; the outcome is only logged.
        String common = new Gson().toJson(CommonBaseModel.getInstance());
        ResultCallback<HttpResultModel> channelCallback = new ResultCallback<HttpResultModel>() {
            @Override
            public void onNext(HttpResultModel httpResultModel) {
                if (httpResultModel.code == 200) {
                    L.e("setChannel success");
                } else {
                    L.e("setChannel onNext error");
                }
            }

            @Override
            public void onError() {
                L.e("setChannel onError error");
            }
        };
        UserLoginServiceImpl.getInstance().channel(new CallbackSubscriber<>(channelCallback, context), common, CommonStartModel.getInstance().getGoogle_aaid(), channelId);
    }

    /**
     * 显示登录
     *
     * @param context  上下文
     * @param listener 登录返回回调
     */
    public static void showLoginWindow(final Context context, final IInnotechSDKLoginListener listener) {
        // The dialogs are built inside a Runnable posted to the context's main looper, so this
        // method may be called from any thread.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Counts saved accounts that either have no app name and usertype "1", or belong
                // to this package; any match means there is an earlier account to offer.
                long count = AccountModel.count(AccountModel.class, "(APP_NAME is null and usertype=?) or APP_NAME=?", new String[]{"1", context.getPackageName()});
                // With a saved account the quick login dialog is shown; with none, the full choice
                // dialog is shown.
                if (count > 0) {
                    // The dialog is kept in ConstantsValues.loginDialog so loginWindowIsShowing
                    // can check it later.
                    ConstantsValues.loginDialog = new QuickLoginDialog(context, new IInnotechSDKLoginListener() {
                        @Override
                        public void onLogin(int code, String message, LoginResultModel loginResultModel) {
                            if (code == 200) {
                                //登录成功后，adjust日志打点
                                AdjustEvent adjustEvent = new AdjustEvent(Utils.getMetaDataString(context, "AD_LOGIN"));
                                Adjust.trackEvent(adjustEvent);
                            }
                            listener.onLogin(code, message, loginResultModel);
                        }
                    }).show();
                } else {
                    // The first-login dialog hides its back and tourist options, so the player
                    // must choose a real login method.
                    ConstantsValues.loginDialog = new ChooseLoginDialog(context, new IInnotechSDKLoginListener() {
                        @Override
                        public void onLogin(int code, String message, LoginResultModel loginResultModel) {
                            if (code == 200) {
                                //登录成功后，adjust日志打点
                                AdjustEvent adjustEvent = new AdjustEvent(Utils.getMetaDataString(context, "AD_LOGIN"));
                                Adjust.trackEvent(adjustEvent);
                            }
                            listener.onLogin(code, message, loginResultModel);
                        }
                    }).setBackVisible(false).setTouristVisible(false).show();
                }
            }
        });
    }

    /**
     * 判断登录窗口是否正在显示
     */
    public static boolean loginWindowIsShowing() {
        // Returns false both when no dialog has been created yet and when the last one was
        // dismissed.
        if (ConstantsValues.loginDialog != null && ConstantsValues.loginDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示支付窗口
     *
     * @param context         上下文
     * @param payParamsModel 支付接口需要的参数
     * @param payListener     支付返回回调
     * @param isPoint         点卡支付是否可见
     */
    public static void showPayWindow(final Context context, final PayParamsModel payParamsModel, final IInnotechSDKPayListener payListener, boolean isPoint) {
        // Chooses one of three payment paths, checked in this order: the official build flag, the
        // user's pay switch, and otherwise the in-app payment helper.
        if (ConstantsValues.IS_OFFICIAL) {
            ConstantsValues.payDialog = new OceanPaymentDialog(context, payParamsModel, new IInnotechSDKPayListener() {
                @Override
                public void onPay(int code, String message, PayResultModel payResultModel) {
                    if (code == 200) {
                        //adjust日志打点
                        AdjustEvent adjustEvent = new AdjustEvent(Utils.getMetaDataString(context, "AD_REVENUE"));
                        // Revenue is taken from the request parameters, not from the payment
                        // result, and is sent only on code 200; every code is still passed on to
                        // the game's listener.
                        adjustEvent.setRevenue(payParamsModel.getAmount(), payParamsModel.getCurrency());
                        Adjust.trackEvent(adjustEvent);
                    }
                    payListener.onPay(code, message, payResultModel);
                }
            }).show();
        } else {
            // This dialog needs a stored user with the pay switch on; without a logged-in user the
            // helper path below is used instead.
            if (ConstantsValues.userModel != null && ConstantsValues.userModel.isMol_pay_switch()) {
                ConstantsValues.payDialog = new PayDialog(context, payParamsModel, new IInnotechSDKPayListener() {
                    @Override
                    public void onPay(int code, String message, PayResultModel payResultModel) {
                        if (code == 200) {
                            //adjust日志打点
                            AdjustEvent adjustEvent = new AdjustEvent(Utils.getMetaDataString(context, "AD_REVENUE"));
                            adjustEvent.setRevenue(payParamsModel.getAmount(), payParamsModel.getCurrency());
                            Adjust.trackEvent(adjustEvent);
                        }
                        payListener.onPay(code, message, payResultModel);
                    }
                }).setPointCardVisible(isPoint).show();
            } else {
                // The wrapping listener has to be set before pay is called, so the result and the
                // revenue event go through this wrapper. isPoint matters only on the dialog path
                // above.
                InnotechSDK.googlePay.setPayListener(new IInnotechSDKPayListener() {
                    @Override
                    public void onPay(int code, String message, PayResultModel payResultModel) {
                        if (code == 200) {
                            //adjust日志打点
                            AdjustEvent adjustEvent = new AdjustEvent(Utils.getMetaDataString(context, "AD_REVENUE"));
                            adjustEvent.setRevenue(payParamsModel.getAmount(), payParamsModel.getCurrency());
                            Adjust.trackEvent(adjustEvent);
                        }
                        payListener.onPay(code, message, payResultModel);
                    }
                });
                // Starts the purchase through the payment helper; unlike the dialog paths, nothing
                // is stored in ConstantsValues.payDialog.
                InnotechSDK.googlePay.pay(payParamsModel);
            }
        }
    }

    /**
     * 处理请求错误信息
     */
    public static void dealError(final Context context, int errCode, IInnotechSDKLoginListener listener) {
        // For each known server code, shows a short toast with its own message and passes that
        // message to the login listener. The listener receives 10400 for every listed code, for
        // example 104042 gives the 4042 message with code 10400.
        switch (errCode) {
            case 10400://token失效
                Toast.makeText(context, context.getString(R.string.uh_invalidate_refresh_token), Toast.LENGTH_SHORT).show();
                //回调提示信息
                if (listener != null)
                    listener.onLogin(10400, context.getString(R.string.uh_invalidate_refresh_token), null);
                break;
            case 10401:
                Toast.makeText(context, context.getString(R.string.uh_error_401), Toast.LENGTH_SHORT).show();
                //回调提示信息
                if (listener != null)
                    listener.onLogin(10400, context.getString(R.string.uh_error_401), null);
                break;
            case 10403:
                Toast.makeText(context, context.getString(R.string.uh_error_403), Toast.LENGTH_SHORT).show();
                //回调提示信息
                if (listener != null)
                    listener.onLogin(10400, context.getString(R.string.uh_error_403), null);
                break;
            case 10404:
                Toast.makeText(context, context.getString(R.string.uh_error_404), Toast.LENGTH_SHORT).show();
                //回调提示信息
                if (listener != null)
                    listener.onLogin(10400, context.getString(R.string.uh_error_404), null);
                break;
            case 10500:
                Toast.makeText(context, context.getString(R.string.uh_error_500), Toast.LENGTH_SHORT).show();
                //回调提示信息
                if (listener != null)
                    listener.onLogin(10400, context.getString(R.string.uh_error_500), null);
                break;
            case 104041:
                Toast.makeText(context, context.getString(R.string.uh_error_4041), Toast.LENGTH_SHORT).show();
                //回调提示信息
                if (listener != null)
                    listener.onLogin(10400, context.getString(R.string.uh_error_4041), null);
                break;
            case 104042:
                Toast.makeText(context, context.getString(R.string.uh_error_4042), Toast.LENGTH_SHORT).show();
                //回调提示信息
                if (listener != null)
                    listener.onLogin(10400, context.getString(R.string.uh_error_4042), null);
                break;
            case 104043:
                Toast.makeText(context, context.getString(R.string.uh_error_4043), Toast.LENGTH_SHORT).show();
                //回调提示信息
                if (listener != null)
                    listener.onLogin(10400, context.getString(R.string.uh_error_4043), null);
                break;
            case 104044:
                Toast.makeText(context, context.getString(R.string.uh_error_4044), Toast.LENGTH_SHORT).show();
                //回调提示信息
                if (listener != null)
                    listener.onLogin(10400, context.getString(R.string.uh_error_4044), null);
                break;
            case 104045:
                Toast.makeText(context, context.getString(R.string.uh_error_4045), Toast.LENGTH_SHORT).show();
                //回调提示信息
                if (listener != null)
                    listener.onLogin(10400, context.getString(R.string.uh_error_4045), null);
                break;
            case 104046:
                Toast.makeText(context, context.getString(R.string.uh_error_4046), Toast.LENGTH_SHORT).show();
                //回调提示信息
                if (listener != null)
                    listener.onLogin(10400, context.getString(R.string.uh_error_4046), null);
                break;
            default:
                // Codes not listed above, such as 200 or 10402, get the generic login error, and
                // the listener gets 400000 instead of 10400.
                Toast.makeText(context, context.getString(R.string.uh_error_login), Toast.LENGTH_SHORT).show();
                if (listener != null)
                    listener.onLogin(400000, context.getString(R.string.uh_error_login), null);
                break;
        }
    }

    /**
     * 处理网络错误信息
     */
    public static void dealError(final Context context, Throwable t, IInnotechSDKLoginListener listener, String defaultMsg) {
        // Connection, TLS handshake and unknown-host failures all show the fixed network message,
        // even when the exception has a message of its own.
        if (t instanceof ConnectException || t instanceof SSLHandshakeException || t instanceof UnknownHostException) {
            Toast.makeText(context, context.getString(R.string.uh_error_network), Toast.LENGTH_SHORT).show();
            if (listener != null)
                listener.onLogin(400000, context.getString(R.string.uh_error_network), null);
        } else {
            // Other exceptions show their own message when it is non-empty; a null or "" message
            // falls back to the caller's default text.
            if (!TextUtils.isEmpty(t.getMessage())) {
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                if (listener != null)
                    listener.onLogin(400000, t.getMessage(), null);
            } else {
                // The default text appears both in the toast and in the listener call, with code
                // 400000 in every branch.
                Toast.makeText(context, defaultMsg, Toast.LENGTH_SHORT).show();
                if (listener != null)
                    listener.onLogin(400000, defaultMsg, null);
            }
        }
    }

    /**
     * 处理网络错误信息，不弹出提示
     */
    public static void dealErrorNoToast(final Context context, Throwable t, IInnotechSDKLoginListener listener, String defaultMsg) {
        // Chooses the message the same way as dealError, but shows no toast, for callers that
        // report errors only through the login listener.
        if (t instanceof ConnectException || t instanceof SSLHandshakeException || t instanceof UnknownHostException) {

            if (listener != null)
                listener.onLogin(400000, context.getString(R.string.uh_error_network), null);
        } else {
            // Each branch checks the listener on its own, so with a null listener the method has
            // no effect.
            if (!TextUtils.isEmpty(t.getMessage())) {
                if (listener != null)
                    listener.onLogin(400000, t.getMessage(), null);
            } else {
                if (listener != null)
                    listener.onLogin(400000, defaultMsg, null);
            }
        }
    }

    /**
     * 处理网络错误信息，不弹出提示
     */
    public static void dealErrorNoToast(final Context context, Throwable t, IInnotechSDKListener listener, String defaultMsg) {
        // Same choice of message for the general result listener, which takes a code and a message
        // only.
        if (t instanceof ConnectException || t instanceof SSLHandshakeException || t instanceof UnknownHostException) {

            if (listener != null) listener.onResult(400000, context.getString(R.string.uh_error_network));
        } else {
            // The code is always 400000; only the message tells a network failure apart from other
            // errors.
            if (!TextUtils.isEmpty(t.getMessage())) {
                if (listener != null) listener.onResult(400000, t.getMessage());
            } else {
                if (listener != null) listener.onResult(400000, defaultMsg);
            }
        }
    }
}

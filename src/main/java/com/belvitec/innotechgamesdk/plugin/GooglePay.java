/*
 * Runs Google Play in-app purchases for the SDK: pay() first asks the backend to create an order,
 * then launches the Play purchase flow, consumes the bought item and reports the Play receipt back
 * to the backend, telling the pay listener the outcome at each failure or at the end. init() sets
 * up the billing helper and then consumes any item still owned from an earlier run, and pay()
 * repeats that sweep so a leftover item does not block a new purchase. pay() writes payParamsModel
 * and orderModel, and the consume callback reads them later, so both describe the most recent
 * pay() call. When consuming fails, the receipt is saved as a FillOrdersModel that
 * payment(FillOrdersModel) can resubmit later.
 */
package com.belvitec.innotechgamesdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserPaymentServiceImpl;
import com.belvitec.innotechgamesdk.progress.ProgressCancelListener;
import com.belvitec.innotechgamesdk.progress.ProgressDialogHandler;
import com.belvitec.innotechgamesdk.callback.CallbackSubscriber;
import com.belvitec.innotechgamesdk.callback.ResultCallback;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKPayListener;
import com.belvitec.innotechgamesdk.model.CommonExtraModel;
import com.belvitec.innotechgamesdk.model.CommonOrderModel;
import com.belvitec.innotechgamesdk.model.FillOrdersModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.ITOrderModel;
import com.belvitec.innotechgamesdk.model.PayParamsModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;
import com.belvitec.innotechgamesdk.util.IabHelper;
import com.belvitec.innotechgamesdk.util.IabResult;
import com.belvitec.innotechgamesdk.util.Inventory;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.belvitec.innotechgamesdk.util.Purchase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GooglePay {
    // IAB Helper
    private IabHelper mHelper = null;
    /**
     * Host activity used for resources, the billing helper and the progress dialog, and as the
     * host of the purchase flow.
     */
    private Activity context;
    /**
     * May be null; every report to it is guarded, so without a listener the outcomes are only
     * logged.
     */
    private IInnotechSDKPayListener payListener;
    /**
     * Parameters of the latest pay() call; the consume callback reads the role name from here
     * rather than from its own arguments.
     */
    private PayParamsModel payParamsModel;
    /**
     * Backend order from the latest successful order request; if it is still null when a consume
     * finishes, the purchase cannot be tied to an order and no payment report is sent.
     */
    private ITOrderModel orderModel;
    /**
     * Static, so the retry count in payment(Purchase, Map) is shared by all instances and carries
     * over between purchases until it is reset.
     */
    private static int paymentNumber = 0;
    /**
     * Shows or hides the progress dialog by message; dismissProgressDialog drops it and
     * showProgressDialog recreates it when needed.
     */
    private ProgressDialogHandler mProgressDialogHandler;

    public GooglePay(Activity context) {
        this.context = context;
        this.init();
    }

    /**
     * Creates the dialog handler and starts the asynchronous Play billing setup; only a successful
     * setup triggers the first inventory sweep, while a failed one is logged locally and to the
     * SDK log.
     */
    private void init() {
        mProgressDialogHandler = new ProgressDialogHandler(context, new ProgressCancelListener() {
            @Override
            public void onCancelProgress() {

            }
        }, false);
        // 支付Helper
        mHelper = new IabHelper(context, context.getString(R.string.public_key));
        // 开始IAB帮助一个异步设置建立一个连接到Google Play。
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    L.e("Problem setting up in-app billing: " + result);
                    InnotechMethod.sdklog(context,"google_pay","Problem setting up in-app billing: " + result);
                    return;
                }

                // Consumes any item still owned, for example from a purchase whose consume step
                // never ran, before a new purchase is attempted.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    /**
     * Starts a sweep of leftover owned items, then builds the order request: common fields as
     * JSON, user fields from ParamsUtils, the role name only when non-empty, and unit, count and
     * amount turned into strings. Only a 200 reply launches the Play flow; 10400 is passed on with
     * its own code and message, and any other code or a transport error is reported as 400002.
     */
    public void pay(final PayParamsModel data) {
        dealInventoryAsync();
        // Stored before the request goes out so that the consume callback can read the role name
        // later.
        payParamsModel = data;
        Map<String, String> params = new HashMap<>();
        params.put("common", new Gson().toJson(CommonOrderModel.getInstance()));
        ParamsUtils.setUserParams(params);
        if (!TextUtils.isEmpty(data.getRoleName())) {
            params.put("rolename", data.getRoleName());
        }
        // 商品单位。
        params.put("product_unit", "" + data.getProductUnit());
        // 商品数量。
        params.put("product_count", "" + data.getProductCount());
        // 订单金额
        params.put("order_amount", "" + payParamsModel.getAmount());
        params.put("order_currency", payParamsModel.getCurrency());
        // Fixed codes sent with every order this class creates.
        params.put("pay_type", "2");
        params.put("order_type", "1");
        // 商品的标识id（自己在google play创建的id）
        params.put("order_product_id", data.getProductId());
        // 订单标题，取商品id
        params.put("order_title", payParamsModel.getProductId());
        params.put("order_goods", "");
        if (!TextUtils.isEmpty(payParamsModel.getCp_orderid())) {
            // CP自己的订单号
            params.put("cp_orderid",payParamsModel.getCp_orderid());
        }
        UserPaymentServiceImpl.getInstance().order(new CallbackSubscriber<>(new ResultCallback<HttpResultModel<ITOrderModel>>() {
            @Override
            public void onError() {
                if (payListener != null) {
                    L.e(context.getString(R.string.uh_error_create_order));
                    payListener.onPay(400002, context.getString(R.string.uh_error_create_order), null);
                }
            }

            @Override
            public void onNext(HttpResultModel<ITOrderModel> model) {
                if (model.code == 200) {
                    // Kept for the consume callback, which attaches its orderid to the payment
                    // report.
                    orderModel = model.data;
                    googlePay(data);
                } else if (model.code == 10400) {
                    if (payListener != null) {
                        L.e(context.getString(R.string.uh_invalidate_refresh_token));
                        payListener.onPay(model.code, context.getString(R.string.uh_invalidate_refresh_token), null);
                    }
                } else {
                    if (payListener != null) {
                        L.e(context.getString(R.string.uh_error_create_order));
                        payListener.onPay(400002, context.getString(R.string.uh_error_create_order), null);
                    }
                }
            }
        }, context), params);
    }

    /**
     * Launches the Play purchase flow for the product with request code 10001 and an empty
     * developer payload. A failed result, a helper disposed in the meantime, a rejected payload
     * check, or a consume that is already running each report 400002 with the purchase error text;
     * otherwise the item is consumed and mConsumeFinishedListener takes over.
     */
    private void googlePay(PayParamsModel data) {
        mHelper.launchPurchaseFlow(context, data.getProductId(), 10001,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        // onDestroy nulls the helper, so a purchase that finishes after teardown
                        // is reported as failed.
                        if (mHelper == null) {
                            if (payListener != null) {
                                payListener.onPay(400002, context.getString(R.string.uh_error_purchase), null);
                            }
                            L.e("Error purchasing: mHelper is null");
                        } else if (result.isFailure()) {
                            if (payListener != null) {
                                payListener.onPay(400002, context.getString(R.string.uh_error_purchase), null);
                            }
                            L.e("Error purchasing: " + result);
                            InnotechMethod.sdklog(context,"google_pay","Error purchasing: " + result);
                            return;
                        } else if (!verifyDeveloperPayload(purchase)) {
                            if (payListener != null) {
                                payListener.onPay(400002, context.getString(R.string.uh_error_purchase), null);
                            }
                            L.e("Error purchasing. Authenticity verification failed.");
                            return;
                        } else {
                            // Consuming makes the product purchasable again; the receipt reaches
                            // the backend only after the consume finishes.
                            try {
                                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                if (payListener != null) {
                                    L.e(context.getString(R.string.uh_error_purchase));
                                    payListener.onPay(400002, context.getString(R.string.uh_error_purchase), null);
                                }
                            }
                        }
                    }
                }, "");
    }

    /*订单*/
    private void payment(final Purchase purchase, final Map<String, String> params) {
        // Reports a consumed purchase to the backend. On 200 the result gets the Play order id as
        // its partner order id before it goes to the listener with code 200; 10400 keeps its code,
        // and other codes become 400002.
        UserPaymentServiceImpl.getInstance().payment(new CallbackSubscriber<>(new ResultCallback<HttpResultModel<PayResultModel>>() {
            @Override
            public void onNext(HttpResultModel<PayResultModel> model) {
                if (model.code == 200) {
                    PayResultModel data = model.data;
                    data.setPartner_orderid(purchase.getOrderId());
                    if (payListener != null) {
                        payListener.onPay(200, context.getString(R.string.uh_success_purchase), data);
                    }
                    L.e("Purchase successful.");
                } else if (model.code == 10400) {
                    if (payListener != null) {
                        L.e(context.getString(R.string.uh_invalidate_refresh_token));
                        payListener.onPay(model.code, context.getString(R.string.uh_invalidate_refresh_token), null);
                    }
                } else {
                    if (payListener != null) {
                        L.e(context.getString(R.string.uh_error_payment));
                        payListener.onPay(400002, context.getString(R.string.uh_error_payment), null);
                    }
                }
            }

            @Override
            public void onError() {
                // Retries with the same receipt while the shared counter is at most 3: from 0 the
                // counter goes 1, 2, 3, 4, which gives four retries, and the fifth failure in a
                // row resets it to 0 without retrying.
                if (paymentNumber <= 3) {
                    paymentNumber++;
                    payment(purchase, params);
                } else {
                    paymentNumber = 0;
                }
                if (payListener != null) {
                    L.e(context.getString(R.string.uh_error_payment));
                    payListener.onPay(400002, context.getString(R.string.uh_error_payment), null);
                }
            }
        }, context), params);
    }

    /**
     * The host activity must pass its results here; every result is handed to the helper whatever
     * its request code, and nothing happens after onDestroy.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.e("GooglePay：onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper != null) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                L.e("onActivityResult handled by IABUtil.");
            } else {
                L.e("onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * Disposes the helper and nulls it; the purchase, consume and inventory callbacks check for
     * null and stop, and dealInventoryAsync does nothing after this.
     */
    public void onDestroy() {
        // 退出时释放支付Helper
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * Set before pay() so that order, purchase and payment outcomes are delivered.
     */
    public void setPayListener(IInnotechSDKPayListener payListener) {
        this.payListener = payListener;
    }

    /*
    Verifies the developer payload of a purchase.
    验证购买
     */
    boolean verifyDeveloperPayload(Purchase p) {
        // The developer payload is read but not checked; every purchase is accepted.
        p.getDeveloperPayload();

        return true;
    }

    /**
     * Recreates the handler if dismissProgressDialog has dropped it, then posts the show message.
     */
    private void showProgressDialog() {
        if (mProgressDialogHandler == null) {
            mProgressDialogHandler = new ProgressDialogHandler(context, new ProgressCancelListener() {
                @Override
                public void onCancelProgress() {

                }
            }, false);
        }
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    /**
     * Posts the dismiss message and drops the handler, so a later show has to build a new one.
     */
    private void dismissProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
            mProgressDialogHandler = null;
        }
    }

    // Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    // Stops when onDestroy has already disposed the helper.
                    if (mHelper == null) {
                        if (payListener != null) {
                            payListener.onPay(400002, context.getString(R.string.uh_error_purchase), null);
                        }
                        L.e("Error purchasing: mHelper is null");
                        return;
                    }
                    // The report carries the backend order id when it is known, plus the Play
                    // order id, the original purchase JSON and the signature. Common fields come
                    // from CommonExtraModel here, not from the CommonOrderModel used when the
                    // order was created.
                    Map<String, String> params = new HashMap<>();
                    params.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
                    ParamsUtils.setUserParams(params);
                    if (payParamsModel != null && !TextUtils.isEmpty(payParamsModel.getRoleName())) {
                        params.put("rolename", payParamsModel.getRoleName());
                    }
                    if (orderModel != null) {
                        params.put("orderid", orderModel.getOrderid());
                    }
                    params.put("partner_orderid", purchase.getOrderId());
                    params.put("purchase_data", purchase.getOriginalJson());
                    params.put("data_signature", purchase.getSignature());
                    // A successful consume with a known order is reported through payment; without
                    // an order, the listener is still told 200 with no result data, and the Play
                    // order id is logged to the SDK log as a dropped order.
                    if (result.isSuccess()) {
                        if (orderModel != null) {
                            payment(purchase, params);
                        } else {
                            L.e("掉单了");
                            if (payListener != null) {
                                payListener.onPay(200,
                                        context.getString(R.string.uh_success_purchase), null);
                            }
                            L.e("Purchase successful.");
                            InnotechMethod.sdklog(context,"google_pay","掉单了，单号: " + purchase.getOrderId());
                        }
                    } else {
                        // A failed consume is reported as 400002, and its report parameters are
                        // saved as a FillOrdersModel so that payment(FillOrdersModel) can resend
                        // them later.
                        if (payListener != null) {
                            payListener.onPay(400002, context.getString(R.string.uh_error_purchase), null);
                        }
                        L.e("Error while consuming: " + result);
                        new FillOrdersModel(params).save();
                        InnotechMethod.sdklog(context,"google_pay","Error while consuming: " + result);
                    }
                }
            };

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // 待会要执行queryInventoryAsync支付结束 要作消耗处理 不然无法支付
            if (mHelper == null) {
                L.e("Error purchasing: mHelper is null");
                return;
            }
            // A failed query is only logged, and nothing is consumed until the next sweep.
            if (result.isFailure()) {
                // Handle failure
                L.e("Failed to query inventory: " + result);
                InnotechMethod.sdklog(context,"google_pay","Failed to query inventory: " + result);
                return;
            } else {
                // Only the first valid owned purchase is consumed per query
                for (String preSku : inventory.getAllOwnedSkus("inapp")) {
                    L.e("sku: " + preSku);
                    Purchase preSkuPurchase = inventory.getPurchase(preSku);

                    // Skips SKUs that have no purchase record.
                    if (preSkuPurchase == null || !verifyDeveloperPayload(preSkuPurchase)) {
                        continue;
                    }
                    try {
                        // Consumed without a listener, so the outcome of this consume is neither
                        // reported nor sent to the backend.
                        mHelper.consumeAsync(preSkuPurchase, null);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                    // Also reached when the consume call threw because another consume was
                    // running, so the remaining SKUs wait for a later sweep.
                    return;
                }
            }
        }
    };

    /**
     * Starts an inventory sweep if the helper is still live; the results go to
     * mGotInventoryListener.
     */
    public void dealInventoryAsync() {
        if (mHelper != null) {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
    }

    /*订单*/
    public void payment(final FillOrdersModel ordersModel) {
        // Resends a saved receipt with the same fields the consume callback sends, taking the role
        // name from the current payParamsModel if there is one. Only a 200 reply deletes the saved
        // record; other codes and errors are only logged, and only when a pay listener is set, so
        // the record stays for another attempt and the listener is never called.
        Map<String, String> params = new HashMap<>();
        params.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
        ParamsUtils.setUserParams(params);
        if (payParamsModel != null && !TextUtils.isEmpty(payParamsModel.getRoleName())) {
            params.put("rolename", payParamsModel.getRoleName());
        }
        params.put("orderid", ordersModel.getOrderid());
        params.put("partner_orderid", ordersModel.getPartner_orderid());
        params.put("purchase_data", ordersModel.getPurchase_data());
        params.put("data_signature", ordersModel.getData_signature());
        UserPaymentServiceImpl.getInstance().payment(new CallbackSubscriber<>(new ResultCallback<HttpResultModel<PayResultModel>>() {
            @Override
            public void onNext(HttpResultModel<PayResultModel> model) {
                if (model.code == 200) {
                    ordersModel.delete();
                    L.e("Purchase successful.");
                } else if (model.code == 10400) {
                    if (payListener != null) {
                        L.e(context.getString(R.string.uh_invalidate_refresh_token));
                    }
                } else {
                    if (payListener != null) {
                        L.e(context.getString(R.string.uh_error_payment));
                    }
                }
            }

            @Override
            public void onError() {
                if (payListener != null) {
                    L.e(context.getString(R.string.uh_error_payment));
                }
            }
        }, context), params);
    }
}

/*
 * Runs a payment flow in a full-screen WebView dialog. The constructor builds the dialog and
 * immediately requests a new order from the server, so that request starts before show is called.
 * On a 200 reply the order is kept, and openPaymentPage POSTs its id, amount and user billing
 * fields to the payment page, exposing PaymentJsBridge to it as OceanPaymentJS. When the page
 * calls onPayment, the bridge submits the order id to the payment service, retrying failed
 * requests through a static counter, and dismisses the dialog. Results go to the
 * IInnotechSDKPayListener through onPay as a status code, a localized message and, on success, a
 * PayResultModel.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.UserPaymentServiceImpl;
import com.belvitec.innotechgamesdk.callback.CallbackSubscriber;
import com.belvitec.innotechgamesdk.callback.ResultCallback;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKPayListener;
import com.belvitec.innotechgamesdk.model.CommonExtraModel;
import com.belvitec.innotechgamesdk.model.CommonOrderModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.ITOrderModel;
import com.belvitec.innotechgamesdk.model.PayParamsModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;
import com.belvitec.innotechgamesdk.util.DialogUtils;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.belvitec.innotechgamesdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class OceanPaymentDialog implements View.OnClickListener {

    private Context context;

    private Dialog dialog;
    private View contentView;
    private PayParamsModel payParams;
    private IInnotechSDKPayListener payListener;
    /**
     * Stays null until createOrder gets a 200 reply; onPayment submits nothing while it is null.
     */
    private ITOrderModel order;

    // 相关控件
    private WebView webView;

    // 支付重试次数
    private static int retryCount = 0;

    public OceanPaymentDialog(Context context, PayParamsModel params, IInnotechSDKPayListener listener) {
        this.context = context;
        this.payParams = params;
        this.payListener = listener;
        // payParams must be non-null here, because initView ends in createOrder, which reads it at
        // once.
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.uh_dialog_ocean_payment, null);
        webView = (WebView)contentView.findViewById(R.id.webView);
        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The handler returns true for every key, so the dialog consumes all key events; only the
        // back key triggers a response.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    DialogUtils.showDialog(context, "您确定要离开吗？",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming the prompt closes the payment dialog and reports
                                    // 400002 with the uh_error_payment message.
                                    OceanPaymentDialog.this.dialog.dismiss();
                                    if (payListener!=null) {
                                        payListener.onPay(400002, context.getString(R.string.uh_error_payment), null);
                                    }
                                }
                            }, context.getString(R.string.uh_cancel), false, false);
                }
                return true;
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Uses the real screen size so the dialog covers the whole display.
        lp.width = Utils.getRealScreenWidth(context);
        lp.height = Utils.getRealScreenHeight(context);
        window.setAttributes(lp);

        // Called last so webView and dialog already exist when a reply reaches openPaymentPage.
        createOrder();
    }

    private void createOrder() {
        Map<String, String> params = new HashMap<>();
        // The shared order metadata travels as one JSON string under "common", next to the user
        // fields that ParamsUtils.setUserParams adds to the same map.
        params.put("common", new Gson().toJson(CommonOrderModel.getInstance()));
        ParamsUtils.setUserParams(params);
        if (!TextUtils.isEmpty(payParams.getRoleName())) {
            params.put("rolename", payParams.getRoleName());
        }
        // Appending "" turns each numeric value into its decimal string, so a count of 3 is sent
        // as "3".
        params.put("product_unit", payParams.getProductUnit()+"");
        params.put("product_count", payParams.getProductCount()+"");
        params.put("order_amount", payParams.getAmount()+"");
        params.put("order_currency", payParams.getCurrency());
        params.put("pay_type", "5");
        params.put("order_type", "1");
        params.put("order_product_id", payParams.getProductId());
        params.put("order_title", payParams.getProductId());
        params.put("order_goods", "");
        if (!TextUtils.isEmpty(payParams.getCp_orderid())) {
            params.put("cp_orderid", payParams.getCp_orderid());
        }
        // The callback receives a raw Object, which is cast to HttpResultModel before branching.
        UserPaymentServiceImpl.getInstance().order(new CallbackSubscriber<>(new ResultCallback() {
            @Override
            public void onNext(Object data) {

                handleOrderResponse((HttpResultModel)data);
            }

            @Override
            public void onError() {
                if (payListener!=null) {
                    String message = context.getString(R.string.uh_error_create_order);
                    L.e(message);
                    payListener.onPay(400002, message, null);
                }
            }

            public void handleOrderResponse(HttpResultModel<ITOrderModel> httpResultModel) {
                // Only a 200 reply stores the order and opens the payment page. A 10400 reply is
                // passed on with its own code and the uh_invalidate_refresh_token message. Any
                // other code is reported as 400002.
                if (httpResultModel.code == 200) {
                    order = httpResultModel.data;
                    openPaymentPage();
                } else if (httpResultModel.code==10400) {
                    if (payListener!=null) {
                        String message = context.getString(R.string.uh_invalidate_refresh_token);
                        L.e(message);
                        payListener.onPay(httpResultModel.code, message, null);
                    }
                } else {
                    if (payListener!=null) {
                        String message = context.getString(R.string.uh_error_create_order);
                        L.e(message);
                        payListener.onPay(400002, message, null);
                    }
                }
            }
        }, context), params);
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        
    }


    private void openPaymentPage() {
        // Without a logged-in userModel nothing is loaded and the listener is not called, leaving
        // an empty dialog.
        if (ConstantsValues.userModel!=null) {
            StringBuffer url = new StringBuffer().append(ConstantsValues.BASE_URL)
                    .append("ocean-payment/show");
            Map<String, String> params = new HashMap<>();
            params.put("order_number", order.getOrderid());
            params.put("order_currency", payParams.getCurrency());
            params.put("order_amount", payParams.getAmount()+"");
            // The billing name comes from the user's uid and username, and the email is built from
            // the uid. The remaining billing fields are sent as "N/A".
            params.put("billing_firstName", ConstantsValues.userModel.getUid());
            params.put("billing_lastName", ConstantsValues.userModel.getUsername());
            params.put("billing_email", ConstantsValues.userModel.getUid()+"@sdk-service.example");
            params.put("billing_phone", "N/A");
            params.put("billing_country", "N/A");
            params.put("billing_city", "N/A");
            params.put("billing_address", "N/A");
            params.put("billing_zip", "N/A");
            // The map is encoded by ParamsUtils.buildPostUrlParam into the POST body for the
            // ocean-payment/show page.
            webView.postUrl(url.toString(), ParamsUtils.buildPostUrlParam(params));

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    L.e(url);
                    return true;
                }
            });
            // Page script reaches onPayment through the global name OceanPaymentJS.
            webView.addJavascriptInterface(new PaymentJsBridge(), "OceanPaymentJS");

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                }
            });
        }
    }


    /**
     * Resends the same params map on every retry, so a retried request matches the first one.
     */
    private void submitPayment(final Map<String, String> params) {

        UserPaymentServiceImpl.getInstance().oceanPayment(new CallbackSubscriber<>(new ResultCallback() {
            @Override
            public void onNext(Object data) {
                // A reply of any status clears the counter, so the next payment starts with its
                // full set of retries.
                retryCount = 0;
                handlePaymentResponse((HttpResultModel)data);
            }

            @Override
            public void onError() {
                // The counter is static, so all instances in the process share it. Failures at
                // counts 0, 1, 2 and 3 each trigger a retry, so the fifth failure in a row reports
                // 400002.
                if (retryCount<=3) {
                    retryCount++;
                    submitPayment(params);
                } else {
                    retryCount = 0;
                    if (payListener!=null) {
                        String message = context.getString(R.string.uh_error_payment);
                        L.e(message);
                        payListener.onPay(400002, message, null);
                    }
                }
            }

            // Mirrors the order branches: 200 passes the PayResultModel to the listener, 10400
            // keeps its code, and every other code becomes 400002.
            public void handlePaymentResponse(HttpResultModel<PayResultModel> httpResultModel) {
                if (httpResultModel.code == 200) {
                    PayResultModel resultModel = httpResultModel.data;
                    if (payListener!=null) {
                        payListener.onPay(200,
                                context.getString(R.string.uh_success_purchase),
                                resultModel);
                    }
                    L.e("Purchase successful.");
                } else if (httpResultModel.code==10400) {
                    if (payListener!=null) {
                        String message = context.getString(R.string.uh_invalidate_refresh_token);
                        L.e(message);
                        payListener.onPay(httpResultModel.code, message, null);
                    }
                } else {
                    if (payListener!=null) {
                        String message = context.getString(R.string.uh_error_payment);
                        L.e(message);
                        payListener.onPay(400002, message, null);
                    }
                }
            }
        }, context), params);
    }


    class PaymentJsBridge {

        @JavascriptInterface
        public void onPayment() {
            if (order!=null) {
                Map<String, String> params = new HashMap<>();
                // Submission uses CommonExtraModel for "common", while order creation used
                // CommonOrderModel.
                params.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
                ParamsUtils.setUserParams(params);
                if (payParams != null && !TextUtils.isEmpty(payParams.getRoleName())) {
                    params.put("rolename", payParams.getRoleName());
                }
                params.put("orderid", order.getOrderid());
                submitPayment(params);
            }
            // The dialog closes even when no order exists, and in that case the listener is not
            // called.
            dialog.dismiss();
        }

    }
}

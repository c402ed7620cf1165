/*
 * Offers three payment choices in a cancelable dialog and drives the chosen flow after dismissing
 * it. The Google Pay choice hands the parameters to the SDK's googlePay helper. The wallet and
 * point card choices first ask the server for an order, keep the returned ITOrderModel in
 * orderModel, then launch a MOLPayment checkout; on MOL success the payment id is sent back to the
 * server as a receipt. Every outcome reaches the IInnotechSDKPayListener: 200 with a
 * PayResultModel on success, 10400 passed through for an invalid refresh token, and 400002 for
 * other order or payment errors. The point card row is hidden unless setPointCardVisible(true) is
 * called.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.UserPaymentServiceImpl;
import com.belvitec.innotechgamesdk.callback.CallbackSubscriber;
import com.belvitec.innotechgamesdk.callback.ResultCallback;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKPayListener;
import com.belvitec.innotechgamesdk.model.CommonExtraModel;
import com.belvitec.innotechgamesdk.model.CommonOrderModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.ITOrderModel;
import com.belvitec.innotechgamesdk.model.MolResultModel;
import com.belvitec.innotechgamesdk.model.PayParamsModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;

import java.util.HashMap;
import java.util.Map;

public class PayDialog implements View.OnClickListener {

    private Dialog dialog;
    private View contentView;

    private Context context;

    private ImageView googlePayIcon;
    private ImageView walletIcon;
    private ImageView pointCardIcon;
    private TextView tipText;
    private View divider;

    private PayParamsModel payParams;
    private IInnotechSDKPayListener payListener;

    /**
     * Read by initView during construction, where it is still false, so the point card row starts
     * hidden.
     */
    private boolean pointCardVisible = false;

    /**
     * Written by the order callbacks and read when the MOL receipt is submitted; null there means
     * no order was returned, and success is reported without a server call.
     */
    private ITOrderModel orderModel;

    /**
     * Loaded from string resources in the constructor and passed to each new MOLPayment instance.
     */
    private String secretKey;
    private String applicationCode;

    public PayDialog(Context context, PayParamsModel payParamsModel, IInnotechSDKPayListener listener) {
        this.context = context;
        this.payParams = payParamsModel;
        this.payListener = listener;
        secretKey = context.getResources().getString(R.string.mol_secret_key);
        applicationCode = context.getResources().getString(R.string.mol_application_code);
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.uh_dialog_pay, null);
        googlePayIcon = contentView.findViewById(R.id.iv_google_pay);
        walletIcon = contentView.findViewById(R.id.iv_wallet);
        pointCardIcon = contentView.findViewById(R.id.iv_point_card);
        tipText = contentView.findViewById(R.id.tv_tip);
        divider = contentView.findViewById(R.id.v_line);

        googlePayIcon.setOnClickListener(this);
        walletIcon.setOnClickListener(this);
        pointCardIcon.setOnClickListener(this);

        // Hides or shows the point card icon, divider and tip text as one group;
        // setPointCardVisible repeats the same rule.
        if (pointCardVisible) {
            pointCardIcon.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
        } else {
            pointCardIcon.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
        }

        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(contentView);
        // Unlike the notice dialog, back and outside touches close this one without any listener
        // call.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setAttributes(layoutParams);
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_google_pay) {
            InnotechSDK.googlePay.setPayListener(payListener);
            // The dialog is dismissed in every branch right after starting the flow; later results
            // arrive through payListener only, never through this dialog.
            InnotechSDK.googlePay.pay(payParams);
            dialog.dismiss();
        } else if (view.getId() == R.id.iv_wallet) {
            //走wallet支付流程
            createWalletOrder();
            dialog.dismiss();
        } else if (view.getId() == R.id.iv_point_card) {
            //走point card支付流程
            createPointCardOrder();
            dialog.dismiss();
        }
    }

    /**
     * 创建wallet订单
     */
    private void createWalletOrder() {

        Map<String, String> params = new HashMap<>();
        // Numeric fields are sent as strings via + "" concatenation; pay_type "3" marks this
        // wallet order, while the point card order uses "4".
        params.put("common", new Gson().toJson(CommonOrderModel.getInstance()));
        ParamsUtils.setUserParams(params);
        if (!TextUtils.isEmpty(payParams.getRoleName())) {
            params.put("rolename", payParams.getRoleName());
        }
        params.put("product_unit", payParams.getProductUnit() + "");
        params.put("product_count", payParams.getProductCount() + "");
        params.put("order_amount", payParams.getAmount() + "");
        params.put("order_currency", payParams.getCurrency());
        params.put("pay_type", "3");
        params.put("order_type", "1");
        params.put("order_product_id", payParams.getProductId());
        // The product id is used for both the product id and the order title.
        params.put("order_title", payParams.getProductId());
        params.put("order_goods", "");
        if (!TextUtils.isEmpty(payParams.getCp_orderid())) {
            params.put("cp_orderid", payParams.getCp_orderid());
        }

        UserPaymentServiceImpl.getInstance().order(new CallbackSubscriber<>(new ResultCallback<HttpResultModel<ITOrderModel>>() {
            @Override
            public void onNext(HttpResultModel<ITOrderModel> result) {
                // Code 200 stores the order and continues to MOL checkout; 10400 is passed to the
                // listener unchanged; any other code, or onError, becomes 400002 with the
                // create-order message.
                if (result.code == 200) {
                    //拿到订单
                    orderModel = result.data;
                    startMolPayment();
                } else if (result.code == 10400) {
                    if (payListener != null) {
                        L.e(context.getString(R.string.uh_invalidate_refresh_token));
                        payListener.onPay(result.code, context.getString(R.string.uh_invalidate_refresh_token), null);
                    }
                } else {
                    if (payListener != null) {
                        L.e(context.getString(R.string.uh_error_create_order));
                        payListener.onPay(400002, context.getString(R.string.uh_error_create_order), null);
                    }
                }
            }

            @Override
            public void onError() {
                if (payListener != null) {
                    L.e(context.getString(R.string.uh_error_create_order));
                    payListener.onPay(400002, context.getString(R.string.uh_error_create_order), null);
                }
            }
        }, context), params);
    }

    /**
     * mol 支付流程
     */
    private void startMolPayment() {
        // Each payment builds its own MOLPayment from the resource keys.
        MOLPayment molPayment = new MOLPayment(context, secretKey, applicationCode);
        Bundle bundle = new Bundle();
        bundle.putString("referenceId", generateReferenceId());
        // The amount is sent in hundredths; Math.round avoids floating-point truncation, e.g. 0.29
        // * 100.0 is 28.999999999999996 and rounds to 29.
        bundle.putLong("amount", Math.round(payParams.getAmount() * 100.0));
        bundle.putString("currencyCode", payParams.getCurrency());
        bundle.putString("customerId", payParams.getProductId());
        // The description is chosen by the first matching substring in this order; an id with none
        // of them gets the count, e.g. 60 gives "60 Diamonds". getProductId must be non-null.
        if (payParams.getProductId().contains("m350")) {
            bundle.putString("description", "monthly package");
        } else if (payParams.getProductId().contains("m700")) {
            bundle.putString("description", "Super monthly package");
        } else if (payParams.getProductId().contains("f1400")) {
            bundle.putString("description", "Forever package");
        } else {
            bundle.putString("description", payParams.getProductCount() + " Diamonds");
        }

        try {
            molPayment.pay(context, bundle, new PaymentListener() {
                @Override
                public void onBack(int requestCode, Bundle data) {
                    L.e(data.toString());
                    String errorCode = data.getString("result");
                    // Only result "A10000" is treated as success; every other value reports 400002
                    // with the payment-error message.
                    if ("A10000".equals(errorCode)) {
                        final String paymentId = data.getString("paymentId");
                        final MolResultModel resultModel = new MolResultModel();
                        resultModel.setPaymentId(paymentId);
                        // Requires the order from createWalletOrder; the server receipt links the
                        // server order id to the MOL payment id.
                        if (orderModel != null) {
                            Map<String, String> params = new HashMap<>();
                            params.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
                            ParamsUtils.setUserParams(params);
                            if (payParams != null && !TextUtils.isEmpty(payParams.getRoleName())) {
                                params.put("rolename", payParams.getRoleName());
                            }
                            params.put("orderid", orderModel.getOrderid());
                            params.put("partner_orderid", paymentId);
                            params.put("receipt_mol_data", new Gson().toJson(resultModel));

                            UserPaymentServiceImpl.getInstance().molPayment(new CallbackSubscriber<>(new ResultCallback<HttpResultModel<PayResultModel>>() {
                                @Override
                                public void onNext(HttpResultModel<PayResultModel> result) {
                                    if (result.code == 200) {
                                        PayResultModel payResultModel = result.data;
                                        // The MOL payment id is copied onto the returned result
                                        // before it reaches the listener.
                                        payResultModel.setPartner_orderid(paymentId);
                                        if (payListener != null) {
                                            payListener.onPay(200, "购买成功！", payResultModel);
                                        }
                                        L.e("Purchase successful.");
                                    } else if (result.code == 10400) {
                                        if (payListener != null) {
                                            L.e(context.getString(R.string.uh_invalidate_refresh_token));
                                            payListener.onPay(result.code, context.getString(R.string.uh_invalidate_refresh_token), null);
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
                                    if (payListener != null) {
                                        L.e(context.getString(R.string.uh_error_payment));
                                        payListener.onPay(400002, context.getString(R.string.uh_error_payment), null);
                                    }
                                }
                            }, context), params);
                        } else {
                            L.e("掉单了");
                            if (payListener != null) {
                                // Without an order, success with code 200 is reported and the
                                // result is null.
                                payListener.onPay(200, "购买成功！", null);
                            }
                            L.e("Purchase successful.");
                        }
                    } else {
                        if (payListener != null) {
                            L.e(context.getString(R.string.uh_error_payment));
                            payListener.onPay(400002, context.getString(R.string.uh_error_payment), null);
                        }
                    }
                }
            });

        } catch (Exception e) {
            // An exception thrown by pay is only logged; the listener is not called in that case.
            L.e(e.getMessage());
        }
    }

    /**
     * 创建 point card订单
     */
    private void createPointCardOrder() {
        // One reference id is used both as the order's product id and as the MOL referenceId, so
        // the two records carry the same value.
        final String referenceId = generateReferenceId();
        Map<String, String> params = new HashMap<>();
        params.put("common", new Gson().toJson(CommonOrderModel.getInstance()));
        ParamsUtils.setUserParams(params);
        if (!TextUtils.isEmpty(payParams.getRoleName())) {
            params.put("rolename", payParams.getRoleName());
        }
        // These order fields are fixed and do not come from payParams; only rolename and
        // cp_orderid do.
        params.put("product_unit", "1");
        params.put("product_count", "0");
        params.put("order_amount", "-1");
        params.put("order_currency", "USD");
        params.put("pay_type", "4");
        params.put("order_type", "1");
        params.put("order_product_id", referenceId);
        params.put("order_title", "mol points pay");
        params.put("order_goods", "");
        if (!TextUtils.isEmpty(payParams.getCp_orderid())) {
            params.put("cp_orderid", payParams.getCp_orderid());
        }

        UserPaymentServiceImpl.getInstance().order(new CallbackSubscriber<>(new ResultCallback<HttpResultModel<ITOrderModel>>() {
            @Override
            public void onNext(HttpResultModel<ITOrderModel> result) {
                if (result.code == 200) {
                    //拿到订单
                    orderModel = result.data;
                    // Passes the same reference id on, so the checkout matches the order created
                    // above.
                    startPointCardPayment(referenceId);
                } else if (result.code == 10400) {
                    if (payListener != null) {
                        L.e(context.getString(R.string.uh_invalidate_refresh_token));
                        payListener.onPay(result.code, context.getString(R.string.uh_invalidate_refresh_token), null);
                    }
                } else {
                    if (payListener != null) {
                        L.e(context.getString(R.string.uh_error_create_order));
                        payListener.onPay(400002, context.getString(R.string.uh_error_create_order), null);
                    }
                }
            }

            @Override
            public void onError() {
                if (payListener != null) {
                    L.e(context.getString(R.string.uh_error_create_order));
                    payListener.onPay(400002, context.getString(R.string.uh_error_create_order), null);
                }
            }
        }, context), params);
    }

    /**
     * Unlike startMolPayment, the bundle carries no amount or currency, only the reference,
     * customer id and a fixed description.
     */
    private void startPointCardPayment(final String referenceId) {
        MOLPayment molPayment = new MOLPayment(context, secretKey, applicationCode);
        Bundle paymentDetails = new Bundle();
        paymentDetails.putString("referenceId", referenceId);
        paymentDetails.putString("customerId", payParams.getProductId());
        paymentDetails.putString("description", "corresponding Diamonds");

        try {
            molPayment.pay(context, paymentDetails, new PaymentListener() {
                @Override
                public void onBack(int requestCode, Bundle data) {
                    L.e(data.toString());
                    String errorCode = data.getString("result");
                    if ("A10000".equals(errorCode)) {
                        // 支付成功
                        String paymentId = data.getString("paymentId");
                        final MolResultModel resultModel = new MolResultModel();
                        resultModel.setPaymentId(paymentId);
                        // Success follows the same receipt path as the wallet flow, through
                        // submitMolReceipt.
                        submitMolReceipt(paymentId, resultModel);
                    } else {
                        if (payListener != null) {
                            L.e(context.getString(R.string.uh_error_payment));
                            payListener.onPay(400002, context.getString(R.string.uh_error_payment), null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Keeps the low 32 bits of the current millisecond time, e.g. 0x100000005 gives "RID5"; the
     * value wraps about every 49.7 days, and two calls in the same millisecond return the same id.
     */
    public String generateReferenceId() {
        return "RID" + (System.currentTimeMillis() & 0x00000000ffffffffL);
    }

    /**
     * 提交mol 订单
     *
     * @param partnerOrderId
     * @param resultModel
     */
    private void submitMolReceipt(final String partnerOrderId, MolResultModel resultModel) {
        // Null order means the server order step produced no order; success is then reported with
        // a null result and nothing is sent.
        if (orderModel != null) {
            Map<String, String> params = new HashMap<>();
            params.put("common", new Gson().toJson(CommonExtraModel.getInstance()));
            ParamsUtils.setUserParams(params);
            if (payParams != null && !TextUtils.isEmpty(payParams.getRoleName())) {
                params.put("rolename", payParams.getRoleName());
            }
            params.put("orderid", orderModel.getOrderid());
            params.put("partner_orderid", partnerOrderId);
            params.put("receipt_mol_data", new Gson().toJson(resultModel));

            // Result codes are handled as in the order step, except that non-200 codes and errors
            // use the payment-error message.
            UserPaymentServiceImpl.getInstance().molPayment(new CallbackSubscriber<>(new ResultCallback<HttpResultModel<PayResultModel>>() {
                @Override
                public void onNext(HttpResultModel<PayResultModel> result) {
                    if (result.code == 200) {
                        PayResultModel payResultModel = result.data;
                        payResultModel.setPartner_orderid(partnerOrderId);
                        if (payListener != null) {
                            payListener.onPay(200, "购买成功！", payResultModel);
                        }
                        L.e("Purchase successful.");
                    } else if (result.code == 10400) {
                        if (payListener != null) {
                            L.e(context.getString(R.string.uh_invalidate_refresh_token));
                            payListener.onPay(result.code, context.getString(R.string.uh_invalidate_refresh_token), null);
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
                    if (payListener != null) {
                        L.e(context.getString(R.string.uh_error_payment));
                        payListener.onPay(400002, context.getString(R.string.uh_error_payment), null);
                    }
                }
            }, context), params);
        } else {
            L.e("掉单了");
            if (payListener != null) {
                payListener.onPay(200, "购买成功！", null);
            }
            L.e("Purchase successful.");
        }
    }

    /**
     * Can be called after construction because initView has already set the three views; returns
     * this for chaining with show().
     */
    public PayDialog setPointCardVisible(boolean pointCardVisible) {
        this.pointCardVisible = pointCardVisible;
        if (this.pointCardVisible) {
            pointCardIcon.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
        } else {
            pointCardIcon.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
        }
        return this;
    }
}

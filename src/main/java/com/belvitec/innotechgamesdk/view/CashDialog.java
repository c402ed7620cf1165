/*
 * Shows a full-screen dialog whose WebView loads the invite page for the logged-in user, with the
 * game id, uid, role id, server id and session token in the query. Links stay inside the WebView
 * only when they use https on the same host as that page; all other links are handed to an
 * external app. A JavaScript bridge named CashJs lets the page copy text to the clipboard. Closing
 * the dialog in any way brings the floating action control back.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.UHFloatActionController;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.Utils;

public class CashDialog {

    private Context context;
    private Dialog dialog;

    private View view;
    private WebView webView;

    public CashDialog(Context context) {
        this.context = context;
        initView();
    }

    /**
     * The WebView is set up before the dialog is built. Back press closes the dialog, but a touch
     * outside does not.
     */
    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.uh_dialog_cash, null);

        webView = (WebView) view.findViewById(R.id.webView);

        loadInviteUrl();

        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, including back press, so the floating control always
                // comes back.
                UHFloatActionController.getInstance().show();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Sizing the window to the screen makes the page fill the display.
        params.width = Utils.getScreenWidth(context);
        params.height = Utils.getScreenHeight(context);
        window.setAttributes(params);
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    private void loadInviteUrl() {
        // With no logged-in user nothing is loaded, and the dialog opens with an empty WebView.
        if (ConstantsValues.userModel != null) {
            StringBuilder url = new StringBuilder("https://api.service.example")
                    .append("/user/v1/invite/index").append("?");

            url.append("platform=google");
            url.append("&gameid=").append(context.getString(R.string.game_id));
            url.append("&uid=").append(ConstantsValues.userModel.getUid());
            url.append("&roleid=").append(CommonModel.getInstance().getRoleid());
            url.append("&serverid=").append(CommonModel.getInstance().getServerid());
            // The token is appended after logging so it never reaches the log.
            L.e(url.toString());
            url.append("&token=").append(ConstantsValues.userModel.getToken());

            final String pageUrl = url.toString();
            webView.setWebChromeClient(new WebChromeClient());
            webView.loadUrl(pageUrl);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                    if (isSameSecureHost(pageUrl, str)) {
                        webView.loadUrl(str);
                    } else {
                        openExternally(str);
                    }
                    return true;
                }
            });
            // Pages loaded here can call CashJs.copyStringToClipboard from JavaScript.
            webView.addJavascriptInterface(new CashJsBridge(), "CashJs");
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Available from API 21; it lets the https page load some http subresources.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }
    }

    private static boolean isSameSecureHost(String baseUrl, String targetUrl) {
        if (targetUrl == null) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        Uri target = Uri.parse(targetUrl);
        return "https".equalsIgnoreCase(target.getScheme())
                && target.getHost() != null
                && target.getHost().equalsIgnoreCase(base.getHost());
    }

    /**
     * NEW_TASK lets this start from a Context that may not be an Activity. A failure, such as no
     * app to handle the URI, is only logged.
     */
    private void openExternally(String targetUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            L.e(e.toString());
        }
    }

    class CashJsBridge {

        @JavascriptInterface
        public void copyStringToClipboard(String value) {
            // Copies the text the page passed in, then shows a short confirmation toast.
            Utils.copyStringToClipboard(context, value);
            Toast.makeText(context, context.getString(R.string.uh_copy_clipboard), Toast.LENGTH_SHORT).show();
        }
    }
}

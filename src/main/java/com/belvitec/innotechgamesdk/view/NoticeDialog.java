/*
 * Shows a full-screen-ish, non-cancelable notice dialog whose title comes from a board model and
 * whose body is a web page loaded into an embedded WebView. The constructor inflates the layout
 * and builds the Dialog at once, so setBoardInfo can fill the widgets before or after show is
 * called. A spinner animates while the page loads and is hidden once progress reaches 100.
 * Pressing the OK button is the only way out: it reports a successful login to the listener and
 * then dismisses the dialog.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.BoardInfoModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.util.Utils;

public class NoticeDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private View contentView;

    private TextView titleText;
    private TextView okButton;
    private WebView webView;
    private ImageView spinnerIcon;

    /**
     * Last model passed to setBoardInfo; must be non-null there because its getters are called
     * without a check.
     */
    private BoardInfoModel boardInfo;

    /**
     * Taken from the spinner image's background in initView; it is started and stopped by the
     * WebChromeClient as load progress changes.
     */
    private AnimationDrawable spinnerAnimation;
    private IInnotechSDKLoginListener loginListener;

    public NoticeDialog(Context context, IInnotechSDKLoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        // Builds every widget and the Dialog here, so all fields used by setBoardInfo and show are
        // non-null once the constructor returns.
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.uh_dialog_prestartup_notice, null);
        titleText = contentView.findViewById(R.id.tv_title);
        webView = contentView.findViewById(R.id.webView);
        spinnerIcon = contentView.findViewById(R.id.iv_spinner);
        // The cast requires the spinner's background to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        spinnerAnimation = (AnimationDrawable) spinnerIcon.getBackground();
        okButton = contentView.findViewById(R.id.tv_ok);
        okButton.setOnClickListener(this);

        if (boardInfo != null) {
            if (!TextUtils.isEmpty(boardInfo.getBoard_title())) {
                titleText.setText(boardInfo.getBoard_title());
                if (!TextUtils.isEmpty(boardInfo.getBoard_title_color())) {
                    // The model stores the colour without a leading '#', so "FF0000" becomes
                    // "#FF0000"; a string Color cannot parse throws IllegalArgumentException.
                    titleText.setTextColor(Color.parseColor("#" + boardInfo.getBoard_title_color()));
                }
            }
            if (!TextUtils.isEmpty(boardInfo.getBoard_content())) {
                loadContent(boardInfo.getBoard_content());
            }
        }

        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(contentView);
        // Back and outside touches are ignored, so only the OK button in onClick can dismiss the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Sizes the window to 90% of the screen, e.g. a 1080x1920 screen gives 972x1728.
        layoutParams.width = (int) (Utils.getScreenWidth(context) * 0.9);
        layoutParams.height = (int) (Utils.getScreenHeight(context) * 0.9);
        window.setAttributes(layoutParams);
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Only the OK button is registered with this listener.
        if (view.getId() == R.id.tv_ok) {
            if (loginListener != null) {
                LoginResultModel loginResultModel = new LoginResultModel(ConstantsValues.userModel);
                // The listener is told of success with code 200 and a result built from
                // ConstantsValues.userModel before the dialog is dismissed.
                loginListener.onLogin(200, context.getString(R.string.uh_success_login), loginResultModel);
            }
            dialog.dismiss();
        }
    }

    public NoticeDialog setBoardInfo(BoardInfoModel boardInfo) {
        this.boardInfo = boardInfo;
        // The text colour is only applied when a title is present, so a colour with an empty title
        // is ignored.
        if (!TextUtils.isEmpty(boardInfo.getBoard_title())) {
            titleText.setText(boardInfo.getBoard_title());
            if (!TextUtils.isEmpty(boardInfo.getBoard_title_color())) {
                titleText.setTextColor(Color.parseColor("#" + boardInfo.getBoard_title_color()));
            }
        }
        if (!TextUtils.isEmpty(boardInfo.getBoard_content())) {
            loadContent(boardInfo.getBoard_content());
        }
        // Returns this so the call can be chained with show().
        return this;
    }


    /**
     * Treats the board content as a URL; the link handler keeps every followed link inside this
     * WebView by loading it and returning true.
     */
    private void loadContent(String url) {
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings mWebSettings = webView.getSettings();
        // 支持使用JavaScript
        mWebSettings.setJavaScriptEnabled(true);

        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The later call replaces the earlier one, so pages load with LOAD_NO_CACHE.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the spinner is stopped and hidden and the WebView is made fully opaque;
                // any lower value keeps the animation running.
                if (newProgress == 100) {
                    spinnerAnimation.stop();
                    spinnerIcon.setVisibility(View.GONE);
                    webView.setAlpha(1f);
                } else {
                    spinnerAnimation.start();
                }
            }
        });


    }

}

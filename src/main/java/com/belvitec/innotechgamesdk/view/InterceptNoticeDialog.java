/*
 * Shows a non-cancelable notice dialog sized to 80% of the screen, with a title and a web page
 * taken from a BoardInfoModel, and a confirm button that ends the app process. The constructor
 * inflates the layout and builds the Dialog. A later setBoardInfo call fills the title and hands
 * the content URL to loadContent, whose WebChromeClient runs a spinner animation until the page
 * reports full progress. show displays the prepared dialog and returns it so the caller can hold
 * it.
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
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.BoardInfoModel;
import com.belvitec.innotechgamesdk.util.Utils;

public class InterceptNoticeDialog implements View.OnClickListener{

    private Context context;
    private Dialog dialog;
    private View view;
    private IInnotechSDKLoginListener loginListener;
    private BoardInfoModel boardInfo;

    private TextView titleView;
    private ImageView spinnerView;
    private AnimationDrawable spinnerAnimation;
    private WebView webView;
    private TextView confirmView;

    public InterceptNoticeDialog(Context context, IInnotechSDKLoginListener listener) {
        this.context = context;
        this.loginListener = listener;
        // Every view exists once initView returns, which is why setBoardInfo can be chained
        // straight after the constructor.
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.uh_dialog_intercept_notice, null);
        titleView = (TextView)view.findViewById(R.id.tv_title);
        webView = (WebView)view.findViewById(R.id.webView);
        spinnerView = (ImageView)view.findViewById(R.id.iv_spinner);
        // The layout must give iv_spinner an AnimationDrawable background; any other drawable
        // makes this cast throw ClassCastException.
        spinnerAnimation = (AnimationDrawable)spinnerView.getBackground();
        confirmView = (TextView)view.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(this);

        if (boardInfo!=null) {
            if (!TextUtils.isEmpty(boardInfo.getBoard_title())) {
                titleView.setText(boardInfo.getBoard_title());
                if (!TextUtils.isEmpty(boardInfo.getBoard_title_color())) {
                    // The stored colour carries no leading '#', so one is added: "FF0000" becomes
                    // "#FF0000". A malformed value makes parseColor throw
                    // IllegalArgumentException.
                    titleView.setTextColor(Color.parseColor("#"+boardInfo.getBoard_title_color()));
                }
            }
            if (!TextUtils.isEmpty(boardInfo.getBoard_content())) {
                loadContent(boardInfo.getBoard_content());
            }
        }

        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(view);
        // With both flags off, neither the back key nor a touch outside closes the notice.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // On a 1080 by 1920 screen the window is 864 by 1536.
        lp.width = (int)(Utils.getScreenWidth(context)*0.8);
        lp.height = (int)(Utils.getScreenHeight(context)*0.8);
        window.setAttributes(lp);
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id==R.id.tv_confirm) {
            // 关闭app
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Returns this so a call reads new InterceptNoticeDialog(ctx,
     * listener).setBoardInfo(info).show(). A null boardInfo throws NullPointerException on the
     * first getter.
     */
    public InterceptNoticeDialog setBoardInfo(BoardInfoModel boardInfo) {
        this.boardInfo = boardInfo;
        if (!TextUtils.isEmpty(boardInfo.getBoard_title())) {
            titleView.setText(boardInfo.getBoard_title());
            if (!TextUtils.isEmpty(boardInfo.getBoard_title_color())) {
                titleView.setTextColor(Color.parseColor("#"+boardInfo.getBoard_title_color()));
            }
        }
        // Board content is treated as a URL and loaded, not as inline text.
        if (!TextUtils.isEmpty(boardInfo.getBoard_content())) {
            loadContent(boardInfo.getBoard_content());
        }
        return this;
    }

    private void loadContent(String path) {
        webView.loadUrl(path);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link keeps navigation inside this WebView
                // instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Each progress report below 100 restarts the spinner. At 100 the spinner stops
                // and hides and the WebView is made fully opaque.
                if (newProgress==100) {
                    spinnerAnimation.stop();
                    spinnerView.setVisibility(View.GONE);
                    webView.setAlpha(1);
                } else {
                    spinnerAnimation.start();
                }
            }
        });

    }
}

/*
 * Shows a full-screen dialog that cannot be cancelled by back or outside taps, with a WebView
 * opening a forum login page for the current user. init inflates the layout, starts the load
 * through loadForumPage, then builds the Dialog and sizes its window from Utils' real screen
 * dimensions. show() displays it and returns the Dialog, and the back button closes it. When
 * ConstantsValues.userModel is null nothing is loaded and the WebView stays blank.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.util.Utils;

public class ForumDialog implements View.OnClickListener {

  private Context context;

  private Dialog dialog;
  private View contentView;

  private ImageView backButton;

  private WebView webView;

  public ForumDialog(Context context) {
    this.context = context;
    init();
  }

  private void init() {
    // With a null parent the XML root's layout params are dropped; the window size is set below
    // instead.
    contentView = LayoutInflater.from(context).inflate(R.layout.uh_dialog_forum, null);
    webView = (WebView) contentView.findViewById(R.id.webView);
    backButton = (ImageView) contentView.findViewById(R.id.iv_back);
    backButton.setOnClickListener(this);

    loadForumPage();

    dialog = new Dialog(context, R.style.uh_dialog);
    dialog.setContentView(contentView);
    // With back and outside taps turned off, the back button's dismiss is the only close path
    // handled here.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
    p.width = Utils.getRealScreenWidth(context); // 宽度
    p.height = Utils.getRealScreenHeight(context); // 高度
    dialogWindow.setAttributes(p);
  }

  public Dialog show() {
    dialog.show();
    return dialog;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.iv_back) {
      dialog.dismiss();
    }
  }

  private void loadForumPage() {
    if (ConstantsValues.userModel != null) {
      // The query joins the game id and gid resources with the user's uid and token, appended
      // without URL encoding.
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("https://api.gamehub.example/sso/login_forum.php?");
      stringBuilder.append("gameid=").append(context.getString(R.string.game_id)).append("&");
      stringBuilder.append("uid=").append(ConstantsValues.userModel.getUid()).append("&");
      stringBuilder.append("token=").append(ConstantsValues.userModel.getToken()).append("&");
      stringBuilder.append("gid=").append(context.getString(R.string.gid));

      webView.loadUrl(stringBuilder.toString());

      // Loading each link in this same WebView keeps forum navigation inside the dialog instead of
      // an external browser.
      webView.setWebViewClient(new WebViewClient() {
                                 @Override
                                 public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                   view.loadUrl(url);
                                   return true;
                                 }
                               }
      );
      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
      // This second call replaces the first, so LOAD_NO_CACHE is the mode that applies.
      webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // From API 21 WebView blocks mixed content by default; compatibility mode lets the page
        // load some http subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      }
      // The progress callback is empty, so page progress is not shown.
      webView.setWebChromeClient(new WebChromeClient() {
                                   @Override
                                   public void onProgressChanged(WebView view, int newProgress) {
                                   }
                                 }
      );
    }
  }
}

/*
 * Shows a non-cancelable forced-update notice, sized to 80% of the screen, whose title and web
 * content come from a BoardInfoModel passed to setBoardInfo after construction. A web view shows
 * the content page, with a spinner until it finishes loading. The user has two ways out: confirm
 * opens the board's update URL with an ACTION_VIEW intent while the dialog stays up, and cancel
 * ends the whole process.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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

public class ForcedUpdateDialog implements View.OnClickListener{
	private Context context = null;
	private View rootView = null;
	private Dialog dialog = null;
	private TextView titleView = null;
	private WebView webView = null;
	private ImageView spinnerView = null;
	private TextView cancelButton = null;
	private TextView confirmButton = null;
	private AnimationDrawable spinner = null;
	private BoardInfoModel boardInfo = null;
	private IInnotechSDKLoginListener loginListener = null;


	public ForcedUpdateDialog(Context context, IInnotechSDKLoginListener loginListener) {
		this.context = context;
		this.loginListener = loginListener;
		this.initView();
	}

	private void initView() {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.uh_dialog_forcedupdate_notice, null);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		webView = (WebView) rootView.findViewById(R.id.webView);
		spinnerView = (ImageView) rootView.findViewById(R.id.iv_spinner);
		// The image view's background must be an AnimationDrawable for this cast to succeed.
		spinner = (AnimationDrawable) spinnerView.getBackground();
		cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);
		confirmButton = (TextView) rootView.findViewById(R.id.tv_confirm);

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		if(boardInfo != null){
			if(!TextUtils.isEmpty(boardInfo.getBoard_title())){
				titleView.setText(boardInfo.getBoard_title());
				if(!TextUtils.isEmpty(boardInfo.getBoard_title_color())){
					titleView.setTextColor(Color.parseColor("#" + boardInfo.getBoard_title_color()));
				}
			}
			if(!TextUtils.isEmpty(boardInfo.getBoard_content())){
				loadContent(boardInfo.getBoard_content());
			}

		}
		
		dialog = new Dialog(context, R.style.uh_dialog);
		dialog.setContentView(rootView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width=(int) (Utils.getScreenWidth(context) * 0.8);  
        wlp.height=(int) (Utils.getScreenHeight(context) * 0.8); 
		window.setAttributes(wlp);
	}

	public Dialog show() {
		dialog.show();
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Declining the update kills the app's own process and exits, so the game cannot continue
		// past this dialog without updating.
		if(v.getId() == R.id.tv_cancel){
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}else if(v.getId() == R.id.tv_confirm){
			// With no update URL the tap does nothing and the dialog stays open. boardInfo must
			// already be set before this line runs.
			if (TextUtils.isEmpty(boardInfo.getBoard_update_url())) {
				return;
			}
			Uri uri = Uri.parse(boardInfo.getBoard_update_url());
			// ACTION_VIEW hands the URL to whatever app handles it; this dialog is not dismissed,
			// so returning to the app shows it again.
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			context.startActivity(intent);
		}
	}

	/**
	 * Fills the title and web view built by initView. The colour is given without its hash, so
	 * 00AA00 is parsed as #00AA00.
	 */
	public ForcedUpdateDialog setBoardInfo(BoardInfoModel info) {
		boardInfo = info;
		if(!TextUtils.isEmpty(boardInfo.getBoard_title())){
			titleView.setText(boardInfo.getBoard_title());
			if(!TextUtils.isEmpty(boardInfo.getBoard_title_color())){
				titleView.setTextColor(Color.parseColor("#" + boardInfo.getBoard_title_color()));
			}
		}
		if(!TextUtils.isEmpty(boardInfo.getBoard_content())){
			loadContent(boardInfo.getBoard_content());
		}
		return this;
	}

	private void loadContent(String url){
		webView.loadUrl(url);
		// Keeps any followed link inside this web view.
		webView.setWebViewClient(new WebViewClient() {  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {   
                view.loadUrl(url);  
                return true;  
            }  
        });  
        

        WebSettings webSet = webView.getSettings();
        webSet.setJavaScriptEnabled(true);
        webSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// The later cache setting is the one in force.
		webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);		//不使用缓存：

       
        webView.setWebChromeClient(new WebChromeClient() {

            @Override  
            public void onProgressChanged(WebView view, int progress) {  
            	// The spinner runs until progress reaches 100, then stops and hides, and the page
            	// becomes fully opaque.
            	if(progress == 100){
                	spinner.stop();
                	spinnerView.setVisibility(View.GONE);
                	webView.setAlpha(1);
                }else{
                	spinner.start();
                }
            }                 
        }); 
	}
}

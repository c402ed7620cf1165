/*
 * Shows a non-cancelable update notice, sized to 80% of the screen, whose title and web content
 * come from a BoardInfoModel. On confirm it downloads a package file and hands it to the system
 * installer. setBoardInfo must be called after construction and before the confirm tap, because
 * downloadUpdate reads the base URL and file name from boardInfo. The download runs through a
 * Retrofit client built from HttpClientFactory, whose progress listener drives a horizontal
 * ProgressDialog in megabytes. The response body is streamed to external storage and then opened
 * with an ACTION_VIEW intent.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.Toast;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.download.DownloadProgressListener;
import com.belvitec.innotechgamesdk.download.FileDownloadApi;
import com.belvitec.innotechgamesdk.download.HttpClientFactory;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.BoardInfoModel;
import com.belvitec.innotechgamesdk.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadUpdateDialog implements View.OnClickListener{
	private Context context = null;
	private View rootView = null;
	private Dialog dialog = null;
	private TextView titleView = null;
	private WebView webView = null;
	private ImageView spinnerView = null;
	private TextView confirmButton = null;
	private AnimationDrawable spinner = null;
	private BoardInfoModel boardInfo = null;
	private IInnotechSDKLoginListener loginListener = null;


	public DownloadUpdateDialog(Context context, IInnotechSDKLoginListener loginListener) {
		this.context = context;
		this.loginListener = loginListener;
		this.initView();
	}

	private void initView() {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.uh_dialog_download_update_notice, null);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		webView = (WebView) rootView.findViewById(R.id.webView);
		spinnerView = (ImageView) rootView.findViewById(R.id.iv_spinner);
		// The spinner is the image view's background, so the layout must give it an
		// AnimationDrawable or this cast fails.
		spinner = (AnimationDrawable) spinnerView.getBackground();
		confirmButton = (TextView) rootView.findViewById(R.id.tv_confirm);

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
		// Takes 80% of each screen dimension; a 1080 × 1920 screen gives an 864 × 1536 window.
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
		if(v.getId() == R.id.tv_confirm){
			downloadUpdate();
		}
	}

	/**
	 * Fills the already-built title and web view, and info must not be null. The colour is stored
	 * without its hash, so FF8800 becomes #FF8800 before parsing, and a value that cannot be
	 * parsed throws.
	 */
	public DownloadUpdateDialog setBoardInfo(BoardInfoModel info) {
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

	/**
	 * The content field is treated as a URL and loaded into the web view.
	 */
	private void loadContent(String url){
		webView.loadUrl(url);
		// Returning true after loading the link keeps every navigation inside this web view
		// instead of handing it to another app.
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
		// The later call is the one in force, so the earlier LOAD_CACHE_ELSE_NETWORK setting does
		// not survive.
		webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);		//不使用缓存：

       
        webView.setWebChromeClient(new WebChromeClient() {    
            @Override  
            public void onProgressChanged(WebView view, int progress) {  
            	// The spinner runs while the page loads; at 100 it stops and is hidden, and the
            	// page is made fully opaque.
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

	private void downloadUpdate() {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		// Progress is shown in whole megabytes, matching the divisions in onProgress below.
		progressDialog.setProgressNumberFormat("%1d MB/%2d MB");
		progressDialog.setTitle(context.getString(R.string.uh_download));
		progressDialog.setMessage(context.getString(R.string.uh_downloading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.show();

		// A new client is built for each tap from the board's base URL; the board's file name is
		// passed as the request argument below.
		FileDownloadApi fileDownloadApi = new Retrofit.Builder()

				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.baseUrl(boardInfo.getBaseUrl())
				.client(HttpClientFactory.createBuilder(null).build())
				.build()
				.create(FileDownloadApi.class);

		HttpClientFactory.setProgressListener(new DownloadProgressListener() {
			@Override
			protected void onProgress(long bytesRead, long contentLength, boolean done){
				Log.e("是否在主线程中运行", String.valueOf(Looper.getMainLooper() == Looper.myLooper()));
				Log.e("onProgress", String.format("%d%% done\n", (100 * bytesRead) / contentLength));
				Log.e("done", "--->" + String.valueOf(done));
				// Bytes are divided down to whole megabytes with truncation, so 15,728,640 of
				// 31,457,280 bytes shows 15 of 30, and a file under 1 MB shows 0 of 0. The done
				// flag is the only place the progress dialog closes after a successful download.
				progressDialog.setMax((int) (contentLength / 1024 / 1024));
				progressDialog.setProgress((int) (bytesRead / 1024 / 1024));
				if (done) {
					progressDialog.dismiss();
				}
			}
		});

		fileDownloadApi.downloadFile(boardInfo.getUrlName()).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

				try {
					// The file is saved in the root of external storage under the board's file
					// name.
					File storageDir = Environment.getExternalStorageDirectory();
					File apkFile = new File(storageDir,boardInfo.getUrlName());
					String basePath = storageDir.getCanonicalPath();
					// The trailing separator makes the prefix test match whole directories, so a
					// sibling such as /sdcard2 does not pass for /sdcard.
					if (!basePath.endsWith(File.separator)) {
						basePath = basePath + File.separator;
					}
					// Rejects names that escape the storage root: with root /sdcard/, a name of
					// ../a.apk canonicalises to /a.apk and throws.
					if (!apkFile.getCanonicalPath().startsWith(basePath)) {
						throw new IOException("Invalid file name: " + boardInfo.getUrlName());
					}
					// HTTP errors go to the same catch as I/O failures, which dismisses the
					// progress dialog and shows the download error.
					if (!response.isSuccessful()) {
						throw new IOException("Download failed: HTTP " + response.code());
					}
					InputStream reader = response.body().byteStream() ;
					FileOutputStream fileOutputStream = new FileOutputStream(apkFile);
					BufferedInputStream bis = new BufferedInputStream(reader);//得到返回的数据流
					byte[] buffer = new byte[1024] ;
					int count = 0 ;
					// Copies in 1 KB chunks until read returns -1 at the end of the stream.
					while((count = bis.read(buffer)) != -1) {//将返回的数据流写入到手机里
						fileOutputStream.write(buffer, 0, count);
						fileOutputStream.flush();
					}
					fileOutputStream.close();
					bis.close();
					reader.close();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK is required because the context may not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					String filePath = apkFile.getCanonicalPath();
					// The package MIME type makes the system open its installer for the saved
					// file.
					intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
					context.startActivity(intent);
				} catch (IOException e) {
					e.printStackTrace();
					progressDialog.dismiss();
					Toast.makeText(context, context.getString(R.string.uh_error_download), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// Handles a network-level failure with the same cleanup as the catch above.
				progressDialog.dismiss();
				Toast.makeText(context, context.getString(R.string.uh_error_download), Toast.LENGTH_SHORT).show();
			}
		});
	}
}

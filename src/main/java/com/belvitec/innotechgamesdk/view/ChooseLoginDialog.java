/*
 * Shows a non-cancelable dialog that offers tourist, account, Google and Facebook sign-in, plus an
 * optional back arrow. A tourist tap registers a generated username and six-digit password, stores
 * the returned user in ConstantsValues.userModel and saves the account through Utils. A Google or
 * Facebook tap hands off to the SDK's user objects and waits for their result. Each successful
 * sign-in then runs checkBoard, which asks the server for an announcement board and either opens
 * one of four board dialogs or calls enterGame to report code 200 to the caller's listener. The
 * account and back choices instead replace this dialog with another login dialog, kept in
 * ConstantsValues.loginDialog.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserLoginServiceImpl;
import com.belvitec.innotechgamesdk.callback.CallbackSubscriber;
import com.belvitec.innotechgamesdk.callback.ResultCallback;
import com.belvitec.innotechgamesdk.callback.ErrorAwareCallback;
import com.belvitec.innotechgamesdk.callback.LoginCallWrapper;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.BoardModel;
import com.belvitec.innotechgamesdk.model.CommonBaseModel;
import com.belvitec.innotechgamesdk.model.CommonBoardModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.util.Utils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class ChooseLoginDialog implements View.OnClickListener{
	private Context context = null;
	private View rootView = null;
	private Dialog dialog = null;
	private TextView touristButton = null;
	private TextView accountButton = null;
	private TextView googleButton = null;
	private TextView facebookButton = null;
	private ImageView backButton = null;
	private IInnotechSDKLoginListener loginListener;
	/**
	 * Static, so the visibility chosen through the setters carries over to every later instance
	 * built by initView, not just this one.
	 */
	private static boolean showBack = false;
	/**
	 * True means the tourist button is hidden.
	 */
	private static boolean hideTourist = false;

	public ChooseLoginDialog(Context context, IInnotechSDKLoginListener loginListener) {
		this.context = context;
		this.loginListener = loginListener;
		// initView runs inside the constructor, so the setters below can touch the button fields
		// right after construction.
		this.initView();
	}

	private void initView() {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.uh_dialog_choose_login, null);
		touristButton = (TextView) rootView.findViewById(R.id.tv_tourists);
		accountButton = (TextView) rootView.findViewById(R.id.tv_account);
		googleButton = (TextView) rootView.findViewById(R.id.tv_google);
		facebookButton = (TextView) rootView.findViewById(R.id.tv_facebook);
		backButton = (ImageView) rootView.findViewById(R.id.iv_back);
		
		touristButton.setOnClickListener(this);
		accountButton.setOnClickListener(this);
		googleButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		

		if(showBack){
			backButton.setVisibility(View.VISIBLE);
		}else{
			backButton.setVisibility(View.GONE);
		}
		if(hideTourist){
			touristButton.setVisibility(View.GONE);
		}else{
			touristButton.setVisibility(View.VISIBLE);
		}
		
		dialog = new Dialog(context, R.style.uh_dialog);
		dialog.setContentView(rootView);
		// Neither back press nor an outside touch closes it; the dialog goes away only through the
		// paths below that call dismiss.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		window.setAttributes(wlp);
	}

	public Dialog show() {
		dialog.show();
		return dialog;
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_tourists){
			// Fresh credentials are made for each tap and kept in final locals, so the callback
			// can save the same pair once the server accepts it.
			final String mUserName = generateUsername();
			final String mPassword = generatePassword();
			Map<String, String> map = new HashMap<String, String>();
			Gson gson = new Gson();
			// Device and app info from CommonBaseModel travels as one JSON string under the common
			// key, beside the plain registration fields.
			map.put("common", gson.toJson(CommonBaseModel.getInstance()));
			map.put("username", mUserName);
			map.put("userpass", mPassword);
			map.put("usertype", "1");
			map.put("visitor", "1");
			UserLoginServiceImpl.getInstance().reg(new LoginCallWrapper<HttpResultModel<UserModel>>(
							new ErrorAwareCallback() {

								@Override
								public void onNext(Object o) {
									handleRegisterResponse((HttpResultModel<UserModel>) o);
								}
								private void handleRegisterResponse(HttpResultModel<UserModel> result) {
									// Only code 200 counts as success; any other server code goes
									// to dealError with the listener, and this dialog stays open.
									if (result.code == 200) {
										// This must be set before checkBoard, which reads uid,
										// token and username from this shared model.
										ConstantsValues.userModel = result.data;
										// Saves the generated name (passed in both of the first
										// two slots) and the password, so the visitor account is
										// kept on the device.
										Utils.saveOrUpdateUser(context, new AccountModel(
												mUserName,
												mUserName,
												mPassword,
												1, null, 1, System.currentTimeMillis()));
										checkBoard();
									} else {
										InnotechMethod.dealError(context, result.code,
												loginListener);
									}
								}

								@Override
								public void onError(Throwable throwable) {
									InnotechMethod.dealError(context, throwable,
											loginListener, context.getString(R.string.uh_error_register));

								}
							}, context), map);
		}else if(v.getId() == R.id.tv_account){
			// The new dialog is stored in the shared loginDialog slot before this one is
			// dismissed.
			ConstantsValues.loginDialog = new LoginDialog(context, loginListener).show();
			dialog.dismiss();
			
		}else if(v.getId() == R.id.tv_google){
			// The listener is replaced on every tap. Success continues to checkBoard; failure
			// shows the message as a toast and passes the same code, text and model to the
			// caller's listener.
			InnotechSDK.googleUser.setLoginListener(new IInnotechSDKLoginListener() {
				@Override
				public void onLogin(int i, String s, LoginResultModel loginResultModel) {
					if(i == 200){
						checkBoard();
					}
					else {
						Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
						if (loginListener != null) {
							loginListener.onLogin(i, s, loginResultModel);
						}
					}
				}
			});
			InnotechSDK.googleUser.login();
		}else if(v.getId() == R.id.tv_facebook){
			// Same flow as Google: a 200 result goes on to the board check, and anything else is
			// toasted and forwarded.
			InnotechSDK.facebookUser.setLoginListener(new IInnotechSDKLoginListener() {
				@Override
				public void onLogin(int i, String s, LoginResultModel loginResultModel) {
					if(i == 200){
						checkBoard();
					}
					else {
						Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
						if (loginListener != null) {
							loginListener.onLogin(i, s, loginResultModel);
						}
					}
				}
			});
			InnotechSDK.facebookUser.login();
		}else if(v.getId() == R.id.iv_back){
			// Back returns to the quick login dialog, swapping the shared loginDialog slot the
			// same way as the account choice.
			ConstantsValues.loginDialog = new QuickLoginDialog(context, loginListener).show();
			dialog.dismiss();
		}
	}

	/**
	 * Asks the server whether a board must be shown before entering the game, using the uid, token
	 * and username in ConstantsValues.userModel, which must already be set. A non-200 reply, a
	 * network error, no board, a missing board_data or an unknown board type all fall back to
	 * enterGame.
	 */
	private void checkBoard(){
		UserLoginServiceImpl
				.getInstance()
				.board(new CallbackSubscriber<HttpResultModel<BoardModel>>(new ResultCallback() {

											@Override
											public void onNext(Object o) {
												handleBoardResponse((HttpResultModel<BoardModel>) o);
											}

											private void handleBoardResponse(HttpResultModel<BoardModel> result) {
												if (result.code == 200) {
													BoardModel data = result.data;
													if (data == null || !data.isHas_board()) {
														enterGame();
													} else {
														if (data.getBoard_data() != null) {
															// Type 1 opens an intercept notice, 2 a forced
															// update, 3 a download update and 99 a plain notice.
															// Each new dialog receives the caller's listener and
															// is stored in ConstantsValues.loginDialog.
															switch (data.getBoard_data().getBoard_type()) {
																case 1:
																	ConstantsValues.loginDialog = new InterceptNoticeDialog(context, loginListener).setBoardInfo(data.getBoard_data()).show();
																	break;
																case 2: // 强制更新通知
																	ConstantsValues.loginDialog = new ForcedUpdateDialog(context, loginListener).setBoardInfo(data.getBoard_data()).show();
																	break;
																case 3: // 强制下载更新通知
																	ConstantsValues.loginDialog = new DownloadUpdateDialog(context, loginListener).setBoardInfo(data.getBoard_data()).show();
																	break;
																case 99:
																	ConstantsValues.loginDialog = new NoticeDialog(context, loginListener).setBoardInfo(data.getBoard_data()).show();
																	break;
																default:
																	enterGame();
															}
														} else {
															enterGame();
														}
														// Reached for every case with a board, so the
														// chooser closes whether a board dialog opened or
														// enterGame ran.
														dialog.dismiss();
													}
												} else {
													enterGame();
												}
											}

											@Override
											public void onError() {
												enterGame();
											}
										}, context),
								new Gson().toJson(CommonBoardModel
										.getInstance()), ConstantsValues.userModel
										.getUid() + "",
								ConstantsValues.userModel.getToken(),
								ConstantsValues.userModel.getUsername());
	}

	/**
	 * Finishes sign-in by wrapping the shared user in a LoginResultModel and reporting code 200
	 * with the enter-game text when a listener exists. It then dismisses this dialog in every
	 * case.
	 */
	private void enterGame(){
		if (loginListener != null) {
			LoginResultModel resultModel = new LoginResultModel(ConstantsValues.userModel);
			loginListener.onLogin(200, context.getString(R.string.uh_enter_game), resultModel);
		}
		dialog.dismiss();
	}


	/**
	 * Builds lc plus the last seven digits of the current millisecond clock; a clock reading of
	 * 1234567890123 gives lc7890123. Two taps exactly 10,000,000 ms apart produce the same name.
	 */
	private String generateUsername() {
		StringBuffer strBuff = new StringBuffer("lc");
		String str = System.currentTimeMillis() + "";
		strBuff.append(str.substring(str.length() - 7, str.length()));
		return strBuff.toString();
	}

	private String generatePassword() {
		SecureRandom rad = new SecureRandom();
		// nextDouble lies in [0, 1), so the scaled value lies in [1, 10) and the result in
		// 100000..999999, always six digits; a draw of 0.5 gives 5.5 × 100000 = 550000.
		int result = (int) ((rad.nextDouble() * 9 + 1) * 100000);
		return result + "";
	}

	/**
	 * Updates both the shared flag and the live button, then returns this so the call can be
	 * chained before show.
	 */
	public ChooseLoginDialog setBackVisible(boolean isShow) {
		showBack = isShow;
		if(showBack){
			backButton.setVisibility(View.VISIBLE);
		}else{
			backButton.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * True hides the tourist button and false shows it, because the argument is stored straight
	 * into hideTourist; the setting also applies to later instances.
	 */
	public ChooseLoginDialog setTouristVisible(boolean isShow){
		hideTourist = isShow;
		if(hideTourist){
			touristButton.setVisibility(View.GONE);
		}else{
			touristButton.setVisibility(View.VISIBLE);
		}
		return this;
	}


}

package com.belvitec.innotechgamesdk.constants;

import android.app.Dialog;

import com.belvitec.innotechgamesdk.model.ServerInfoModel;
import com.belvitec.innotechgamesdk.model.UserModel;

/**
 * State shared by the SDK's static calls and dialogs.
 */
public class ConstantsValues {
    /** The backend's base URL. A run or test points it at its own server before the first request. */
    public static String BASE_URL = "https://api.sdk-service.example/user/v1/";
    /** Set by the game to pay through the web payment page (OceanPaymentDialog). */
    public static boolean IS_OFFICIAL = false;
    /** The logged-in user, as the server answered it. */
    public static UserModel userModel;
    public static ServerInfoModel serverInfoModel;
    /** The login dialog shown last, read by loginWindowIsShowing. */
    public static Dialog loginDialog;
    public static Dialog payDialog;
    /** Heartbeats sent since the last init; AlarmService picks the next delay from it. */
    public static int heartbeatsNumber = 0;
}

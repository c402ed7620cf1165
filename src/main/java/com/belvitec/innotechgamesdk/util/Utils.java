/*
 * Collects static helpers the SDK shares: manifest meta-data lookup, local account rows and unpaid
 * purchase rows kept with Sugar ORM, the start count from SPUtils, username and password rules,
 * screen sizes and clipboard copy. Account rows are keyed on username plus usertype, so saving the
 * same name and type again updates its row instead of adding one.
 */
package com.belvitec.innotechgamesdk.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.AppStartModel;
import com.belvitec.innotechgamesdk.model.FillOrdersModel;

import java.util.List;

public class Utils {

    /**
     * A meta-data value of the application's manifest as text, or null when it is absent.
     */
    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An app with no meta-data tags in its manifest has a null bundle.
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(key);
            // toString returns numeric or boolean meta-data as text, for example an integer 5
            // comes back as "5".
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            L.e(e.toString());
            return null;
        }
    }

    /**
     * Google purchases whose server payment is still owed.
     */
    public static List<FillOrdersModel> getFillOrders() {
        // Reads every saved row; an empty table gives an empty list.
        return FillOrdersModel.listAll(FillOrdersModel.class);
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions this only lists the caller's own services.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            // Matches the fully qualified class name exactly.
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The start count kept in SPUtils under "app_start_count".
     */
    public static AppStartModel getAppStartModel(Context context) {
        // Gives 0 when no count was ever stored; the cast holds because the Integer default makes
        // SPUtils read an int.
        return new AppStartModel((Integer) SPUtils.get(context, "app_start_count", 0));
    }

    /**
     * Saves the account, replacing the row of the same username and usertype, stamped with this
     * package name.
     */
    public static void saveOrUpdateUser(Context context, AccountModel account) {
        // usertype is an int, turned into text for the query arguments.
        List<AccountModel> saved = AccountModel.find(AccountModel.class, "username = ? and usertype = ?",
                account.getUsername(), account.getUsertype() + "");
        if (saved != null && saved.size() > 0) {
            // Taking the saved row's id makes save() update that row instead of inserting another;
            // only the first match is used.
            account.setId(saved.get(0).getId());
        }
        // Every saved row is stamped with this app's package name.
        account.setAppName(context.getPackageName());
        account.save();
    }

    public static void deleteUser(Context context, String username, String usertype) {
        AccountModel.deleteAll(AccountModel.class, "username = ? and usertype = ?", username, usertype);
    }

    /**
     * 6 to 20 letters, digits or underscore.
     */
    public static boolean isRightToUsername(String username) {
        // "player_one" passes; "short" has only five characters and "player one" contains a space,
        // so both fail.
        return username != null && username.matches("^[A-Za-z0-9_]{6,20}$");
    }

    /**
     * 6 to 20 letters or digits.
     */
    public static boolean isRightToPassword(String password) {
        // Unlike usernames, underscore is not allowed: "pass_word" fails, as does a 21-character
        // password.
        return password != null && password.matches("^[A-Za-z0-9]{6,20}$");
    }

    /**
     * The application's display area, which can leave out system bars, unlike the real sizes
     * below.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Width of the whole display, system bars included.
     */
    public static int getRealScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /**
     * Height of the whole display, system bars included.
     */
    public static int getRealScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Reports the full physical size of the default display.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static void copyStringToClipboard(Context context, String value) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is fixed as "text", and the previous clipboard content is replaced.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", value));
    }
}

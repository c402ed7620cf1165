/*
 * Adds a FloatView1 as a floating window over other apps. It chooses the window type from the
 * platform version and overlay permission, with the same rules as FloatWindowService. From N on,
 * it returns without adding anything when drawing over other apps is not allowed. Each call adds a
 * new view, and this class keeps no reference to it, so removal is left to whoever holds the view.
 */
package com.belvitec.innotechgamesdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import com.belvitec.innotechgamesdk.view.FloatView1;

public class ActivityUtils {

    public static void openFloat(Context context){
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // Same rules as FloatWindowService: from N on nothing is added without the player's grant,
        // TYPE_APPLICATION_OVERLAY from O on, TYPE_PHONE before, and TYPE_TOAST below N when
        // overlay permission is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            if (!Settings.canDrawOverlays(context)) {
                return;
            }
            layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        }else {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();

            boolean isPermission = (packageManager.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW,packageName) == PackageManager.PERMISSION_GRANTED);
            if (isPermission){
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_LAYOUT_IN_SCREEN lays the window out over the whole screen, so x and y count from
        // the screen's top-left corner.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // FloatView1 receives the same WindowManager and params object that it is added with.
        windowManager.addView(new FloatView1(context,windowManager,layoutParams),layoutParams);
    }


}

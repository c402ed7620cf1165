/*
 * Shows a draggable floating button over other apps while the service runs. onCreate checks
 * overlay permission, listens for close-system-dialogs broadcasts and registers with
 * UHFloatActionController, so the controller can call hide() and show() to detach and reattach the
 * same view. Dragging moves the window, and the button fades while idle. A tap opens a CashDialog,
 * and a long press opens or closes a side layout, shifting the window 48 dp when the left one
 * changes. isShowing records whether floatView is attached, and hide, show and onDestroy check it
 * before removing or adding the view.
 */
package com.belvitec.innotechgamesdk.service;

import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.UHFloatActionController;
import com.belvitec.innotechgamesdk.listeners.UHFloatCallBack;
import com.belvitec.innotechgamesdk.receiver.HomeWatcherReceiver;
import com.belvitec.innotechgamesdk.util.DensityUtils;
import com.belvitec.innotechgamesdk.util.Utils;
import com.belvitec.innotechgamesdk.view.CashDialog;

public class FloatWindowService extends Service implements UHFloatCallBack {

    /**
     * Registered in onCreate and unregistered in onDestroy. It stays null when onCreate stopped
     * early for lack of overlay permission.
     */
    private HomeWatcherReceiver homeWatcher;
    /**
     * Replaced by each startFadeAnimation call; ACTION_DOWN cancels whichever one is current.
     */
    private AlphaAnimation fadeAnimation;
    /**
     * The dialog from the last tap, dismissed by hide() and onDestroy.
     */
    private Dialog menuDialog;
    /**
     * Set on any ACTION_MOVE and cleared on ACTION_DOWN. While it is set, a long press changes
     * nothing.
     */
    private boolean isDragging;
    /**
     * True when the last gesture ended more than 5 px from its start on either axis. It is the
     * onTouch return value, so it decides whether the view still sees the event.
     */
    private boolean hasMoved;
    /**
     * Raw screen coordinates of the previous touch event; each move adds only the distance since
     * this point.
     */
    private int lastX;
    private int lastY;
    /**
     * Raw coordinates of ACTION_DOWN, compared on ACTION_UP to tell a drag from a tap.
     */
    private int downX;
    private int downY;
    /**
     * True while floatView is attached to the window manager.
     */
    private boolean isShowing;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From N on the player must grant drawing over other apps, or adding the window throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
            stopSelf();
            return;
        }
        hasMoved = false;
        // After this, the controller can call hide() and show() on this service.
        UHFloatActionController.getInstance().registerFloatCallBack(this);
        homeWatcher = new HomeWatcherReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeWatcher, filter);
        initFloatView();
    }

    /**
     * 初始化悬浮窗
     */
    private void initFloatView() {
        // Stored in fields so the touch handlers and show() can reuse the same params. Because
        // show() re-adds with them, the last dragged position is kept.
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
        // From N on the grant was checked in onCreate, and from O on apps may only use
        // TYPE_APPLICATION_OVERLAY. Below N the overlay permission is checked, and TYPE_TOAST is
        // used when it is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            String packageName = getPackageName();
            int result = getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, packageName);
            if (result == PackageManager.PERMISSION_GRANTED) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With left-top gravity, x and y are offsets from the screen's top-left corner, which the
        // drag code adds deltas to.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatView = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.uh_float_window_layout, null);
        windowManager.addView(floatView, layoutParams);
        // Set right after attaching, so hide() knows there is a view to remove.
        isShowing = true;
        floatButton = (ImageView) floatView.findViewById(R.id.iv_float_btn);
        leftHideLayout = (LinearLayout) floatView.findViewById(R.id.ll_unlook_l);
        rightHideLayout = (LinearLayout) floatView.findViewById(R.id.ll_unlook_r);
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // The button starts fading as soon as it appears.
        startFadeAnimation();
        floatButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isDragging = false;
                        // Cancelling the fade and setting full alpha makes the button opaque while
                        // the finger is down.
                        fadeAnimation.cancel();
                        floatButton.setAlpha(255);
                        hasMoved = false;
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isDragging = true;
                        int newX = (int) event.getRawX();
                        int newY = (int) event.getRawY();
                        // The delta is taken from the previous event, not from ACTION_DOWN, so
                        // each move shifts the window only by the new distance. For example, last
                        // x 100 and new x 112 moves the window 12 px right.
                        int dx = newX - lastX;
                        int dy = newY - lastY;
                        // 更新悬浮球控件位置
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        layoutParams.x += dx;
                        layoutParams.y += dy;
                        windowManager.updateViewLayout(floatView, layoutParams);
                        // While a side layout is open, crossing the screen's midline swaps which
                        // one shows: the right layout shows when x is left of centre, and the left
                        // layout when x is right of centre.
                        if (leftHideLayout.getVisibility() == View.VISIBLE
                                && layoutParams.x < Utils.getScreenWidth(getApplicationContext()) / 2) {
                            leftHideLayout.setVisibility(View.GONE);
                            rightHideLayout.setVisibility(View.VISIBLE);
                        } else if (rightHideLayout.getVisibility() == View.VISIBLE &&
                                layoutParams.x > Utils.getScreenWidth(getApplicationContext()) / 2) {
                            leftHideLayout.setVisibility(View.VISIBLE);
                            rightHideLayout.setVisibility(View.GONE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        int mx = (int) event.getRawX();
                        int my = (int) event.getRawY();
                        int dX = Math.abs(mx - downX);
                        int dY = Math.abs(my - downY);
                        // The threshold is 5 px on either axis. For example, 3 px right and 6 px
                        // down counts as moved.
                        if (5 < dX || 5 < dY) {
                            hasMoved = true;
                        } else {
                            hasMoved = false;
                        }
                        // The fade restarts only when both side layouts are closed, so an open
                        // side layout keeps the button opaque.
                        if (View.GONE == leftHideLayout.getVisibility() &&
                                View.GONE == rightHideLayout.getVisibility()) {
                            startFadeAnimation();
                        }
                        break;
                    default:
                        break;
                }
                // Only ACTION_UP can return true, because DOWN resets hasMoved and MOVE leaves it
                // unchanged. Returning true for the UP that ends a drag keeps the view from
                // turning it into a click. A long press can still fire during a drag, which is why
                // onLongClick checks isDragging.
                return hasMoved;
            }
        });

        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog returned by show() is kept so hide() and onDestroy can dismiss it.
                menuDialog = new CashDialog(getApplicationContext()).show();
            }
        });

        floatButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // There are four cases. Left layout open: close it and move right 48 dp. Right
                // layout open: close it. Both closed on the right half: move left 48 dp and open
                // the left layout. Both closed on the left half: open the right layout. Opening
                // the left layout and then closing it returns x to where it started.
                if (!isDragging) {
                    if (leftHideLayout.getVisibility() == View.VISIBLE) {
                        layoutParams.x += DensityUtils.dp2px(getApplicationContext(), 48);
                        windowManager.updateViewLayout(floatView, layoutParams);
                        leftHideLayout.setVisibility(View.GONE);
                    } else if (rightHideLayout.getVisibility() == View.VISIBLE) {
                        rightHideLayout.setVisibility(View.GONE);
                    } else if (layoutParams.x > Utils.getScreenWidth(getApplicationContext()) / 2) {
                        layoutParams.x -= DensityUtils.dp2px(getApplicationContext(), 48);
                        windowManager.updateViewLayout(floatView, layoutParams);
                        leftHideLayout.setVisibility(View.VISIBLE);
                        rightHideLayout.setVisibility(View.GONE);
                    } else {
                        leftHideLayout.setVisibility(View.GONE);
                        rightHideLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Assigned in initFloatView and read by the touch handlers, hide(), show() and onDestroy. They
     * stay null when onCreate stopped early.
     */
    WindowManager.LayoutParams layoutParams;
    WindowManager windowManager;
    LinearLayout floatView;
    ImageView floatButton;
    LinearLayout leftHideLayout;
    LinearLayout rightHideLayout;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog, detaches the overlay unless hide() already did, and unregisters the
        // receiver registered in onCreate.
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
        if (floatView != null && isShowing) {
            windowManager.removeView(floatView);
        }
        if (homeWatcher != null) {
            unregisterReceiver(homeWatcher);
        }
    }


    /**
     * 淡出动画
     */
    public void startFadeAnimation() {
        // Each call builds a new animation that fades from full opacity to 20% over 3 s after a
        // 0.5 s delay, then stays there because of fill-after. With a repeat count of 0, the
        // reverse mode does not take effect. It uses floatButton, so it can only run after
        // initFloatView.
        fadeAnimation = new AlphaAnimation(1.0f, 0.2f); // 1 -> 0.2
        fadeAnimation.setDuration(3000);
        fadeAnimation.setFillAfter(true); // 保持动画终止状态（结束状态）
        fadeAnimation.setFillBefore(false);
        fadeAnimation.setRepeatMode(Animation.REVERSE); // 循环方式, 反转重复
        fadeAnimation.setRepeatCount(0); // 重复次数
        fadeAnimation.setStartOffset(500); //启动动画前的延迟
        floatButton.startAnimation(fadeAnimation);
    }

    @Override
    public void hide() {
        // When the view is attached, it is removed at once with removeViewImmediate and any open
        // dialog is dismissed. When it is already hidden, only the flag is written.
        if (isShowing) {
            windowManager.removeViewImmediate(floatView);
            if (menuDialog != null) {
                menuDialog.dismiss();
            }
        }
        isShowing = false;
    }

    @Override
    public void show() {
        // The same view and params are re-added. The check prevents adding a view that is already
        // attached, which the window manager rejects with an exception.
        if (!isShowing) {
            windowManager.addView(floatView, layoutParams);
        }
        isShowing = true;
    }
}

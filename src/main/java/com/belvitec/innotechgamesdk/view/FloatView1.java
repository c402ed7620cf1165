/*
 * Shows a floating button added straight to a WindowManager. It moves by rewriting the x and y of
 * its LayoutParams from raw touch deltas rather than through a parent layout. Only the constructor
 * that takes the manager and params runs init, which registers this view with
 * UHFloatActionController for show/hide callbacks, registers a HomeWatcherReceiver for
 * close-system-dialogs broadcasts, inflates the layout and wires the listeners. `shown` tracks
 * whether the view is attached, so hide and show pair removeViewImmediate with addView. A tap
 * opens CashDialog and hides the button; a long press toggles a hide strip, moving the window 48dp
 * when the left strip is involved.
 */
package com.belvitec.innotechgamesdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.FacebookSdk;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.UHFloatActionController;
import com.belvitec.innotechgamesdk.listeners.UHFloatCallBack;
import com.belvitec.innotechgamesdk.receiver.HomeWatcherReceiver;
import com.belvitec.innotechgamesdk.util.DensityUtils;
import com.belvitec.innotechgamesdk.util.Utils;

public class FloatView1 extends LinearLayout implements UHFloatCallBack {

  /**
   * The down point tells a tap from a drag at ACTION_UP; the last point gives the deltas for each
   * move.
   */
  private int downRawX, downRawY;
  private int lastRawX, lastRawY;
  /**
   * moved becomes true on any ACTION_MOVE, which makes the long press ignored for that gesture.
   */
  private boolean moved, shown;
  /**
   * Returned from the touch listener; true at ACTION_UP consumes the event so no click fires after
   * a drag.
   */
  private boolean dragged = false;
  private Context mContext;

  private HomeWatcherReceiver homeWatcher;

  WindowManager windowManager;
  WindowManager.LayoutParams layoutParams;
  private LinearLayout rootLayout, unlookLeft, unlookRight;
  private ImageView floatButton;

  private AlphaAnimation fadeAnimation;

  public FloatView1(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public FloatView1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public FloatView1(Context context, WindowManager mWindowManager, WindowManager.LayoutParams params) {
    super(context);
    mContext = context;
    windowManager = mWindowManager;
    layoutParams = params;
    init();
  }


  private void init() {
    UHFloatActionController.getInstance().registerFloatCallBack(FloatView1.this);

    homeWatcher = new HomeWatcherReceiver();
    IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    mContext.registerReceiver(homeWatcher, filter);

    // attachToRoot true makes inflate return this view, so rootLayout is this FloatView1 and the
    // window manager calls act on the whole float.
    rootLayout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.uh_float_window_layout, this, true);

    initListeners();
    shown = true;
    startFadeAnimation();
  }

  private void initListeners() {
    floatButton = (ImageView) rootLayout.findViewById(R.id.iv_float_btn);
    unlookLeft = (LinearLayout) rootLayout.findViewById(R.id.ll_unlook_l);
    unlookRight = (LinearLayout) rootLayout.findViewById(R.id.ll_unlook_r);
    floatButton.setOnTouchListener(new OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            moved = false;
            fadeAnimation.cancel();
            floatButton.setAlpha(255);
            dragged = false;
            downRawX = (int) event.getRawX();
            downRawY = (int) event.getRawY();
            lastRawX = (int) event.getRawX();
            lastRawY = (int) event.getRawY();
            break;
          case MotionEvent.ACTION_MOVE:
            moved = true;
            // Deltas come from the previous event, not the down point, so the window follows the
            // finger step by step; last x 100 and now 112 gives x += 12.
            int dRawX = ((int) event.getRawX()) - lastRawX;
            int dRawY = ((int) event.getRawY()) - lastRawY;

            lastRawX = (int) event.getRawX();
            lastRawY = (int) event.getRawY();
            layoutParams.x += dRawX;
            layoutParams.y += dRawY;
            windowManager.updateViewLayout(rootLayout, layoutParams);

            // A visible strip moves to the other side when x crosses half the screen width, 540 on
            // a 1080px screen.
            if (unlookLeft.getVisibility() == View.VISIBLE
                && layoutParams.x < Utils.getScreenWidth(FacebookSdk.getApplicationContext()) / 2) {
              unlookLeft.setVisibility(View.GONE);
              unlookRight.setVisibility(View.VISIBLE);
            } else if (unlookRight.getVisibility() == View.VISIBLE
                && layoutParams.x > Utils.getScreenWidth(FacebookSdk.getApplicationContext()) / 2) {
              unlookLeft.setVisibility(View.VISIBLE);
              unlookRight.setVisibility(View.GONE);
            }
            break;
          case MotionEvent.ACTION_UP:
            int upRawX = (int) event.getRawX();
            int upRawY = (int) event.getRawY();
            int subX = Math.abs(upRawX - downRawX);
            int subY = Math.abs(upRawY - downRawY);
            // A 5px allowance counts small slips as taps. Down at (200,300) and up at (203,304)
            // leaves dragged false, so the click goes through.
            if (subX <= 5 && subY <= 5) {
              dragged = false;
            } else {
              dragged = true;
            }

            // Strips in this class are hidden with GONE, so the fade resumes only when neither
            // strip is showing.
            if (View.GONE == unlookLeft.getVisibility() && View.GONE == unlookRight.getVisibility()) {
              startFadeAnimation();
            }
            break;
          default:
            break;
        }
        return dragged;
      }
    });
    floatButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {// 打开面板
        new CashDialog(mContext).show();
        // Removes the float from the window so it does not sit over the dialog.
        hide();                                                                // 隐藏浮标
      }
    });
    floatButton.setOnLongClickListener(new OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        if (!moved) {
          if (unlookLeft.getVisibility() == View.VISIBLE) {
            // 从右边弹回原样
            layoutParams.x += DensityUtils.dp2px(FacebookSdk.getApplicationContext(), 48);
            windowManager.updateViewLayout(rootLayout, layoutParams);
            unlookLeft.setVisibility(View.GONE);
          } else if (unlookRight.getVisibility() == View.VISIBLE) {
            unlookRight.setVisibility(View.GONE);
          } else {
            // 点击显示隐藏按钮
            if (layoutParams.x > Utils.getScreenWidth(FacebookSdk.getApplicationContext()) / 2) {
              // 隐藏右部分并显示左部分
              layoutParams.x -= DensityUtils.dp2px(FacebookSdk.getApplicationContext(), 48);
              windowManager.updateViewLayout(rootLayout, layoutParams);
              unlookLeft.setVisibility(View.VISIBLE);
              unlookRight.setVisibility(View.GONE);
            } else {
              // 隐藏左部分并显示右部分
              unlookLeft.setVisibility(View.GONE);
              unlookRight.setVisibility(View.VISIBLE);
            }
          }
        }
        return true;
      }
    });

    unlookLeft.setOnClickListener(new HideClickListener());
    unlookRight.setOnClickListener(new HideClickListener());
  }

  public void startFadeAnimation() {
    fadeAnimation = new AlphaAnimation(1, 0.2f);
    fadeAnimation.setDuration(3000);
    fadeAnimation.setFillAfter(true);
    fadeAnimation.setFillBefore(false);
    fadeAnimation.setRepeatMode(Animation.REVERSE);
    fadeAnimation.setRepeatCount(0);
    fadeAnimation.setStartOffset(500);
    floatButton.startAnimation(fadeAnimation);
  }

  @Override public void hide() {
    // The guard keeps removeViewImmediate from running on a view that is not attached; it detaches
    // at once rather than later.
    if (shown) {
      windowManager.removeViewImmediate(rootLayout);
    }
    shown = false;
  }

  @Override public void show() {
    if (!shown) {
      // Adds the view only when detached and restarts the dim fade, since the view comes back at
      // full alpha.
      windowManager.addView(rootLayout, layoutParams);
      startFadeAnimation();
    }
    shown = true;
  }

  class HideClickListener implements OnClickListener {

    /**
     * Unlike FloatView, a strip tap goes through hide(), so show() can add the float back later.
     */
    @Override public void onClick(View v) {
      hide();
    }
  }
}

/*
 * Shows a draggable floating button inside this layout. A ViewDragHelper moves the inflated panel;
 * this view passes it every intercepted and touched event. The panel's last position is kept in
 * `position`, so each onLayout puts it back where the last drag ended. A horizontal drag may carry
 * the panel up to 48dp past either edge, which lets it tuck partly off-screen, while a vertical
 * drag stays inside. Crossing the screen midpoint flips edgeState and moves any visible hide strip
 * to the other side, a long press toggles a strip, a tap opens a CashDialog, and the button dims
 * again after each release.
 */
package com.belvitec.innotechgamesdk.view;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.util.DensityUtils;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.Utils;

public class FloatView extends LinearLayout {

  private ViewDragHelper dragHelper;

  /**
   * Top-left of rootLayout in this view's coordinates, set on the first layout and on each
   * release; onLayout and the long-press handler read it.
   */
  private Point position = new Point();

  /**
   * Makes sure the starting offset is applied only once, so later layout passes reuse the dragged
   * position instead of the XML one.
   */
  private boolean positionInitialized;
  /**
   * Set by the button's touch listener and cleared by onTouchEvent, so this view reports a gesture
   * as handled only when it began on the button.
   */
  private boolean touched;

  private int edgeState = 1;  // 1.left  2.right

  private Context context;
  private LinearLayout container;
  private LinearLayout rootLayout, unlookLeft, unlookRight;
  private ImageView floatButton;

  private AlphaAnimation fadeAnimation;

  public FloatView(Context context) {
    this(context, null);
  }

  public FloatView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FloatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    initView();
  }

  private void initView() {
    // With attachToRoot true the inflater returns the root passed in, so container is this view
    // itself and hiding it hides the whole float.
    container = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.uh_float_window_layout, this, true);
    rootLayout = (LinearLayout) container.findViewById(R.id.ll_root);
    floatButton = (ImageView) container.findViewById(R.id.iv_float_btn);
    unlookLeft = (LinearLayout) container.findViewById(R.id.ll_unlook_l);
    unlookRight = (LinearLayout) container.findViewById(R.id.ll_unlook_r);
    // INVISIBLE rather than GONE keeps the strips' space in the layout, so the panel's measured
    // size stays the same whichever strip shows.
    unlookLeft.setVisibility(INVISIBLE);
    unlookRight.setVisibility(INVISIBLE);
    unlookRight.setOnClickListener(new HideClickListener());
    unlookLeft.setOnClickListener(new HideClickListener());

    startFadeAnimation();

    dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {

      @Override
      public boolean tryCaptureView(View child, int pointerId) {
        // Only capturing the panel stops the fade; the return value still lets any child be
        // captured.
        if (child == rootLayout) {
          fadeAnimation.cancel();
          floatButton.setAlpha(255);
        }
        return true;
      }

      @Override
      public void onViewDragStateChanged(int state) {
        switch (state) {
          case ViewDragHelper.STATE_DRAGGING:
            L.e("正在滑动");
            break;
          case ViewDragHelper.STATE_IDLE:
            L.e("滑动结束");
            break;
          case ViewDragHelper.STATE_SETTLING:
            L.e("直接定位到一个位置去了(没有交互动作，即没有被拖拽)");
            break;
        }
      }

      @Override
      public int clampViewPositionHorizontal(View child, int left, int dx) {
        final int leftBound = getPaddingLeft();
        // The right bound mirrors the left one by subtracting the left padding a second time.
        final int rightBound = getWidth() - child.getWidth() - leftBound;
        int newLeft = Math.min(Math.max(left, leftBound), rightBound);
        L.e("clampViewPositionHorizontal", "" + newLeft);

        int hideWidth = DensityUtils.dp2px(context, 48);
        // The returned range widens both bounds by 48dp. For example, with a 1080px view, a 200px
        // child, no padding and density 3 (144px), left may run from -144 to 1024.
        return Math.min(Math.max(left, leftBound - hideWidth), rightBound + hideWidth);
      }

      @Override
      public int clampViewPositionVertical(View child, int top, int dy) {
        final int topBound = getPaddingTop();
        final int bottomBound = getHeight() - child.getHeight() - topBound;
        final int newTop = Math.min(Math.max(top, topBound), bottomBound);
        return newTop;
      }

      @Override
      public int getViewHorizontalDragRange(View child) {
        // A positive range lets the helper take over drags that start on clickable children such
        // as the button once the touch slop is passed.
        return getMeasuredWidth() - child.getMeasuredWidth();
      }

      @Override
      public int getViewVerticalDragRange(View child) {
        return getMeasuredHeight() - child.getMeasuredHeight();
      }

      @Override
      public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        // Flips to right at half screen minus 48dp but back to left only below half minus 96dp. On
        // a 1080px screen at density 3 that is 396px and 252px, so small moves near the middle
        // don't flip back and forth.
        if (edgeState == 1 && left >= Utils.getScreenWidth(context) / 2 - DensityUtils.dp2px(context, 48)) {
          L.e("onViewPositionChanged", "移动到右边了");
          edgeState = 2;

          // A strip that was showing swaps to the opposite side; if none was showing, both stay
          // hidden.
          if (unlookRight.getVisibility() == View.VISIBLE) {
            L.e("onViewPositionChanged", "右侧显示中");
            unlookLeft.setVisibility(VISIBLE);
            unlookRight.setVisibility(INVISIBLE);
          } else {
            L.e("onViewPositionChanged", "非右侧显示中");
            unlookLeft.setVisibility(INVISIBLE);
            unlookRight.setVisibility(INVISIBLE);
          }

        } else if (edgeState == 2 && left < Utils.getScreenWidth(context) / 2 - DensityUtils.dp2px(context, 96)) {
          L.e("onViewPositionChanged", "移动到左边了");
          edgeState = 1;

          if (unlookLeft.getVisibility() == View.VISIBLE) {
            L.e("onViewPositionChanged", "左侧显示中");
            unlookLeft.setVisibility(INVISIBLE);
            unlookRight.setVisibility(VISIBLE);
          } else {
            L.e("onViewPositionChanged", "非左侧显示中");
            unlookLeft.setVisibility(INVISIBLE);
            unlookRight.setVisibility(INVISIBLE);
          }
        }
      }

      @Override
      public void onViewReleased(View releasedChild, float xvel, float yvel) {
        startFadeAnimation();
        // Saving the released spot keeps the next layout pass from snapping the panel back.
        position.x = releasedChild.getLeft();
        position.y = releasedChild.getTop();
      }
    });


    floatButton.setOnTouchListener(new OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        L.e("FloatView", "floatView Touch:" + event.getAction());
        touched = true;
        // Returning false lets the button's own click and long-click handling still run.
        return false;
      }
    });

    floatButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        L.e("FloatView", "onClick");
        new CashDialog(context).show();
      }
    });

    floatButton.setOnLongClickListener(new OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        L.e("FloatView", "onLongClick");

        // Uses the position saved at the last release, not the live one; an x between the two
        // thresholds matches neither branch and changes nothing.
        if (position.x >= (Utils.getScreenWidth(context) / 2 - DensityUtils.dp2px(context, 48))) {
          if (unlookLeft.getVisibility() == View.VISIBLE) {
            unlookLeft.setVisibility(INVISIBLE);
            unlookRight.setVisibility(INVISIBLE);
          } else {
            unlookLeft.setVisibility(VISIBLE);
            unlookRight.setVisibility(INVISIBLE);
          }
        } else if (position.x < (Utils.getScreenWidth(context) / 2 - DensityUtils.dp2px(context, 96))) {
          if (unlookRight.getVisibility() == View.VISIBLE) {
            unlookLeft.setVisibility(INVISIBLE);
            unlookRight.setVisibility(INVISIBLE);
          } else {
            unlookLeft.setVisibility(INVISIBLE);
            unlookRight.setVisibility(VISIBLE);
          }
        }

        return true;
      }
    });

  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return dragHelper.shouldInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The helper must see every event to track the drag, even when the return value below declines
    // the gesture.
    dragHelper.processTouchEvent(event);

    boolean shouldHandle = touched;
    // Cleared so the next gesture starts unhandled unless it again begins on the button.
    touched = false;
    return shouldHandle;
  }

  @Override
  public void computeScroll() {
    // Only true while the helper is settling; invalidate asks for another frame, which calls
    // computeScroll again.
    if (dragHelper.continueSettling(true)) {
      invalidate();
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (!positionInitialized) {
      // On the first pass the panel starts 48dp left of where the XML placed it.
      position.x = rootLayout.getLeft() - DensityUtils.dp2px(context, 48);
      position.y = rootLayout.getTop();
      positionInitialized = true;
    }
    // Every layout pass places rootLayout at the saved position, overriding where LinearLayout
    // just put it.
    rootLayout.layout(position.x, position.y, position.x + rootLayout.getMeasuredWidth(), position.y + rootLayout.getMeasuredHeight());
  }


  public void startFadeAnimation() {
    // Fades from full to 20% alpha over 3s after a 500ms delay. Fill-after keeps the dimmed state,
    // and with a repeat count of 0 the REVERSE mode has no effect.
    fadeAnimation = new AlphaAnimation(1, 0.2f);
    fadeAnimation.setDuration(3000);
    fadeAnimation.setFillAfter(true);
    fadeAnimation.setFillBefore(false);
    fadeAnimation.setRepeatMode(Animation.REVERSE);
    fadeAnimation.setRepeatCount(0);
    fadeAnimation.setStartOffset(500);
    floatButton.startAnimation(fadeAnimation);
  }



  /**
   * Used by both strips; it hides container, which is this whole view.
   */
  class HideClickListener implements OnClickListener {

    @Override public void onClick(View v) {
      container.setVisibility(View.GONE);
    }
  }
}

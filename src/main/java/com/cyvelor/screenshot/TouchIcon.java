/*
 * Shows a small overlay icon in its own TYPE_APPLICATION_OVERLAY window that the user can drag or
 * tap. Touches set a drag flag once movement leaves a density-scaled slop. Dragging moves the
 * window and saves its final position in ScreenshotPrefs, which the constructor reads back next
 * time. A tap fades the icon out and requests a capture from ScreenshotService. The owner calls
 * addToWindow and removeFromWindow, hideIcon and showIcon, and finally release, after which the
 * object must not be used.
 */
package com.cyvelor.screenshot;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

public class TouchIcon implements View.OnTouchListener, View.OnClickListener {
    /**
     * In dp and scaled by screen density; at density 3 the slop is 15 px.
     */
    private static final float TOUCH_SLOP = 5.0f;
    View iconView;
    RelativeLayout rootLayout;
    /**
     * rawX and rawY are the latest touch in screen coordinates, and offsetX and offsetY are the
     * touch point inside the icon, so the window's top-left is raw minus offset.
     */
    private float rawX, rawY;
    private float offsetX, offsetY;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Context context;
    private float density;
    private int statusBarHeight = 0;
    ScreenshotService service;

    /**
     * attached makes repeated add or remove calls no-ops; dragging stays false until a move leaves
     * the slop and is reset on each down.
     */
    boolean attached = false, dragging = false;
    private float downRawX, downRawY;
    Handler handler = new Handler();

    public TouchIcon(Context context, ScreenshotService service) {
        this.context = context;
        this.service = service;
        initView();
    }

    private void initView() {
        windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (RelativeLayout) inflater.inflate(
                R.layout.touch_icon, null);
        iconView = rootLayout.findViewById(R.id.normal_icon);
        iconView.setOnClickListener(this);
        iconView.setOnTouchListener(this);

        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key input with the window underneath, and NOT_TOUCH_MODAL passes
        // touches outside the icon to other windows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = ScreenshotPrefs.getIconX(context);
        layoutParams.y = ScreenshotPrefs.getIconY(context);

        // A stored position below zero is moved back to the edge.
        if (layoutParams.x < 0)
            layoutParams.x = 0;
        if (layoutParams.y < 0)
            layoutParams.y = 0;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        density = context.getResources().getDisplayMetrics().density;

    }

    private boolean isWithinSlop(float cur, float orig) {
        final float scaledSlop = TOUCH_SLOP * density;
        // Strict comparison: a move of exactly the slop already counts as leaving it.
        return Math.abs(cur - orig) < scaledSlop;
    }

    private void updatePosition(boolean savePosition) {
        if (layoutParams == null)
            return;
        // For example, raw (500, 300) with offset (40, 80) puts the window at (460, 220).
        layoutParams.x = (int) (rawX - offsetX);
        layoutParams.y = (int) (rawY - offsetY);
        if (savePosition) {
            ScreenshotPrefs.setIconX(context, layoutParams.x);
            ScreenshotPrefs.setIconY(context, layoutParams.y);
        }
        // The position is computed on every call, but the window is moved only during a real drag
        // while attached.
        if (dragging && attached)
            windowManager.updateViewLayout(rootLayout, layoutParams);
    }

    public void removeFromWindow() {
        if(attached) {
            windowManager.removeView(rootLayout);
            attached = false;
        }
    }
    public void hideIcon() {
        rootLayout.setVisibility(View.INVISIBLE);
        iconView.setAlpha(0f);
    }
    public void showIcon() {
        rootLayout.setVisibility(View.VISIBLE);
        // Clears the fill-after fade from a tap, which would otherwise keep the icon at alpha 0
        // even after it is made visible.
        iconView.clearAnimation();
        iconView.setAlpha(1f);
    }

    public void release() {
        // Removal must come first, because it needs windowManager and rootLayout before they are
        // set to null.
        removeFromWindow();
        context = null;
        windowManager = null;
        layoutParams = null;
        rootLayout = null;
        iconView = null;
        service = null;
    }

    public void addToWindow() {
        if(!attached) {
            windowManager.addView(rootLayout, layoutParams);
            iconView.setVisibility(View.VISIBLE);
            attached = true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                Rect frame = new Rect();
                // frame.top is taken as the status bar height and added to offsetY, so y is
                // measured below the bar; for example, rawY 300, a touch at y 20 and a bar of 60
                // give y 220. When frame.top is 0, nothing is added.
                v.getWindowVisibleDisplayFrame(frame);
                offsetX = event.getX();
                offsetY = event.getY();
                final int sh = frame.top;
                if(sh > 0) {
                    statusBarHeight = sh;
                    offsetY += statusBarHeight;
                }
                downRawX = rawX;
                downRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once either axis leaves the slop around the down point, and it
                // stays on until the next down.
                if (!dragging && (!isWithinSlop(rawX, downRawX) || !isWithinSlop(rawY, downRawY))) {
                    dragging = true;
                }
                updatePosition(false);
                break;
            case MotionEvent.ACTION_UP:
                // Only a drag saves the position; a tap leaves the stored one unchanged.
                if (dragging)
                    updatePosition(true);
                else {
                    // A tap runs a 10 ms fade to alpha 0 that fillAfter holds. At its end a
                    // capture is requested and then the root is made invisible; showIcon undoes
                    // both.
                    Animation hideAnim = new AlphaAnimation(1.0f, 0.0f);
                    hideAnim.setInterpolator(new LinearInterpolator());
                    hideAnim.setDuration(10);
                    hideAnim.setFillAfter(true);
                    hideAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ScreenshotService.requestCapture(context);
                            rootLayout.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    iconView.startAnimation(hideAnim);
                }
                break;
        }
        // Every event is consumed, so the view's own click handling never runs and onClick stays
        // unused; taps are handled on ACTION_UP above.
        return true;
    }

    @Override
    public void onClick(View v) {

    }
}

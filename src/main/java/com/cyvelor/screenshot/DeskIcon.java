/*
 * Manages a small floating icon drawn over other apps in an overlay window. onTouch tracks touches
 * on the icon: a drag moves the window and saves its position through ScreenshotSettings on
 * release, while a tap that stays within a few dp of its start fades the icon and then asks
 * ScreenshotService to capture. show and close add and remove the window, guarded by mSwitchedOn,
 * and hideIcon and recoverHiddenIcon toggle visibility while the window stays attached. release
 * closes the window and nulls the context, window and view fields, so it must be the last call
 * made on an instance.
 */
package com.cyvelor.screenshot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

public class DeskIcon implements View.OnTouchListener, View.OnClickListener {
    private float mX;
    private float mY;
    private float mStartX;
    private float mStartY;
    private float mLastX;
    private float mLastY;
    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private float mDensity;
    ScreenshotService mService;
    RelativeLayout mLayout;
    View mNormalIcon;
    /**
     * True while mLayout is attached to the window manager. show, close and updateViewPosition all
     * check it.
     */
    boolean mSwitchedOn = false;
    private int mStatusBarHeight = 0;
    /**
     * Becomes true once a gesture leaves the slop radius and stays true until the next
     * ACTION_DOWN, so a drag that returns near its start still counts as a move.
     */
    boolean mMoved = false;
    Handler mHandler = new Handler();

    /**
     * Slop radius in dp. isMoveInRange multiplies it by mDensity, giving for example 15 px at
     * density 3.
     */
    private static final float M_MARGIN_RANGE = 5;

    public DeskIcon(Context context, ScreenshotService service) {
        mContext = context;
        mService = service;
        initialize();
    }

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    private void initialize() {
        mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayout = (RelativeLayout) layoutInflater.inflate(R.layout.touch_icon, null);
        mNormalIcon = mLayout.findViewById(R.id.normal_icon);
        mNormalIcon.setOnClickListener(this);
        mNormalIcon.setOnTouchListener(this);
        // API 26 and later use TYPE_APPLICATION_OVERLAY for app overlay windows; earlier releases
        // use the system alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable leaves keyboard focus with the app underneath, and not touch modal lets
        // touches outside the icon pass through to other windows.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        mLayoutParams.x = ScreenshotSettings.iconX(mContext);
        mLayoutParams.y = ScreenshotSettings.iconY(mContext);
        // A stored negative position is clamped to 0, so the window never starts above or left of
        // the origin.
        if (mLayoutParams.x < 0)
            mLayoutParams.x = 0;
        if (mLayoutParams.y < 0)
            mLayoutParams.y = 0;
        mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        mDensity = mContext.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent) {
        mX = motionEvent.getRawX();
        mY = motionEvent.getRawY();

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mMoved = false;
                Rect rect = new Rect();
                view.getWindowVisibleDisplayFrame(rect);
                // mStartX and mStartY hold the touch offset inside the icon. Adding the status bar
                // height to the Y offset shifts the window up by that much in updateViewPosition.
                // For example, rawY 500, offset 20 and a 63 px bar give y = 500 - 83 = 417.
                mStartX = motionEvent.getX();
                mStartY = motionEvent.getY();

                if (rect.top > 0) {
                    mStatusBarHeight = rect.top;
                    mStartY += mStatusBarHeight;
                }

                mLastX = mX;
                mLastY = mY;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (!mMoved) {
                    // Distance is measured from the ACTION_DOWN point, because mLastX and mLastY
                    // are set only there.
                    if (!isMoveInRange(mX, mLastX) || !isMoveInRange(mY, mLastY))
                        mMoved = true;
                }
                // This runs on every move, but the window follows only once mMoved is true.
                updateViewPosition(false);
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    // A tap fades the icon to transparent over 10 ms, and fillAfter keeps it
                    // transparent after the animation ends. Only then is a capture requested and
                    // the layout made invisible; recoverHiddenIcon undoes both.
                    AlphaAnimation alpha = new AlphaAnimation(1, 0);
                    alpha.setInterpolator(new LinearInterpolator());
                    alpha.setDuration(10);
                    alpha.setFillAfter(true);
                    alpha.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            ScreenshotService.requestCapture(mContext);
                            mLayout.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                    });
                    mNormalIcon.startAnimation(alpha);
                } else {
                    // A drag ends by positioning the window one last time and saving its
                    // coordinates.
                    updateViewPosition(true);
                }
                break;
            default:
                break;
        }
        // Every event is consumed here, so the whole gesture is handled by this listener.
        return true;
    }

    private boolean isMoveInRange(float a, float b) {
        return Math.abs(a - b) < (mDensity * M_MARGIN_RANGE);
    }

    private void updateViewPosition(boolean saveSettings) {
        // The window position is the finger's raw screen position minus the start offset recorded
        // at ACTION_DOWN.
        mLayoutParams.x = (int) (mX - mStartX);
        mLayoutParams.y = (int) (mY - mStartY);
        if (saveSettings) {
            ScreenshotSettings.setIconX(mContext, mLayoutParams.x);
            ScreenshotSettings.setIconY(mContext, mLayoutParams.y);
        }
        // The window is relaid out only after a real drag while it is attached. When saveSettings
        // is true, the position is saved even if the window is detached.
        if (mMoved && mSwitchedOn)
            mWindowManager.updateViewLayout(mLayout, mLayoutParams);
    }

    public void show() {
        // The flag keeps the same view from being added twice, and close mirrors it so the view is
        // removed only while attached.
        if (!mSwitchedOn) {
            mWindowManager.addView(mLayout, mLayoutParams);
            mNormalIcon.setVisibility(View.VISIBLE);
            mSwitchedOn = true;
        }
    }

    public void close() {
        if (mSwitchedOn) {
            mWindowManager.removeView(mLayout);
            mSwitchedOn = false;
        }
    }

    public void release(){
        close();
        mContext = null;
        mWindowManager = null;
        mLayoutParams = null;
        mLayout = null;
        mNormalIcon = null;
        mService = null;
    }

    public void recoverHiddenIcon() {
        mLayout.setVisibility(View.VISIBLE);
        // clearAnimation drops the fill-after fade left by a tap, and alpha 1 undoes hideIcon, so
        // the icon is fully visible whichever way it was hidden.
        mNormalIcon.clearAnimation();
        mNormalIcon.setAlpha(1);
    }

    public void hideIcon() {
        mLayout.setVisibility(View.INVISIBLE);
        mNormalIcon.setAlpha(0);
    }

    @Override
    public void onClick(View v) {

    }
}

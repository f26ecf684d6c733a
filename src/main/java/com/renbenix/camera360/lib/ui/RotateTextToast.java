package com.renbenix.camera360.lib.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import mineRio.Android.Camera360.R;

/**
 * A toast drawn inside the activity's own window, so that it can be turned with the device
 * orientation while the activity stays fixed. It sits centred over the content and takes no
 * touches; it removes itself when its time is up.
 */
public class RotateTextToast {

    private static final int DEFAULT_DURATION = 2000;

    private final ViewGroup mLayoutRoot;
    private final View mToast;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRoot.removeView(mToast);
        }
    };

    public RotateTextToast(Activity activity, int textResourceId, int orientation) {
        this(activity, activity.getString(textResourceId), orientation);
    }

    public RotateTextToast(Activity activity, CharSequence text, int orientation) {
        mLayoutRoot = (ViewGroup) activity.getWindow().getDecorView();
        mToast = LayoutInflater.from(activity).inflate(R.layout.rotate_text_toast, mLayoutRoot, false);
        ((TextView) mToast.findViewById(R.id.rotate_toast_message)).setText(text);
        ((RotateLayout) mToast).setOrientation(orientation, false);
    }

    /**
     * Takes the toast off the screen at once.
     */
    public void destory() {
        mHandler.removeCallbacks(mRunnable);
        mLayoutRoot.removeView(mToast);
    }

    public void show() {
        show(DEFAULT_DURATION);
    }

    /**
     * Shows the toast for duration milliseconds; showing it again restarts the time.
     */
    public void show(int duration) {
        mHandler.removeCallbacks(mRunnable);
        if (mToast.getParent() == null) {
            mLayoutRoot.addView(mToast, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mHandler.postDelayed(mRunnable, duration);
    }
}

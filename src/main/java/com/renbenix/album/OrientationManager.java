package com.renbenix.album;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.renbenix.album.common.OrientationSource;

/**
 * Follows how the device is held (in steps of 90 degrees) while resumed, and can lock the screen
 * to its current orientation. While locked, getCompensation tells the GL root how far to turn its
 * drawing so it stays upright.
 */
public class OrientationManager implements OrientationSource {
    private final Activity mActivity;
    private final MyOrientationEventListener mOrientationListener;
    private int mOrientation = 0;
    private boolean mOrientationLocked = false;

    public OrientationManager(Activity activity) {
        mActivity = activity;
        mOrientationListener = new MyOrientationEventListener(activity);
    }

    public void resume() {
        mOrientationListener.enable();
    }

    public void pause() {
        mOrientationListener.disable();
    }

    public void lockOrientation() {
        if (mOrientationLocked) return;
        mOrientationLocked = true;
        int rotation = getDisplayRotation();
        boolean portrait = mActivity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        // Rotation 180 or more is the reverse one; portrait at 90 or 270 (a device whose natural
        // orientation is landscape) runs the other way.
        boolean natural = (rotation < 180) != (portrait && rotation % 180 != 0);
        mActivity.setRequestedOrientation(portrait
                ? (natural ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
                : (natural ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE));
    }

    public void unlockOrientation() {
        if (!mOrientationLocked) return;
        mOrientationLocked = false;
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public boolean isOrientationLocked() {
        return mOrientationLocked;
    }

    @Override
    public int getDisplayRotation() {
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    @Override
    public int getCompensation() {
        if (!mOrientationLocked) return 0;
        return (mOrientation + getDisplayRotation()) % 360;
    }

    /**
     * Rounds a sensor angle to the nearest quarter turn.
     */
    static int roundOrientation(int orientation) {
        return ((orientation + 45) / 90 * 90) % 360;
    }

    private class MyOrientationEventListener extends OrientationEventListener {
        MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) return;
            mOrientation = roundOrientation(orientation);
        }
    }
}

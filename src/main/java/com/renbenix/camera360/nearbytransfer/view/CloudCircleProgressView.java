/*
 * Wraps a CircleProgressBarView with a cloud image that fades and slides from right to left over
 * and over while a transfer runs. startCloud shows the cloud and starts a runnable that replays
 * the animation every 1200 ms until mStop is set. stopCloud, detaching from the window, or a
 * progress of 100 or more stops the loop. Progress values are passed on to the inner ring.
 */
package com.renbenix.camera360.nearbytransfer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mineRio.Android.Camera360.R;

public class CloudCircleProgressView extends FrameLayout {

    private ImageView mCloudIV;
    private CircleProgressBarView mProgressView;
    private AnimationSet mAnimSet;

    public CloudCircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
        init(context);
    }

    public CloudCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        init(context);
    }

    public CloudCircleProgressView(Context context) {
        super(context);
        inflateLayout(context);
        init(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout to this FrameLayout, so the cloud image and ring become its
        // children.
        View view = inflater.inflate(R.layout.nbtf_view_circle_progress, this, true);
        mCloudIV = (ImageView)view.findViewById(R.id.iv_nbtf_progress_cloud);
        mProgressView = (CircleProgressBarView)view.findViewById(R.id.cpb_nbtf_progress);
    }

    private void init(Context context) {
        // The set shares one interpolator across both parts. Each cycle moves the cloud from +50
        // px to -50 px while it fades from opaque to clear in 1000 ms. setFillAfter keeps the
        // faded end frame until the next restart.
        mAnimSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        TranslateAnimation translateAnimation = new TranslateAnimation(50, -50, 0, 0);
        mAnimSet.addAnimation(alphaAnimation);
        mAnimSet.addAnimation(translateAnimation);
        mAnimSet.setDuration(1000);
        mAnimSet.setFillAfter(true);
    }

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (!mStop) {
                // Clearing first lets the same AnimationSet restart from the beginning on each
                // cycle.
                mCloudIV.clearAnimation();
                mCloudIV.startAnimation(mAnimSet);
                // Removing any pending copy before re-posting keeps only one chain alive, even if
                // startCloud posted it again while a cycle was scheduled. The 1200 ms delay leaves
                // a 200 ms pause after each 1000 ms animation.
                removeCallbacks(this);
                postDelayed(this, 1200);
            }
        }
    };
    
    private boolean mStop = false;
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only sets the flag, so the chain ends the next time the runnable runs rather than being
        // removed at once.
        mStop = true;
    }

    public void setProgress(int progress) {
        mProgressView.setProgress(progress);
        // Reaching 100 hides the cloud, leaving only the ring.
        if (progress >= 100) {
            stopCloud();
        }
    }

    public void startCloud() {
        mStop = false;
        post(mRunnable);
        mCloudIV.setVisibility(View.VISIBLE);
    }

    public void stopCloud() {
        mStop = true;
        removeCallbacks(mRunnable);
        mCloudIV.setVisibility(View.GONE);
    }
}

/*
 * Shows a guide page of five images stacked down the screen and centred horizontally, which fade
 * in one after another; the fourth and fifth images dim while pressed. The constructor decodes
 * each image resource once to read its size, scales that size, and stores absolute corner
 * coordinates. onLayout applies those coordinates unchanged. startAnimation hides every image,
 * fades in the first and starts a handler chain that fades in the rest. releaseImageResource
 * removes queued messages and drops the views, so it has to be the last call.
 */
package com.renbenix.camera360.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

public class GuideViewFifth extends ViewGroup {

    private static final String TAG = "guide";

    /**
     * Length of each fade in milliseconds; it is longer than the 200 ms gap between steps, so
     * consecutive fades overlap.
     */
    private long mDuration = 300;

    private ImageView mImageView1;
    private ImageView mImageView2;
    private ImageView mImageView3;

    private ImageView mImageView4;
    private ImageView mImageView5;

    /**
     * Each image has a top-left corner (X1, Y1) and a bottom-right corner (X2, Y2) in pixels
     * relative to this view; initData fills them once and onLayout reads them.
     */
    private int mImage1X1;
    private int mImage1Y1;

    private int mImage1X2;
    private int mImage1Y2;

    private int mImage2X1;
    private int mImage2Y1;

    private int mImage2X2;
    private int mImage2Y2;

    private int mImage3X1;
    private int mImage3Y1;

    private int mImage3X2;
    private int mImage3Y2;

    private int mImage4X1;
    private int mImage4Y1;

    private int mImage4X2;
    private int mImage4Y2;

    private int mImage5X1;
    private int mImage5Y1;

    private int mImage5X2;
    private int mImage5Y2;

    /**
     * Screen size truncated to whole pixels; every position is derived from it, so positions match
     * the screen only when this view spans it from its origin.
     */
    private int mScreenWidth;

    private int mScreenHeight;

    private Handler mHandler;

    private boolean mIsWidthScreen = false;

    /**
     * The handler created below binds to the current thread's Looper, so construction must happen
     * on a thread that has one.
     */
    public GuideViewFifth(Context context, float screenWidth, float screenHeight) {
        super(context);

        final Context localContext = context;

        // Fades the images in one after another, 200 ms apart
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Each step fades one image (step 3 fades two) and queues the next step 200 ms
                // later. With startAnimation at 0 ms, image 2 starts at 200 ms, image 3 at 400 ms,
                // and images 4 and 5 at 600 ms. The null checks end the chain once
                // releaseImageResource has cleared the views.
                switch (msg.what) {
                case 1:
                    if (mImageView2 != null) {
                        doAlphaAnimation(mImageView2);
                        Message message2 = new Message();
                        message2.what = 2;
                        mHandler.sendMessageDelayed(message2, 200);
                    }
                    break;

                case 2:
                    if (mImageView3 != null) {
                        doAlphaAnimation(mImageView3);
                        Message message3 = new Message();
                        message3.what = 3;
                        mHandler.sendMessageDelayed(message3, 200);
                    }
                    break;

                case 3:
                    if (mImageView4 != null && mImageView5 != null) {
                        doAlphaAnimation(mImageView4);
                        doAlphaAnimation(mImageView5);
                    }
                    break;

                default:
                    break;
                }
            }
        };

        mScreenWidth = (int) screenWidth;
        mScreenHeight = (int) screenHeight;
        // Height/width below 1.6 counts as a wide screen
        float ratio = screenHeight / screenWidth;
        // For example, 480x800 gives 1.67 and stays tall, while 600x800 gives 1.33 and counts as
        // wide.
        if (ratio < 1.6) {
            mIsWidthScreen = true;
        }

        initView(localContext);
        initData(localContext);
    }

    /**
     * The view is made visible first, because an invisible view is not drawn while its alpha
     * animates from 0 to 1.
     */
    private void doAlphaAnimation(View view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(mDuration).start();
    }

    private void initData(Context context) {
        // Every bitmap size is scaled by half of an integer resource, so a value of 2 keeps native
        // bitmap pixels and 3 enlarges by 1.5.
        float ratio = context.getResources().getInteger(R.integer.guide_1) / 2.0f;

        // These bitmaps are decoded only to read their dimensions and are recycled at the end; the
        // views load their own images through setImageResource.
        Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_guide_5_1);
        Bitmap bitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_guide_5_2);
        Bitmap bitmap3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.guide_5_txt3);
        Bitmap bitmap4 = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_guide_5_4);
        Bitmap bitmap5 = BitmapFactory.decodeResource(context.getResources(), R.drawable.guide_5_p1);

        // Each image is centred horizontally: with width 720, bitmap width 300 and scale 1, X1 =
        // 210 and X2 = 510.
        mImage1X1 = (int) ((mScreenWidth - ratio * bitmap1.getWidth()) / 2);
        // The column starts at the screen height divided by another integer resource, using
        // integer division.
        mImage1Y1 = mScreenHeight
                / context.getResources().getInteger(R.integer.guide_5);

        mImage1X2 = (int) (mImage1X1 + ratio * bitmap1.getWidth());
        mImage1Y2 = (int) (mImage1Y1 + ratio * bitmap1.getHeight());

        mImage2X1 = (int) ((mScreenWidth - ratio * bitmap2.getWidth()) / 2);
        // The gap under the first image is a quarter of the scaled height of the third decoded
        // bitmap.
        mImage2Y1 = (int) (mImage1Y2 + ratio
                * bitmap3.getHeight() / 4.0f);

        mImage2X2 = (int) (mImage2X1 + ratio * bitmap2.getWidth());
        mImage2Y2 = (int) (mImage2Y1 + ratio * bitmap2.getHeight());

        mImage3X1 = (int) ((mScreenWidth - ratio
                * bitmap3.getWidth()) / 2);
        mImage3Y1 = (int) (mImage2Y2 + ratio
                * bitmap3.getHeight() / 2.0f);

        mImage3X2 = (int) (mImage3X1 + ratio * bitmap3.getWidth());
        mImage3Y2 = (int) (mImage3Y1 + ratio * bitmap3.getHeight());

        mImage4X1 = (int) ((mScreenWidth - ratio
                * bitmap4.getWidth()) / 2);
        // Below the third image, wide screens leave a gap of one scaled fourth-bitmap height and
        // tall screens one and a half.
        if (mIsWidthScreen) {
            mImage4Y1 = (int) (mImage3Y2 + ratio
                    * bitmap4.getHeight());
        } else {
            mImage4Y1 = (int) (mImage3Y2 + ratio
                    * bitmap4.getHeight() * 3.0f / 2);
        }

        mImage4X2 = (int) (mImage4X1 + ratio * bitmap4.getWidth());
        mImage4Y2 = (int) (mImage4Y1 + ratio * bitmap4.getHeight());

        mImage5X1 = (int) ((mScreenWidth - ratio
                * bitmap5.getWidth()) / 2);
        mImage5X2 = (int) (mImage5X1 + ratio * bitmap5.getWidth());

        // This centres the fifth image vertically inside the fourth: heights 100 and 40 at scale 1
        // put it 30 px below the fourth image's top and 30 px above its bottom.
        mImage5Y1 = (int) (mImage4Y1 + ratio
                * (bitmap4.getHeight() - bitmap5.getHeight()) / 2.0f);
        mImage5Y2 = (int) (mImage5Y1 + ratio * bitmap5.getHeight());

        bitmap1.recycle();
        bitmap2.recycle();
        bitmap3.recycle();
        bitmap4.recycle();
        bitmap5.recycle();

    }

    /**
     * All views start invisible, so nothing shows until startAnimation fades them in. Later
     * children draw on top, so the fifth image draws over the fourth, which it overlaps.
     */
    private void initView(Context context) {

        mImageView1 = new ImageView(context);
        mImageView2 = new ImageView(context);
        mImageView3 = new ImageView(context);
        mImageView4 = new ImageView(context);
        mImageView5 = new ImageView(context);

        mImageView1.setImageResource(R.drawable.image_guide_5_1);
        mImageView2.setImageResource(R.drawable.image_guide_5_2);
        mImageView3.setImageResource(R.drawable.image_guide_5_3);
        mImageView4.setImageResource(R.drawable.image_guide_5_4);
        mImageView5.setImageResource(R.drawable.guide_5_p1);

        mImageView1.setVisibility(View.INVISIBLE);
        mImageView2.setVisibility(View.INVISIBLE);
        mImageView3.setVisibility(View.INVISIBLE);
        mImageView4.setVisibility(View.INVISIBLE);
        mImageView5.setVisibility(View.INVISIBLE);

        addView(mImageView1);
        addView(mImageView2);
        addView(mImageView3);
        addView(mImageView4);
        addView(mImageView5);

    }

    /**
     * These four getters return the fourth image's bounds as computed during construction.
     */
    public float getStartX1() {
        return mImage4X1;
    }
    
    public float getStartX2() {
        return mImage4X2;
    }
    
    public float getStartY1() {
        return mImage4Y1;
    }
    
    public float getStartY2() {
        return mImage4Y2;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Children are placed at the stored coordinates and the bounds passed in are ignored.
        mImageView1.layout(mImage1X1, mImage1Y1, mImage1X2, mImage1Y2);
        mImageView2.layout(mImage2X1, mImage2Y1, mImage2X2, mImage2Y2);
        mImageView3.layout(mImage3X1, mImage3Y1, mImage3X2, mImage3Y2);
        mImageView4.layout(mImage4X1, mImage4Y1, mImage4X2, mImage4Y2);
        mImageView5.layout(mImage5X1, mImage5Y1, mImage5X2, mImage5Y2);

    }

    /**
     * Afterwards the handler and image fields are null, so startAnimation, startBtnDown,
     * startBtnUp and a further layout pass must not follow.
     */
    public void releaseImageResource() {

        for (int i = 1; i < 3; i++) {
            mHandler.removeMessages(i);
        }
        mHandler = null;

        mImageView1.setImageBitmap(null);
        mImageView1 = null;

        mImageView2.setImageBitmap(null);
        mImageView2 = null;

        mImageView3.setImageBitmap(null);
        mImageView3 = null;

        mImageView4.setImageBitmap(null);
        mImageView4 = null;

        mImageView5.setImageBitmap(null);
        mImageView5 = null;

        removeAllViews();

    }

    /**
     * Hiding everything first lets a repeated call replay the sequence from an empty screen.
     */
    public void startAnimation() {

        mImageView1.setVisibility(View.INVISIBLE);
        mImageView2.setVisibility(View.INVISIBLE);
        mImageView3.setVisibility(View.INVISIBLE);
        mImageView4.setVisibility(View.INVISIBLE);
        mImageView5.setVisibility(View.INVISIBLE);

        doAlphaAnimation(mImageView1);

        Message message2 = new Message();
        message2.what = 1;
        mHandler.sendMessageDelayed(message2, 200);
    }

    public void startBtnDown() {

        // ImageView.setAlpha(int) takes 0 to 255, so 100 is about 39% opacity; startBtnUp restores
        // 255, which is fully opaque.
        mImageView4.setAlpha(100);
        mImageView5.setAlpha(100);

        this.invalidate();

        GLogger.i(TAG, "startBtnDown");
    }

    public void startBtnUp() {

        mImageView4.setAlpha(255);
        mImageView5.setAlpha(255);

        this.invalidate();

        GLogger.i(TAG, "startBtnUp");
    }

}

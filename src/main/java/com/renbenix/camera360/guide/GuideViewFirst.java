/*
 * Lays out the first guide page: a centred image above a second centred image in the lower part of
 * the screen, with a row of three progress markers below them. Only the left marker uses the "on"
 * image. initData decodes each bitmap once to read its size, scales it by half of an integer
 * resource and stores absolute corner coordinates. onLayout applies those coordinates unchanged.
 * releaseImageResource clears and detaches every view and must be the last call.
 */
package com.renbenix.camera360.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import mineRio.Android.Camera360.R;

public class GuideViewFirst extends ViewGroup {

    private ImageView mImageView1;

    private ImageView mImageView3;

    private ImageView mImageView10;
    private ImageView mImageView11;
    private ImageView mImageView12;

    private int mImage1X1;
    private int mImage1Y1;

    private int mImage1X2;
    private int mImage1Y2;

    private int mImage3X1;
    private int mImage3Y1;

    private int mImage3X2;
    private int mImage3Y2;

    private int mImage0X1;
    private int mImage0Y1;

    private int mImage0X2;
    private int mImage0Y2;

    /**
     * Scaled width of one progress marker; markers are placed 2 * mDx apart, which leaves one
     * marker width of space between neighbours.
     */
    private int mDx;

    private final int mScreenWidth;

    private final int mScreenHeight;

    private boolean mIsWidthScreen = false;

    public GuideViewFirst(Context context, float screenWidth, float screenHeight, boolean isWidthScreen) {
        super(context);

        final Context localContext = context;

        mScreenWidth = (int) screenWidth;
        mScreenHeight = (int) screenHeight;
        // Height/width below 1.6 counts as a wide screen
        float ratio = screenHeight / screenWidth;
        // For example, 720x1280 gives 1.78 (tall) and 600x800 gives 1.33 (wide).
        if (ratio < 1.6) {
            mIsWidthScreen = true;
        }

        initView(localContext);
        initData(localContext);
    }

    private void initData(Context context) {
        float ratio = context.getResources().getInteger(R.integer.guide_1) / 2.0f;

        Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_guide_1_1);
        Bitmap bitmap3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_guide_1_3);
        Bitmap bitmap10 = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_guide_progress_on);

        mImage3X1 = (int) ((mScreenWidth - ratio * bitmap3.getWidth()) / 2);
        mImage3X2 = (int) (mImage3X1 + ratio * bitmap3.getWidth());

        // The lower image's top is 6/10 of the screen height, in integer math, plus one scaled
        // height of that image; a 1280 px screen and height 100 at scale 1 give 868.
        mImage3Y1 = (int) (mScreenHeight * 6 / 10 + ratio * bitmap3.getHeight());
        mImage3Y2 = (int) (mImage3Y1 + ratio * bitmap3.getHeight());

        mImage1X1 = (int) ((mScreenWidth - ratio * bitmap1.getWidth()) / 2);
        mImage1X2 = (int) (mImage1X1 + ratio * bitmap1.getWidth());

        // The upper image ends above the lower one by 0.8 of the lower image's scaled height on
        // tall screens, but by only 0.1 on wide ones.
        if (!mIsWidthScreen) {
            mImage1Y2 = (int) (mImage3Y1 - ratio * bitmap3.getHeight() * 8 / 10);
            mImage1Y1 = (int) (mImage1Y2 - ratio * bitmap1.getHeight());
        } else {
            mImage1Y2 = (int) (mImage3Y1 - ratio * bitmap3.getHeight() * 1 / 10);
            mImage1Y1 = (int) (mImage1Y2 - ratio * bitmap1.getHeight());
        }

        mImage0X1 = (int) ((mScreenWidth - ratio * bitmap10.getWidth()) / 2);

        // The progress row starts one (wide) or one and a half (tall) scaled lower-image heights
        // below the lower image.
        if (mIsWidthScreen) {
            mImage0Y1 = (int) (mImage3Y2 + ratio * bitmap3.getHeight() * 1);
        } else {
            mImage0Y1 = (int) (mImage3Y2 + bitmap3.getHeight() * 1.5 * ratio);
        }

        mImage0X2 = (int) (mImage0X1 + ratio * bitmap10.getWidth());
        mImage0Y2 = (int) (mImage0Y1 + ratio * bitmap10.getHeight());

        mDx = (int) (ratio * bitmap10.getWidth());

        // Recycling does not affect what is shown, because the views load their images separately
        // through setImageResource.
        bitmap1.recycle();
        bitmap3.recycle();
        bitmap10.recycle();
    }

    private void initView(Context context) {

        mImageView1 = new ImageView(context);
        mImageView3 = new ImageView(context);

        mImageView10 = new ImageView(context);
        mImageView11 = new ImageView(context);
        mImageView12 = new ImageView(context);

        mImageView1.setImageResource(R.drawable.image_guide_1_1);
        mImageView3.setImageResource(R.drawable.image_guide_1_3);

        mImageView10.setImageResource(R.drawable.image_guide_progress_on);
        mImageView11.setImageResource(R.drawable.image_guide_progress_off);
        mImageView12.setImageResource(R.drawable.image_guide_progress_off);

        addView(mImageView1);
        addView(mImageView3);
        addView(mImageView10);
        addView(mImageView11);
        addView(mImageView12);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        mImageView1.layout(mImage1X1, mImage1Y1, mImage1X2, mImage1Y2);
        mImageView3.layout(mImage3X1, mImage3Y1, mImage3X2, mImage3Y2);

        // The middle marker takes the centred slot and the other two shift by 2 * mDx each way;
        // for example, width 20 centred at 350..370 gives 310..330 and 390..410.
        mImageView10.layout(mImage0X1 - 2 * mDx, mImage0Y1, mImage0X2 - 2 * mDx,
                mImage0Y2);
        mImageView11.layout(mImage0X1, mImage0Y1, mImage0X2, mImage0Y2);
        mImageView12.layout(mImage0X1 + 2 * mDx, mImage0Y1, mImage0X2 + 2 * mDx,
                mImage0Y2);

    }

    /**
     * Every image field is left null, so onLayout must not run again after this.
     */
    public void releaseImageResource() {

        mImageView1.setImageBitmap(null);
        mImageView1 = null;

        mImageView3.setImageBitmap(null);
        mImageView3 = null;

        mImageView10.setImageBitmap(null);
        mImageView10 = null;

        mImageView11.setImageBitmap(null);
        mImageView11 = null;

        mImageView12.setImageBitmap(null);
        mImageView12 = null;

        removeAllViews();
    }
}

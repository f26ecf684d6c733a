/*
 * Shows a mode icon over a scaled round background. When asked to switch icons, it animates the
 * change by sliding the new icon up from below the view while the old one rises and fades.
 * initImgSize scales the background to the full square and the icons to two thirds of it. rotateTo
 * loads the next bitmap and starts FadeoutRunnable, which reposts itself each frame and advances
 * deltaY until it reaches transY, then makes the new icon current. onDraw and the runnable share
 * deltaY and fRate; both run on the UI thread because the runnable is scheduled through post.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import mineRio.Android.Camera360.R;

public class SwitchIconView extends View {
	/**
	 * No bitmaps are loaded without attributes, so onDraw draws nothing until initImgSize(int) is
	 * called.
	 */
	public SwitchIconView(Context context) {
		super(context);

		init(context);
	}

	public SwitchIconView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initImgSize(context, attrs);

		init(context);
	}

	public SwitchIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initImgSize(context, attrs);

		init(context);
	}

	private int mIconId = R.drawable.snap_switch_context_auto;
	private int mBgId = R.drawable.bg_snap_switch_context_round;
	private Bitmap mIconImg;
	private Bitmap mBitmap;
	private Bitmap mNextIconImg;

	private Paint mPaint;
	private Matrix mMatrix;

	private static final int TRANS_DELTA = 8;  //像素

	private FadeoutRunnable mFadeoutRunnable;

	private float mBgSx = 0;
	private float mBgSy = 0;
	private float mIconSx = 0;
	private float mIconSy = 0;
	/**
	 * Upward offset of both icons, in pixels, during a switch; fRate is the fade fraction derived
	 * from it.
	 */
	private int deltaY = 0;
	private float fRate = 0;
	/**
	 * Total travel of a switch; only initImgSize(int) sets it.
	 */
	private int transY = 0;

	@Override
	protected void onDraw(Canvas canvas) {
		if (mIconImg == null) {
			return;
		}

		drawWithFadeout(canvas);
	}

	private void drawWithFadeout(Canvas canvas) {
		mMatrix.reset();
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);

		mMatrix.setScale(mBgSx, mBgSy);
		// Centres the bitmap on the origin, scales it, then moves it to the view centre.
		mMatrix.preTranslate(-(mBitmap.getWidth() / 2), -(mBitmap.getHeight() / 2));
		mMatrix.postTranslate(getWidth() / 2, getHeight() / 2);

		canvas.drawBitmap(mBitmap, mMatrix, mPaint);

		mPaint.reset();
		mMatrix.reset();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);


		mMatrix.setScale(mIconSx, mIconSy);
		mMatrix.preTranslate(-(mIconImg.getWidth() / 2), -(mIconImg.getHeight() / 2));
		mMatrix.postTranslate(getWidth() / 2, getHeight() / 2);

		mMatrix.postTranslate(0, -deltaY);

		mPaint.setAlpha((int) ((1.0f - fRate) * 255));


		canvas.drawBitmap(mIconImg, mMatrix, mPaint);

		if (mNextIconImg != null) {
			//下一个图标
			mPaint.reset();
			mMatrix.reset();
			mPaint.setAntiAlias(true);
			mPaint.setFilterBitmap(true);

			mMatrix.setScale(mIconSx, mIconSy);
			mMatrix.preTranslate(-(mNextIconImg.getWidth() / 2), -(mNextIconImg.getHeight() / 2));
			// The next icon starts centred half its unscaled height below the bottom edge, and
			// rises by the same deltaY as the current one.
			mMatrix.postTranslate(getWidth() / 2, getHeight() + mNextIconImg.getHeight() / 2);

			//增加动画
			mMatrix.postTranslate(0, -deltaY);

			mPaint.setAlpha((int) (fRate * 255));

			canvas.drawBitmap(mNextIconImg, mMatrix, mPaint);
		}

	}

	private void init(Context context) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);

		mMatrix = new Matrix();

		mFadeoutRunnable = new FadeoutRunnable();

	}

	/**
	 * Replaces the current bitmap with a fresh decode of mIconId and recycles the old one; the
	 * view owns these bitmaps.
	 */
	private void initIcon() {
		if (mIconImg != null) {
			mIconImg.recycle();
			mIconImg = null;
		}

		mIconImg = BitmapFactory.decodeResource(getResources(), mIconId);
	}

	private void initImgSize(Context context, AttributeSet attrs) {
		int childWidth = 0;
		int childHeight = 0;
		final int[] sAttrWidthHeight = new int[]{
				android.R.attr.id,
				android.R.attr.background,
				android.R.attr.layout_width,
				android.R.attr.layout_height,
		};

		TypedArray attrAry = context.obtainStyledAttributes(attrs, sAttrWidthHeight);
		// Indices 2 and 3 address layout_width and layout_height in the array above; -1 is
		// returned when they are absent.
		childWidth = attrAry.getDimensionPixelSize(2, -1);
		childHeight = attrAry.getDimensionPixelSize(3, -1);
		attrAry.recycle();

		int controlWidth = childWidth * 2 / 3;
		int controlHeight = childHeight * 2 / 3;

		mBitmap = BitmapFactory.decodeResource(getResources(), mBgId);
		initIcon();

		// transY is not set on this path, so it stays 0 unless initImgSize(int) is also called.
		mBgSx = childWidth * 1.0f / mBitmap.getWidth();
		mBgSy = childHeight * 1.0f / mBitmap.getHeight();
		mIconSx = controlWidth * 1.0f / mIconImg.getWidth();
		mIconSy = controlHeight * 1.0f / mIconImg.getHeight();
	}

	private void initNextIcon(int iconId) {
		if (mNextIconImg != null) {
			mNextIconImg.recycle();
			mNextIconImg = null;
		}

		mNextIconImg = BitmapFactory.decodeResource(getResources(), iconId);

		// mIconId changes here, before the animation ends, so a repeated rotateTo with the same id
		// is ignored while the animation runs.
		mIconId = iconId;
	}

	public void initImgSize(int wh) {
		int controlWidth = wh * 2 / 3;
		int controlHeight = wh * 2 / 3;

		mBitmap = BitmapFactory.decodeResource(getResources(), mBgId);
		initIcon();

		mBgSx = wh * 1.0f / mBitmap.getWidth();
		mBgSy = wh * 1.0f / mBitmap.getHeight();
		mIconSx = controlWidth * 1.0f / mIconImg.getWidth();
		mIconSy = controlHeight * 1.0f / mIconImg.getHeight();

		transY = wh * 5 / 6;
	}

	public void rotateTo(int iconId) {
		//如果图标没有变，不做动画
		if (mIconId == iconId) {
			return;
		}

		// Reloads the current icon from the old mIconId before initNextIcon replaces the id.
		initIcon();

		initNextIcon(iconId);

		start();
	}

	private void stop() {
		removeCallbacks(mFadeoutRunnable);
	}

	public void start() {
		removeCallbacks(mFadeoutRunnable);
		post(mFadeoutRunnable);
	}


	private class FadeoutRunnable implements Runnable {
		@Override
		public void run() {
			// Example with wh 100, so transY 83: fRate is 0.10, 0.19 and 0.29 for the first three
			// steps, then snaps to 1 at deltaY 32, which hides the old icon; the switch ends at
			// deltaY 88, after 11 steps.
			deltaY += TRANS_DELTA;

			fRate = ((float) deltaY / transY);
			fRate = fRate >= 0.3f? 1.0f: fRate;

			invalidate();

			// At the end the next bitmap is dropped and the current icon is reloaded from mIconId,
			// which now holds the new id.
			if (deltaY >= transY) {
				deltaY = 0;
				fRate = 0;

				if(mNextIconImg !=  null) {
                    mNextIconImg.recycle();
                    mNextIconImg = null;
                }

				initIcon();

				invalidate();

				stop();
			} else {
				post(this);
			}


		}

	}
}

/*
 * Paints a centered text button with a fill that rises from the bottom by a progress value from 0
 * to 100. Each draw paints the background drawable in full, then the progress drawable clipped to
 * the bottom fraction, then the text via super.draw. Both drawables are sized to the whole view in
 * onMeasure. Drawn progress normally equals mProgress, but while a Scroller is present and still
 * running, its current x is drawn instead and frames keep being requested.
 */
package com.renbenix.camera360.shop.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Scroller;
import android.widget.TextView;

import mineRio.Android.Camera360.R;

public class ProgressButton extends TextView {

	private static final long MIN_ANIM_TIME = 1000;

	private Paint mPaint = new Paint();
	private int mProgress;
	private int mProgressColor;
	private int mProgressBackgroundColor;
	private Drawable mProgressBackground;
	private Drawable mProgressDrawable;
	private int mDrawProgress;
	private Scroller mScroller;

	public ProgressButton(Context context) {
		this(context, null);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		setGravity(Gravity.CENTER);
		Resources res = getResources();
		mProgressBackground = res.getDrawable(R.drawable.background_btn_install_progress);
		mProgressDrawable = res.getDrawable(R.drawable.btn_open_selector);
	}

	private void doDraw(Canvas canvas) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		float left = 0;
		// The fill's top edge: with height 80 and progress 25, top is 80 - 0.25 * 80 = 60, so the
		// bottom 20 pixels show the progress drawable.
		float top = height - (mDrawProgress / 100f) * height;
		float right = width;
		float bottom = height;
		mProgressBackground.draw(canvas);

		Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
		// Saving and restoring limits the clip to the progress drawable, so the text drawn
		// afterwards is not cut off.
		canvas.save();
		canvas.clipRect(rect);
		mProgressDrawable.draw(canvas);
		canvas.restore();
	}

	@Override
	public void draw(Canvas canvas) {
		if (mScroller != null && mScroller.computeScrollOffset()) {
			mDrawProgress = mScroller.getCurrX();
			doDraw(canvas);
			// Requests another frame until computeScrollOffset returns false, after which the else
			// branch draws mProgress.
			invalidate();
		} else {
			mDrawProgress = mProgress;
			doDraw(canvas);
		}
		// The text is drawn last so it sits on top of both progress layers.
		super.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Bounds are set here because both drawables draw nothing until they have non-empty
		// bounds.
		Rect rect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
		mProgressBackground.setBounds(rect);
		mProgressDrawable.setBounds(rect);
	}

	public void setProgress(int progress) {
		// Clamps to 0..100, so 150 becomes 100 and -5 becomes 0; a value equal to the current one
		// skips the redraw.
		if (progress < 0) {
			progress = 0;
		} else if (progress > 100) {
			progress = 100;
		}
		if (progress != mProgress) {
			mProgress = progress;
			mDrawProgress = progress;
			invalidate();
		}
	}

	public void setProgressBackgroundColor(int color) {
		mProgressBackgroundColor = color;
	}

	public void setProgressColor(int color) {
		mProgressColor = color;
	}
}

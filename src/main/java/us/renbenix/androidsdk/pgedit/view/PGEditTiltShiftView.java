/*
 * Draws and edits a tilt-shift control over a photo centred in the view, in either a circle mode
 * or a line mode. The view keeps the effect's parameter arrays and changes them in place as the
 * user drags or pinches. onTouch records the touch start and the two-finger spacing, then hands
 * ACTION_MOVE to the current DrawView strategy. That strategy updates the arrays, calls invalidate
 * and reports them through TiltShiftViewListener.move. ACTION_UP reports the same arrays through
 * stop. setWidthHeight must run before any touch, because the photo bounds and diagonal drive
 * every conversion between pixels and fractions.
 */
package us.renbenix.androidsdk.pgedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public class PGEditTiltShiftView extends View implements OnTouchListener {
	/**
	 * Line centre as [x, y], each a fraction of the photo size from 0 to 1; stored by reference,
	 * so the caller's array is edited directly.
	 */
	private float[] mLineParamValue1;
	/**
	 * Line angle in degrees, then the inner and outer distances as fractions of the photo
	 * diagonal; after a pinch the inner distance is kept at outer / 9.
	 */
	private float[] mLineParamValue2;
	/**
	 * Circle centre [0], [1] as photo fractions, then [2] inner and [3] outer radius as diagonal
	 * fractions; a pinch keeps [3] within 0.1 to 0.9 and sets [2] to [3] / 9.
	 */
	private float[] mCircleParamValue;
	private Paint mInSidePaint = new Paint();
	private Paint mOutSidePaint;
	private TiltShiftViewListener mTiltShiftViewListener;

	/**
	 * Current mode strategy; while it is null, onDraw draws nothing and moves are ignored.
	 */
	private DrawView mNowDrawView;
	/**
	 * Last single-finger position, set on ACTION_DOWN and after each drag step, so every drag
	 * applies only the delta since the previous event.
	 */
	private float mLastX;
	private float mLastY;
	/**
	 * Finger spacing at the previous pinch step; each pinch step measures growth from it.
	 */
	private double mLastDistance;
	/**
	 * Previous vector between the two fingers; -1 in both parts means no vector has been recorded
	 * since the last ACTION_UP.
	 */
	private float mLastVectorY;
	private float mLastVectorX;
	private final static float MAX_OUTSIDE_RATE = 0.9f;
	private final static float MIN_OUTSIDE_RATE = 0.1f;

	/**
	 * Multiplies an acos result, turning radians into degrees.
	 */
	private final static double RADIAN = 57.32;
	/**
	 * Smallest circle radius in pixels; setWidthHeight turns it into a diagonal fraction stored in
	 * mMinRoundRate.
	 */
	private final static int MIN_VALUE = 10;

	private float mMinRoundRate;

	/**
	 * Set when a second finger goes down and cleared only on ACTION_UP, so the finger left on
	 * screen after a pinch does not drag the shape.
	 */
	private boolean mIsPointer2;
	private int width;
	private int height;
	private int photoWidth;
	private int photoHeight;

	private int photoLeft;
	private int photoTop;
	private int photoRight;
	private int photoBottom;
	private long diagonalLine;

	public PGEditTiltShiftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mInSidePaint.setColor(Color.argb(127, 0, 0, 0));
		mInSidePaint.setStyle(Style.STROKE);
		mInSidePaint.setStrokeWidth(2);

		mOutSidePaint = new Paint();
		mOutSidePaint.setColor(Color.argb(63, 0, 0, 0));
		mOutSidePaint.setStyle(Style.STROKE);
		mOutSidePaint.setStrokeWidth(2);
		init();

	}

	public PGEditTiltShiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInSidePaint.setColor(Color.argb(127, 0, 0, 0));
		mInSidePaint.setStyle(Style.STROKE);
		mInSidePaint.setStrokeWidth(2);

		mOutSidePaint = new Paint();
		mOutSidePaint.setColor(Color.argb(63, 0, 0, 0));
		mOutSidePaint.setStyle(Style.STROKE);
		mOutSidePaint.setStrokeWidth(2);
		init();
	}

	public PGEditTiltShiftView(Context context) {
		super(context);
		mInSidePaint.setColor(Color.argb(127, 0, 0, 0));
		mInSidePaint.setStyle(Style.STROKE);
		mInSidePaint.setStrokeWidth(2);

		mOutSidePaint = new Paint();
		mOutSidePaint.setColor(Color.argb(63, 0, 0, 0));
		mOutSidePaint.setStyle(Style.STROKE);
		mOutSidePaint.setStrokeWidth(2);
		init();
	}

	/**
	 * Needs at least two pointers, since it reads pointer indexes 0 and 1.
	 */
	private double distanceBetweenFingers(MotionEvent event) {
		float disX = Math.abs(event.getX(0) - event.getX(1));
		float disY = Math.abs(event.getY(0) - event.getY(1));
		return Math.sqrt(disX * disX + disY * disY);
	}

	private void init() {
		setOnTouchListener(this);
	}

	/**
	 * With both fields cleared, drawing, moves and listener callbacks all stop until a show method
	 * is called again.
	 */
	public void clearTiltShift() {
		mNowDrawView = null;
		mTiltShiftViewListener = null;
	}

	/**
	 * The listener receives move from showCircleTiltShift, then stop, so the start values are
	 * reported as final at once.
	 */
	public void initCircleTiltShift(float... circleParamValue) {
		showCircleTiltShift(circleParamValue);
		if (mTiltShiftViewListener != null) {
			mTiltShiftViewListener.stop(circleParamValue);
		}
	}

	public void initLineTiltShift(float[] lineParamValue1, float[] lineParamValue2) {
		showLineTiltShift(lineParamValue1, lineParamValue2);
		if (mTiltShiftViewListener != null) {
			mTiltShiftViewListener.stop(lineParamValue1, lineParamValue2);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mNowDrawView != null) {
			mNowDrawView.drawView(canvas);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The action is compared whole, without masking, so only the listed action codes are
		// handled and any other pointer action is ignored.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mLastX = event.getX();
			mLastY = event.getY();
		}
			break;
		case MotionEvent.ACTION_UP: {
			mIsPointer2 = false;
			// Resets the sentinel, so the next rotation starts by recording a fresh vector.
			mLastVectorX = -1;
			mLastVectorY = -1;
			if (mTiltShiftViewListener != null) {
				// Any strategy other than RoundDrawView, including null, reports the line arrays.
				if (mNowDrawView instanceof RoundDrawView) {
					mTiltShiftViewListener.stop(mCircleParamValue);
				} else {
					mTiltShiftViewListener.stop(mLineParamValue1, mLineParamValue2);
				}
			}
		}
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN: {
			mIsPointer2 = true;
			mLastDistance = distanceBetweenFingers(event);
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			if (mNowDrawView != null) {
				mNowDrawView.move(event);
			}
		}
			break;
		}
		return true;
	}

	public void setTilfShiftViewListener(TiltShiftViewListener listener) {
		mTiltShiftViewListener = listener;
	}

	/**
	 * Example: a 1080x1920 view with a 1080x810 photo gives left 0, top 555, right 1080, bottom
	 * 1365, and a diagonal of sqrt(1822500) = 1350, so mMinRoundRate = 10/1350 ≈ 0.0074.
	 */
	public void setWidthHeight(int width, int height, int photoWidth, int photoHeight) {
		this.width = width;
		this.height = height;

		this.photoWidth = photoWidth;
		this.photoHeight = photoHeight;

		photoLeft = (width - photoWidth) / 2;
		photoTop = (height - photoHeight) / 2;

		photoRight = photoLeft + photoWidth;
		photoBottom = photoTop + photoHeight;

		this.diagonalLine = Math.round(Math.sqrt(photoWidth * photoWidth + photoHeight * photoHeight));
		mMinRoundRate = MIN_VALUE / (float) diagonalLine;
	}

	public void showCircleTiltShift(float[] param) {
		mCircleParamValue = param;
		mNowDrawView = new RoundDrawView();
		if (mTiltShiftViewListener != null) {
			mTiltShiftViewListener.move(mCircleParamValue);
		}
	}

	/**
	 * 显示线性tiltshift效果
	 * 
	 * @param param1
	 *            x,y(范围：0.0f-1.0f)
	 * @param param2
	 *            旋转角度, 最内区距离, 最外区距离
	 * */
	public void showLineTiltShift(float[] param1, float[] param2) {
		mLineParamValue1 = param1;
		mLineParamValue2 = param2;
		mNowDrawView = new LineDrawView();
		if (mTiltShiftViewListener != null) {
			mTiltShiftViewListener.move(mLineParamValue1, mLineParamValue2);
		}
		invalidate();
	}

	/**
	 * Circle mode passes one array and line mode passes two, in the order the show methods
	 * received them.
	 */
	public interface TiltShiftViewListener {
		public void move(float[]... param);

		public void stop(float[]... param);
	}

	public class RoundDrawView extends DrawView {

		@Override
		public void drawView(Canvas canvas) {

		}

		@Override
		public void move(MotionEvent event) {
			// One finger drags only if no second finger has touched during this gesture; two
			// fingers resize; three or more do nothing.
			int pointCount = event.getPointerCount();
			if (pointCount == 1) {
				if (!mIsPointer2) {
					moveView(event);
				}
			} else if (pointCount == 2) {
				scaleView(event);
			}
		}

		public void moveView(MotionEvent event) {
			float movdX = event.getX() - mLastX;
			float movdY = event.getY() - mLastY;

			// Pixel deltas become photo fractions, and the centre is clamped to 0..1. With
			// photoWidth 1080, a 108 px drag right from 0.95 gives 1.05, which is clamped to 1.0.
			float percentX = movdX / photoWidth;
			float percentY = movdY / photoHeight;
			float nowX = mCircleParamValue[0];
			if (movdX > 0) {
				if (nowX + percentX > 1.0f) {
					mCircleParamValue[0] = 1.0f;
				} else {
					mCircleParamValue[0] = nowX + percentX;
				}
			} else {
				if (nowX + percentX < 0.0f) {
					mCircleParamValue[0] = 0.0f;
				} else {
					mCircleParamValue[0] = nowX + percentX;
				}
			}

			float nowY = mCircleParamValue[1];
			if (movdY > 0) {
				if (nowY + percentY > 1.0f) {
					mCircleParamValue[1] = 1.0f;
				} else {
					mCircleParamValue[1] = nowY + percentY;
				}
			} else {
				if (nowY + percentY < 0.0f) {
					mCircleParamValue[1] = 0.0f;
				} else {
					mCircleParamValue[1] = nowY + percentY;
				}
			}

			mLastX = event.getX();
			mLastY = event.getY();
			invalidate();
			if (mTiltShiftViewListener != null) {
				mTiltShiftViewListener.move(mCircleParamValue);
			}
		}

		public void scaleView(MotionEvent event) {
			float nowRound = mCircleParamValue[3];

			double distance = distanceBetweenFingers(event);
			// Spacing change over twice the diagonal: fingers spreading 270 px on a 1350 diagonal
			// add 0.1 to the outer radius.
			double add = (distance - mLastDistance) / (2 * diagonalLine);

			if (nowRound + (float) add < mMinRoundRate) {
				// 　无法再缩小
				mCircleParamValue[3] = mMinRoundRate;
			} else {
				mCircleParamValue[3] = (float) (add + nowRound);
			}

			// This clamp runs after the mMinRoundRate floor, so the final outer radius always lies
			// in 0.1..0.9.
			if (mCircleParamValue[3] > MAX_OUTSIDE_RATE) {
				mCircleParamValue[3] = MAX_OUTSIDE_RATE;
			} else if (mCircleParamValue[3] < MIN_OUTSIDE_RATE) {
				mCircleParamValue[3] = MIN_OUTSIDE_RATE;
			}
			mCircleParamValue[2] = mCircleParamValue[3] / 9;

			mLastDistance = distance;
			invalidate();
			if (mTiltShiftViewListener != null) {
				mTiltShiftViewListener.move(mCircleParamValue);
			}
		}
	}

	public class LineDrawView extends DrawView {
		private Rect mInSideLine = new Rect();
		private Rect mOutSideLine = new Rect();

		{
			mInSideLine.left = -width;
			mInSideLine.right = 2 * width;
			mOutSideLine.left = -width;
			mOutSideLine.right = 2 * width;
			init();
		}

		public void init() {
		}

		@Override
		public void drawView(Canvas canvas) {
			changeLineValue();
		}

		/**
		 * Uses only the centre y, not x or the angle. Example: y 0.5, photoHeight 810 and top 555
		 * put the centre at 960 px. An inner rate of 0.05 on a 1350 diagonal gives 67.5, so the
		 * inner band runs from 893 to 1028. An outer rate of 0.45 adds 540 px on each side, so the
		 * outer band runs from 353 to 1568.
		 */
		private void changeLineValue() {
			float count = mLineParamValue1[1];
			float inSideRate = mLineParamValue2[1];
			float outSideRate = mLineParamValue2[2];
			mInSideLine.top = Math.round(count * photoHeight + photoTop - inSideRate * diagonalLine);
			mInSideLine.bottom = Math.round(mInSideLine.top + inSideRate * diagonalLine * 2);
			float moveHeight = outSideRate - inSideRate;
			mOutSideLine.top = Math.round(mInSideLine.top - moveHeight * diagonalLine);
			mOutSideLine.bottom = Math.round(mInSideLine.bottom + moveHeight * diagonalLine);
		}

		@Override
		public void move(MotionEvent event) {
			int pointCount = event.getPointerCount();
			if (pointCount == 1) {
				if (!mIsPointer2) {
					moveView(event);
				}
			} else if (pointCount == 2) {
				scaleAndRotate(event);
			}
		}

		/**
		 * 平移
		 * */
		private void moveView(MotionEvent event) {
			float x = mLineParamValue1[0];
			float y = mLineParamValue1[1];
			float xNew = event.getX();
			float yNew = event.getY();
			float xLen = xNew - mLastX;
			float yLen = yNew - mLastY;

			// Clamping is checked in pixels against the photo edges, and the result is stored as a
			// fraction.
			float xPoint = photoLeft + x * photoWidth;
			float yPoint = photoTop + y * photoHeight;
			if (xPoint + xLen < photoLeft) {
				mLineParamValue1[0] = 0;
			} else {
				if (xPoint + xLen > photoRight) {
					mLineParamValue1[0] = 1f;
				} else {
					mLineParamValue1[0] = x + xLen / (float) photoWidth;
				}

			}
			if (yPoint + yLen < photoTop) {
				mLineParamValue1[1] = 0;
			} else {
				if (yPoint + yLen > photoBottom) {
					mLineParamValue1[1] = 1f;
				} else {
					mLineParamValue1[1] = y + yLen / (float) photoHeight;
				}
			}
			mLastX = event.getX();
			mLastY = event.getY();
			invalidate();
			if (mTiltShiftViewListener != null) {
				mTiltShiftViewListener.move(mLineParamValue1, mLineParamValue2);
			}
		}

		/**
		 * 旋转及缩放
		 * */
		private void scaleAndRotate(MotionEvent event) {
			// The first two-finger move after a reset only records the vector; rotation starts
			// from the next move.
			if (mLastVectorY != -1 && mLastVectorX != -1) {
				float nowVectorX = event.getX(1) - event.getX(0);
				float nowVectorY = event.getY(1) - event.getY(0);

				float lineParamValue1 = mLineParamValue2[0];

				double dotProduct = nowVectorX * mLastVectorX + nowVectorY * mLastVectorY;

				double factorProduct = Math.sqrt(mLastVectorX * mLastVectorX + mLastVectorY * mLastVectorY)
						* Math.sqrt(nowVectorX * nowVectorX + nowVectorY * nowVectorY);

				// A zero-length vector gives 0/0, which is NaN and fails both tests, as does any
				// rounding outside -1..1, so acos only gets a valid argument.
				if ((dotProduct / factorProduct >= -1) && (dotProduct / factorProduct <= 1)) {
					float ifAngle = (float) (RADIAN * Math.acos(dotProduct / factorProduct));
					// Turns of 4 degrees or more in one event are discarded.
					if (ifAngle < 4) {
						// The sign comes from comparing the slopes of the new and old vectors.
						if (nowVectorY / nowVectorX < mLastVectorY / mLastVectorX) {
							ifAngle = -ifAngle;
						}
						mLineParamValue2[0] = lineParamValue1 + ifAngle;

						// These checks test the angle from before this step, and each one replaces
						// the newly added value with a fixed angle.
						if (lineParamValue1 > 90 && lineParamValue1 < 90.1f) {
							mLineParamValue2[0] = 90.1f;
						}
						if (lineParamValue1 > 269 && lineParamValue1 < 271) {
							mLineParamValue2[0] = 270.2f;
						}
						if (lineParamValue1 > 90.2 && lineParamValue1 < 90.8) {
							mLineParamValue2[0] = 90.8f;
						}
					}
				}
				// The vector is stored even when a turn is rejected, so the next step measures
				// from the latest finger positions.
				mLastVectorX = nowVectorX;
				mLastVectorY = nowVectorY;
			} else {
				mLastVectorX = event.getX(1) - event.getX(0);
				mLastVectorY = event.getY(1) - event.getY(0);
			}

			// 缩放
			double distance = distanceBetweenFingers(event);
			// Scaling works as in circle mode: the outer distance is clamped to 0.1..0.9 and the
			// inner one is set to outer / 9, with no pixel minimum.
			double add = (distance - mLastDistance) / (2 * diagonalLine);

			float nowInsideRate = mLineParamValue2[2];
			mLineParamValue2[2] = nowInsideRate + (float) add;
			if (mLineParamValue2[2] > MAX_OUTSIDE_RATE) {
				mLineParamValue2[2] = MAX_OUTSIDE_RATE;
			} else if (mLineParamValue2[2] < MIN_OUTSIDE_RATE) {
				mLineParamValue2[2] = MIN_OUTSIDE_RATE;
			}
			mLineParamValue2[1] = mLineParamValue2[2] / 9;

			mLastDistance = distance;
			invalidate();
			if (mTiltShiftViewListener != null) {
				mTiltShiftViewListener.move(mLineParamValue1, mLineParamValue2);
			}
		}

	}

	/**
	 * Mode strategy: move changes the parameter arrays from a touch event, and drawView runs from
	 * onDraw.
	 */
	public abstract class DrawView {
		public abstract void move(MotionEvent event);

		public abstract void drawView(Canvas canvas);
	}

}

/*
 * A Gallery that can page itself on a timer and reports long presses along with their release.
 * Auto-scroll is a Handler message that scrolls right and reschedules itself, and after each
 * scroll the delay can be replaced by a per-item time from a BaseCycleArrayAdapter. Flings move
 * exactly one item and restart the timer, while losing window focus or detaching stops it. Long
 * presses are caught both by a 200 ms runnable, cancelled by release or movement past the slop,
 * and by Gallery's own onLongPress, and mIsInLongPress makes each release report onLongPressUp.
 */
package com.renbenix.camera360.shop.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.renbenix.camera360.base.BaseCycleArrayAdapter;

public class ScrollGallery extends Gallery {

	/**
	 * Raw pixels, not scaled by density, that a touch may drift before it counts as moved.
	 */
	private static final int TOUCH_SLOP = 20;
	private static final int HANDLER_MSG = 100;
	private static final int AUTO_SCROLL_TIME = 3000;
	private static final int LONG_PRESS_RESPONSETIME = 200;

	private boolean isAutoScroll = false;
	private Handler handler;
	private int mAutoScrollTime = AUTO_SCROLL_TIME;

	private boolean isMoved;
	private boolean isReleased;
	/**
	 * Incremented on each down and decremented by each runnable run, so only the runnable posted
	 * for the latest down can fire: after two quick downs the count is 2, the first run drops it
	 * to 1 and skips, and the second drops it to 0 and may fire.
	 */
	private int mCounter;
	private Runnable mLongPressRunnable;
	private onLongPressListener mLongPressListener;
	private boolean mIsInLongPress;
	private int mLastMotionX;
	private int mLastMotionY;

	public ScrollGallery(Context context) {
		this(context, null);
	}

	public ScrollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Each tick scrolls and queues the next, so one pending message keeps the loop
				// going; startAutoScroll removes any pending one first so loops never stack.
				if (msg.what == HANDLER_MSG) {
					scrollRight();
					sendEmptyMessageDelayed(HANDLER_MSG, mAutoScrollTime);
				}
			}
		};
		init();
	}

	private void init() {
		setAnimationDuration(1000);
		setSoundEffectsEnabled(false);
		setFadingEdgeLength(0);

		mLongPressRunnable = new Runnable() {
			@Override
			public void run() {
				mCounter--;
				// Fires only if this is the latest down's runnable and the finger is still down
				// and has not moved past the slop.
				if (mCounter <= 0 && !isReleased && !isMoved) {
					if (mLongPressListener != null) {
						mLongPressListener.onLongPress();
					}
					mIsInLongPress = true;
				}
			}
		};
	}

	private void startAutoScroll() {
		handler.removeMessages(HANDLER_MSG);
		handler.sendEmptyMessageDelayed(HANDLER_MSG, mAutoScrollTime);
	}

	private void stopAutoScroll() {
		handler.removeMessages(HANDLER_MSG);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Returning false tells the view group that no static transformation applies to any child.
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the pending tick keeps the handler from scrolling a detached view.
		if (isAutoScroll) {
			stopAutoScroll();
		}
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Drops the pending tick so an auto step cannot follow right after the fling, then
		// reschedules a full delay if auto-scroll is on.
		handler.removeMessages(HANDLER_MSG);
		// A finger moving right shows the previous item; velocity is ignored, so every fling moves
		// one item.
		if (e2.getX() > e1.getX()) {
			scrollLeft();
		} else {
			scrollRight();
		}
		if (isAutoScroll) {
			handler.sendEmptyMessageDelayed(HANDLER_MSG, mAutoScrollTime);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Returns early if the runnable already flagged this press.
		if (mIsInLongPress) {
			return;
		}
		mIsInLongPress = true;
		if (mLongPressListener != null) {
			mLongPressListener.onLongPress();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				mLastMotionY = y;
				mCounter++;
				isReleased = false;
				isMoved = false;
				// Posted on every down and never removed; release and movement are handled instead
				// through the isReleased and isMoved flags.
				postDelayed(mLongPressRunnable, LONG_PRESS_RESPONSETIME);
				break;
			case MotionEvent.ACTION_MOVE:
				// Mark as moved once the touch leaves the slop area.
				if (!isMoved
						&& (Math.abs(mLastMotionX - x) > TOUCH_SLOP || Math.abs(mLastMotionY - y) > TOUCH_SLOP)) {
					isMoved = true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				isReleased = true;
				// Calls onLongPressUp only for a press that was reported as long, then clears the
				// flag for the next touch.
				if (mIsInLongPress) {
					if (mLongPressListener != null) {
						mLongPressListener.onLongPressUp();
					}
					mIsInLongPress = false;
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (isAutoScroll) {
			if (!hasWindowFocus) {
				stopAutoScroll();
			} else {
				startAutoScroll();
			}
		}
	}

	protected void scrollLeft() {
		// Sends a D-pad key so Gallery moves one item with its 1000 ms animation; the next delay
		// is then looked up one position away from the selected item, and a non-positive time
		// keeps the current delay.
		onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		if (getAdapter() != null && getAdapter() instanceof BaseCycleArrayAdapter) {
			int time = ((BaseCycleArrayAdapter) getAdapter()).getAutoScrollTime(getSelectedItemPosition() - 1);
			if (time > 0) {
				mAutoScrollTime = time;
			}
		}
	}

	protected void scrollRight() {
		onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		if (getAdapter() != null && getAdapter() instanceof BaseCycleArrayAdapter) {
			int time = ((BaseCycleArrayAdapter) getAdapter()).getAutoScrollTime(getSelectedItemPosition() + 1);
			if (time > 0) {
				mAutoScrollTime = time;
			}
		}
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof BaseCycleArrayAdapter) {
			// The first delay comes from item 0, again only if it is positive.
			int time = ((BaseCycleArrayAdapter) adapter).getAutoScrollTime(0);
			if (time > 0) {
				mAutoScrollTime = time;
			}
		}
	}

	public void setAutoScroll(boolean isAutoScroll) {
		// Only a real change starts or stops the loop, so calling with true again does not reset
		// the timer.
		if (isAutoScroll != this.isAutoScroll) {
			this.isAutoScroll = isAutoScroll;
			if (!this.isAutoScroll) {
				stopAutoScroll();
			} else {
				startAutoScroll();
			}
		}
	}

	public void setOnLongPressListener(onLongPressListener listener) {
		mLongPressListener = listener;
	}

	public interface onLongPressListener {
		void onLongPress();

		void onLongPressUp();
	}
}

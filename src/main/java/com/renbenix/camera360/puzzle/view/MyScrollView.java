/*
 * A ScrollView that first offers each touch reaching its interception step to an optional
 * GestureDetector.
 */
package com.renbenix.camera360.puzzle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public  class MyScrollView extends ScrollView {
	public void setGestureDetector(GestureDetector mg) {
		this.mGestureDetector = mg;
	}

	private GestureDetector mGestureDetector;

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mGestureDetector != null) {
			if (mGestureDetector.onTouchEvent(ev)) {
				// When the detector reports the event as consumed, the scroll view declines to
				// intercept, so the child keeps the touch; otherwise normal scroll interception
				// decides. The detector sees only the events that reach this interception step.
				return false;
			} else {
				return super.onInterceptTouchEvent(ev);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

}

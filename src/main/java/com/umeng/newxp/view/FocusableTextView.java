/*
 * Keeps the view reporting itself as focused and passes only focus-gain events to TextView. Loss
 * of focus, or of window focus, never reaches the superclass, so TextView behaviour that depends
 * on focus keeps running as if the view were still focused.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always reports itself as focused and ignores focus loss.
 */
public class FocusableTextView extends TextView {

	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus) {
			super.onWindowFocusChanged(hasWindowFocus);
		}
	}

	public FocusableTextView(Context context) {
		super(context);
	}

	public FocusableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FocusableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}

/*
 * Carries a View visibility constant and a flag for whether the change came from cancelling; the
 * single constructor fixes both.
 */
package com.renbenix.camera360.camera.event;

import android.view.View;

import com.renbenix.lib.eventbus.BaseEvent;

public class EffectSelectVisibilityEvent extends BaseEvent{
	
	public EffectSelectVisibilityEvent(int visibility, boolean isFromCancel) {
		this.mVisibility = visibility;
		this.mIsFromCancel = isFromCancel;
	}
	
	/**
	 * Field initializers run before the constructor body, so the constructor's value always
	 * replaces GONE.
	 */
	private int mVisibility = View.GONE;
	private boolean mIsFromCancel = false;
	
	public int getVisibility()
	{
		return mVisibility;
	}
	
	public boolean isFromCancel()
	{
		return mIsFromCancel;
	}

}

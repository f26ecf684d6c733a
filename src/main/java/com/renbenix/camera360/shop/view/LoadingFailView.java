/*
 * Shows a failure indicator whose icon, found after inflation, can be given a short settling
 * rotation with startAnimtion.
 */
package com.renbenix.camera360.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mineRio.Android.Camera360.R;

public class LoadingFailView extends RelativeLayout {

	private ImageView mIconImage;

	public LoadingFailView(Context context) {
		this(context, null);
	}

	public LoadingFailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The icon is bound only once inflation finishes, so startAnimtion must not run before
		// this or mIconImage is still null.
		mIconImage = (ImageView) findViewById(R.id.loading_icon);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	public void startAnimtion() {
		// Turns the icon from 90 degrees back to 0 around its center, using measured size; before
		// the first measure pass both sizes are 0, so the pivot falls on the top-left corner.
		Animation anim = new RotateAnimation(90, 0, mIconImage.getMeasuredWidth() / 2f,
				mIconImage.getMeasuredHeight() / 2f);
		// Without fill-after, the icon drops back to its untransformed pose once the 600 ms
		// rotation ends.
		anim.setFillAfter(false);
		anim.setDuration(600);
		mIconImage.startAnimation(anim);
	}

}

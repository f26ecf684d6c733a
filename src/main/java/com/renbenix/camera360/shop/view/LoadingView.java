/*
 * Runs a looping loading indicator made of three animations: a frame animation on the sweat
 * image's background, a shake animation from resources on the icon, and a custom animation that
 * reveals three dot texts one by one. startAnimation starts all three together, both when callers
 * ask and whenever the window regains focus. Views and animations are bound in onFinishInflate, so
 * startAnimation needs inflation to have finished.
 */
package com.renbenix.camera360.shop.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mineRio.Android.Camera360.R;

public class LoadingView extends RelativeLayout {

	private ImageView mIconImage;
	private ImageView mSweatImage;
	private DotsAnimation mDotsAnim;
	private LinearLayout mDotsContainer;
	private TextView[] mDotsTexts;
	private Animation mShakeAnim;

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mSweatImage = (ImageView) findViewById(R.id.loading_sweat);
		mIconImage = (ImageView) findViewById(R.id.loading_icon);
		mDotsContainer = (LinearLayout) findViewById(R.id.loading_dots_container);
		// Fixed at three entries, because DotsAnimation indexes 0 to 2 directly.
		mDotsTexts = new TextView[3];
		mDotsTexts[0] = (TextView) findViewById(R.id.loading_dots0);
		mDotsTexts[1] = (TextView) findViewById(R.id.loading_dots1);
		mDotsTexts[2] = (TextView) findViewById(R.id.loading_dots2);

		mShakeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.shake_up_down);
		// The animation shares this array and toggles the dots' visibility instead of moving the
		// container; each cycle lasts 800 ms and repeats forever.
		mDotsAnim = new DotsAnimation(mDotsTexts);
		mDotsAnim.setDuration(800);
		mDotsAnim.setRepeatCount(Animation.INFINITE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Each regained focus restarts all three animations, so they run again after another
		// window has covered this one.
		if (hasWindowFocus) {
			startAnimation();
		}
	}

	public void startAnimation() {
		// The sweat image's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		AnimationDrawable anim = (AnimationDrawable) mSweatImage.getBackground();
		anim.start();
		mIconImage.startAnimation(mShakeAnim);
		mDotsContainer.startAnimation(mDotsAnim);
	}

	private static class DotsAnimation extends Animation {

		private TextView[] mInnterTexts;

		public DotsAnimation(TextView[] texts) {
			mInnterTexts = texts;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Maps cycle progress to a dot count: up to 0.1 none, up to 0.4 one, up to 0.7 two,
			// otherwise three; at interpolatedTime 0.5 the first two dots show. The Transformation
			// is left untouched, so the container itself never moves.
			if (interpolatedTime <= 0.1) {
				mInnterTexts[0].setVisibility(View.INVISIBLE);
				mInnterTexts[1].setVisibility(View.INVISIBLE);
				mInnterTexts[2].setVisibility(View.INVISIBLE);
			} else if (interpolatedTime <= 0.4) {
				mInnterTexts[0].setVisibility(View.VISIBLE);
				mInnterTexts[1].setVisibility(View.INVISIBLE);
				mInnterTexts[2].setVisibility(View.INVISIBLE);
			} else if (interpolatedTime <= 0.7) {
				mInnterTexts[0].setVisibility(View.VISIBLE);
				mInnterTexts[1].setVisibility(View.VISIBLE);
				mInnterTexts[2].setVisibility(View.INVISIBLE);
			} else {
				mInnterTexts[0].setVisibility(View.VISIBLE);
				mInnterTexts[1].setVisibility(View.VISIBLE);
				mInnterTexts[2].setVisibility(View.VISIBLE);
			}
		}
	}

}

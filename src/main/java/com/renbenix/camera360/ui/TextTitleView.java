/*
 * Title bar that binds three text views found after XML inflation and turns taps on the left and
 * right ones into calls on a two-method listener. Click events go from the child views to onClick,
 * which dispatches by view id. The reset and empty methods clear text and compound drawables
 * between screens, and reset also restores the back icon on the left view.
 */
package com.renbenix.camera360.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mineRio.Android.Camera360.R;

public class TextTitleView extends RelativeLayout implements View.OnClickListener {

	private TextView mTitleText;

	private TextView mTitleLeft;

	private TextView mTitleRight;

	private OnTextTitleClickListener mClickListener;

	public TextTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextTitleView(Context context) {
		// Null attributes are passed, so a bar built in code finds its children only once
		// onFinishInflate runs after XML inflation.
		this(context, null);
	}
	
	/**
	 * This returns null when the activity's layout has no view with that id.
	 */
	public static TextTitleView findMeByDefault(Activity activity){
		return (TextTitleView) activity.findViewById(R.id.text_title_view_main);
	}
	
	private void resetTextView(TextView textview){
		textview.setText("");
		textview.setCompoundDrawables(null, null, null, null);
	}
	
	public void empty()
	{
		resetTextView(mTitleLeft);
		resetTextView(mTitleRight);
		resetTextView(mTitleText);
	}

	@Override
	public void onClick(View v) {
        // Taps before a listener is set are ignored.
        if (mClickListener == null) return;
		// The title text never gets this as its click handler, so only the left and right ids
		// reach this switch.
		switch (v.getId()) {
			case R.id.text_title_left:
				mClickListener.onLeftClick();
            	break;
			case R.id.text_title_right:
				mClickListener.onRightClick();
            	break;
            default:
            	break;
		}
	}
	
	protected void onFinishInflate(){
		super.onFinishInflate();
		mTitleText = (TextView)this.findViewById(R.id.title_text_title);
		mTitleLeft = (TextView)this.findViewById(R.id.text_title_left);
		mTitleRight = (TextView)this.findViewById(R.id.text_title_right);
		// In the layout editor the children are looked up but no handlers are attached.
		if (isInEditMode()) {
			return;
		}
		mTitleLeft.setOnClickListener(this);
		mTitleRight.setOnClickListener(this);
	}
	public void reset()
	{
		resetTextView(mTitleLeft);
		// The intrinsic-bounds variant sizes the drawable by its own dimensions, while
		// resetTextView cleared the drawables with setCompoundDrawables.
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_02_selector, 0, 0, 0);
		resetTextView(mTitleRight);
		resetTextView(mTitleText);
	}
	
	public void setLeftBtnText(int resId) {
		mTitleLeft.setText(resId);
	}
	
	/**
	 * This forwards to the view's own handler, which fires for taps on the bar itself and is
	 * separate from the title listener.
	 */
	@Deprecated
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
	}
	
	/**
	 * The children are registered again, so this also works on a bar whose handlers were not
	 * attached in onFinishInflate, as in edit mode.
	 */
	public void setOnTitleViewClickListener(final OnTextTitleClickListener clickListener) {
		this.mTitleLeft.setOnClickListener(this);
		this.mTitleRight.setOnClickListener(this);
		this.mClickListener = clickListener;
	}
	
	public void setRightBtnText(int resId) {
		mTitleRight.setText(resId);
	}
	
	public void setRightBtnText(CharSequence str) {
		mTitleRight.setText(str);
	}
	
	public void setTiTleText(int resId) {
		mTitleText.setText(resId);
	}
	
	public void setTiTleText(CharSequence str) {
		mTitleText.setText(str);
	}
	
	public interface OnTextTitleClickListener
	{
		void onLeftClick();
		void onRightClick();
	}
	
}

/*
 * Lays out a row with a verification-code input filling the left three quarters and a resend
 * button filling the rest, both at full height.
 */
package com.renbenix.camera360.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renbenix.lib.util.Util;

import mineRio.Android.Camera360.R;

public class VerifyCodeAndInputViewGroup extends LinearLayout {
	
	private EditTextWithPrompt mVerifyCodeInput;
	private Button mResendVerifyCode;
	
	private static final float WIDTH_RATIO = 0.25F;
	
	private static final int ONE_DIP = Util.dpToPixel(1.0F);

	public VerifyCodeAndInputViewGroup(Context context) {
		super(context);
	}

	public VerifyCodeAndInputViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerifyCodeAndInputViewGroup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// onLayout dereferences these fields without checks, so both ids must be among the
		// inflated children.
		mVerifyCodeInput = (EditTextWithPrompt) findViewById(R.id.id_phone_verify_number);
		mResendVerifyCode = (Button) findViewById(R.id.id_phone_verify_number_resend);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b -t;
		
		// Example: a width of 400 gives a margin of (int)(400*0.75)=300, so the input spans 0 to
		// 300 and the button starts one dip left of 300 and runs to 400.
		int margin = (int)(width * (1 - WIDTH_RATIO));
		
		mVerifyCodeInput.layout(0, 0, margin, height);
		// 重发按钮向左与输入框重叠一个dp
		mResendVerifyCode.layout(margin - ONE_DIP, 0, width, height);
	}

}

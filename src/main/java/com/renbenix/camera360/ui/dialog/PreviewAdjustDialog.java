/*
 * Asks whether the camera preview looks right, starting from a degree value given to the
 * constructor. Each press of the fail button advances the degree by 90 modulo 360 and passes it to
 * the AdjustPreviewListener's adjustPreview, and the dialog stays open. The success button reports
 * the current degree through finishAdjustPreview(true, degree) and dismisses. show places the
 * window at the bottom without dimming what is behind it.
 */
package com.renbenix.camera360.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.renbenix.camera360.adjustOrientation.AdjustPreviewListener;
import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

public class PreviewAdjustDialog extends Dialog {
	private static final String TAG = "PreviewAdjustDialog";
	public static final int ADJUST_PREIVEW_RIGHT = 1;
	public static final int ADJUST_PREIVEW_WRONG = 2;
	/**
	 * Last degree handed to the listener; it wraps at 360, so from 270 one fail press gives 0.
	 */
	private int mDegree = 90;
	private AdjustPreviewListener mListener = null;

	public PreviewAdjustDialog(Context context, int degree) {
		this(context, R.style.RenbeNixApiDialog, degree);
	}

	public PreviewAdjustDialog(Context context, int theme, int degree) {
		super(context, theme);
		mDegree = degree;
		setCancelable(false);
		initView();
	}

	private void initView() {
		Window window = this.getWindow();
		window.setContentView(R.layout.adjust_preview_dialog);

		Button adjustSuccBtn = (Button) this
				.findViewById(R.id.btn_adjust_success);
		adjustSuccBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.finishAdjustPreview(true, mDegree);
				}
				dismiss();
			}
		});

		Button adjustFailBtn = (Button) this.findViewById(R.id.btn_adjust_fail);
		adjustFailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a listener the degree is not advanced, so a later success press reports
				// the unchanged value.
				if (mListener != null) {
					mDegree += 90;
					mDegree = mDegree % 360;
					mListener.adjustPreview(mDegree);
				}
			}
		});

	}

	public void setListener(AdjustPreviewListener listener) {
		GLogger.i(TAG, "PreviewAdjustDialog setGuideListener:" + listener);
		mListener = listener;
	}

	@Override
	public void show() {
		super.show();
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		GLogger.i(TAG, "LayoutParams : " + params.toString());
		params.gravity = Gravity.BOTTOM|Gravity.CENTER;
		// Clearing FLAG_DIM_BEHIND leaves the content behind the dialog undimmed while it is
		// shown.
		params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		GLogger.i(TAG, "LayoutParams : " + params.toString());
		window.setAttributes(params);
	}
}

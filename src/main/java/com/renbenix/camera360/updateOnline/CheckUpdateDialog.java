/*
 * A dialog that shows update details and offers up to three choices: a patch update, a plain
 * update and cancel. The constructor inflates the layout and binds the views before wiring the
 * click listeners. The caller then fills in the text with initDialog, which also takes the
 * listener. Every click on a button dismisses the dialog after the listener, if any, has been told
 * which choice was made.
 */
package com.renbenix.camera360.updateOnline;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

public class CheckUpdateDialog extends Dialog implements View.OnClickListener {

	public static int PATCH_UPDATE_NONE;
	public static final int PATCH_UPDATE_360 = 1;
	private TextView mVersion;
	private TextView mDetail;
	private TextView mItemUpdate;
	private TextView mItemUpdateCancel;
	private RelativeLayout mItemUpdatePatchLayout;
	private TextView mItemUpdatePatchTv;
	private TextView mSaveSpaceTv;
	private ImageView mPatchCompanyImage;
	private TextView mTitle;
	private SharedPreferences mUpdatePreferences;
	private UpdateDialogListener mUpdateListener;

	public CheckUpdateDialog(Activity activity) {
		super(activity, R.style.RenbeNixApiDialog);
		// The content view must be set before initUI, because findViewById looks only in the
		// inflated layout. initListener needs the fields that initUI assigns.
		setContentView(R.layout.layout_checkupdate_dialog);

		initUI();
		initListener();

        setCancelable(true);
        setCanceledOnTouchOutside(false);
	}

	private void checkApkFile(Activity activity) {
	}

	private void initListener() {
		mItemUpdatePatchLayout.setOnClickListener(this);
		mItemUpdate.setOnClickListener(this);
		mItemUpdateCancel.setOnClickListener(this);
	}

	private void initUI() {
		mVersion = (TextView) findViewById(R.id.update_version);
		mDetail = (TextView) findViewById(R.id.update_detail);
		mItemUpdatePatchLayout = (RelativeLayout) findViewById(R.id.update_first_item_layout);
		// The patch row's text, saving label and logo are looked up inside the row layout, not the
		// whole dialog.
		mItemUpdatePatchTv = (TextView) mItemUpdatePatchLayout
				.findViewById(R.id.update_item_now);
		mSaveSpaceTv = (TextView) mItemUpdatePatchLayout
				.findViewById(R.id.update_save_space);
		mPatchCompanyImage = (ImageView) mItemUpdatePatchLayout
				.findViewById(R.id.update_company_logo);
		mItemUpdate = (TextView) findViewById(R.id.update_item_later);
		mItemUpdateCancel = (TextView) findViewById(R.id.update_item_cancel);
		mTitle = (TextView) findViewById(R.id.update_title_2);
	}

	public void initDialog(String detail, String version, int type,
			String saveSpace, UpdateDialogListener listener) {
		this.mUpdateListener = listener;

		// Default button texts are set first. In the patch case the main button text is
		// overwritten below, so it reads the plain-update label only when the patch row is shown.
		mItemUpdate.setText(R.string.update_update_now);
		mItemUpdateCancel.setText(R.string.api_cancel);

		mDetail.setText(detail);
		// A null or empty version hides the version line entirely rather than showing blank text.
		if (version != null && version.length() > 0) {
			mVersion.setVisibility(View.VISIBLE);
			mVersion.setText(version);
		} else {
			mVersion.setVisibility(View.GONE);
		}

		// Only type PATCH_UPDATE_360 (1) reveals the patch row with its saving text. Any other
		// type hides it.
		if (PATCH_UPDATE_360 == type) {
			mTitle.setText(R.string.update_new_title);
			mItemUpdate.setText(R.string.update_update_normal);
			mItemUpdatePatchTv.setText(R.string.update_update_smart);
			mPatchCompanyImage.setImageResource(R.drawable.icon_360);
			mSaveSpaceTv.setText(saveSpace);
			mItemUpdatePatchLayout.setVisibility(View.VISIBLE);
		} else {
			mItemUpdatePatchLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// A null view returns before dismiss(), so the dialog stays open.
		if (view == null) {
			GLogger.e(PushUpdateDialog.class.getSimpleName(),
					"the view is null");
			return;
		}
		switch (view.getId()) {
		case R.id.update_first_item_layout:
			if (null != mUpdateListener) {
				// The patch row's click is reported to statistics under the id of the text inside
				// it, not the layout id.
				UmengStatistics.Other.otherNewUpdateClick(R.id.update_item_now);
				mUpdateListener.onClickPatchUpdate();
			}
			break;
		case R.id.update_item_later:
			if (null != mUpdateListener) {
				UmengStatistics.Other
						.otherNewUpdateClick(R.id.update_item_later);
				mUpdateListener.onClickUpdate();
			}
			break;
		case R.id.update_item_cancel:
			if (null != mUpdateListener) {
				UmengStatistics.Other
						.otherNewUpdateClick(R.id.update_item_cancel);
				mUpdateListener.onClickCancelUpdate();
			}
			break;
		default:
			break;
		}

		// The dialog closes after any click, including clicks with no listener set.
		dismiss();
	}

	/**
	 * Each method fires from one button, followed by dismissal. onClickPatchUpdate comes from the
	 * patch row, onClickUpdate from the main button, and onClickCancelUpdate from cancel.
	 */
	public interface UpdateDialogListener {
		void onClickPatchUpdate(); // 补丁更新

		void onClickUpdate(); // 普通更新

		void onClickCancelUpdate();
	}
}

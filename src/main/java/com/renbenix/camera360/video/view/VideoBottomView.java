/*
 * Hosts the video screen's bottom controls (shutter, gallery thumbnail and snapshot buttons) and
 * turns their clicks into action codes sent to one listener. Views are looked up and wired in
 * onFinishInflate, so the other methods rely on inflation having finished. updateBottomUI swaps
 * thumbnail and snapshot visibility and delegates the shutter image to updateShutterBtn, which
 * picks the stop, timer or normal style. onTouch fires the shutter action only when the finger
 * moved at most MOVE_DISTANCE on each axis, using four shared coordinate fields that are reset to
 * zero after each release.
 */
package com.renbenix.camera360.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.view.ShutterDrawable;
import com.renbenix.camera360.camera.view.ThumbnailView;
import com.renbenix.camera360.lib.ui.Rotatable;
import com.renbenix.camera360.lib.ui.RotateImageView;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.video.settings.VideoSettingModel;

import mineRio.Android.Camera360.R;

public class VideoBottomView extends LinearLayout implements Rotatable, OnClickListener {

	/**
	 * Threshold in view coordinates; a release farther than this from the press on either axis
	 * counts as a swipe.
	 */
	private static final float MOVE_DISTANCE = 100;
	private float mTouchDownX = 0;
	private float mTouchDownY = 0;
	private float mTouchUpX = 0;
	private float mTouchUpY = 0;

	private ImageView mShutterBtn;
	private ThumbnailView mThumbNailBtn;
	private RotateImageView mSnapshotBtn;
	/**
	 * Receives every button action; it stays null until initTopViewListener is called, and each
	 * dispatch checks for null, so earlier clicks are dropped.
	 */
	private AbsVideoView.VideoViewActionListener mBottomViewListener;

	public VideoBottomView(Context context) {
		super(context, null);
	}

	public VideoBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void clearTouchValue() {
		mTouchDownX = 0;
		mTouchDownY = 0;
		mTouchUpX = 0;
		mTouchUpY = 0;
	}

	public ThumbnailView getThumbnailView() {
		return mThumbNailBtn;
	}

	public void initTopViewListener(AbsVideoView.VideoViewActionListener listener) {
		mBottomViewListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.shutter_btn:
				// The statistics call runs on every shutter click, even when no listener is set.
				UmengStatistics.Camera.cameraModeUsed("5d5bf5c848d112287903b26d5f388eaa");
				if (mBottomViewListener != null) {
					mBottomViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_SHUTTER_BTN, null);
				}
				break;
			case R.id.thumbnail:
				if (mBottomViewListener != null) {
					mBottomViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_ENTER_GALLERY, null);
				}
				break;
			case R.id.btn_pause:
				if (mBottomViewListener != null) {
					mBottomViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_PAUSE_VIDEO_RECORDING, null);
				}
				break;
			case R.id.btn_snapshot:
				if (mBottomViewListener != null) {
					mBottomViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_TAKE_PICTURE, null);
				}
				break;
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mShutterBtn = (ImageView) findViewById(R.id.shutter_btn);
		// The initial shutter style follows the saved timer switch, and the timer style also
		// carries the saved shot limit.
		if (CameraBusinessSettingModel.instance().getTimerSwitchState()) {
			mShutterBtn.setImageDrawable(new ShutterDrawable(getContext(), ShutterDrawable.BtnStyle.VIDEO_TIMER, CameraBusinessSettingModel.instance().getTimerShotLimit()));
		} else {
			mShutterBtn.setImageDrawable(new ShutterDrawable(getContext(), ShutterDrawable.BtnStyle.VIDEO_NORMAL));
		}
		mShutterBtn.setOnClickListener(this);

		mThumbNailBtn = (ThumbnailView) findViewById(R.id.thumbnail);
		mThumbNailBtn.setOnClickListener(this);

		mSnapshotBtn = (RotateImageView) findViewById(R.id.btn_snapshot);
		mSnapshotBtn.setOnClickListener(this);

	}

	/**
	 * A press stores its coordinates and a release compares against them. For example, a press at
	 * (50,200) and a release at (180,210) give dx 130 > 100, so no action fires. A release at
	 * (90,230) gives dx 40 and dy 30, so the shutter fires. Other actions return true.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchDownX = event.getX();
			mTouchDownY = event.getY();
			return false;
		}else if (event.getAction() == MotionEvent.ACTION_UP) {
			mTouchUpX = event.getX();
			mTouchUpY = event.getY();
			// a swipe longer than MOVE_DISTANCE is not treated as a shutter tap
			if (((Math.abs(mTouchUpX - mTouchDownX) > MOVE_DISTANCE) && (mTouchDownX != 0))
					|| ((Math.abs(mTouchUpY - mTouchDownY) > MOVE_DISTANCE) && (mTouchDownY != 0))) {
				clearTouchValue();
				return false;
			} else if (mBottomViewListener != null) {
				mBottomViewListener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_SHUTTER_BTN, null);
			}

			// After the reset, a release with no recorded press sees zeros, which skips both
			// distance checks and fires the shutter.
			clearTouchValue();

			return false;
		}

		return true;
	}

	@Override
	public void setOrientation(int orientation, boolean animation) {
		mThumbNailBtn.setOrientation(orientation, animation);
		mSnapshotBtn.setOrientation(orientation, animation);
	}

	/**
	 * 更新底部界面(缩略图、快照按钮及快门按钮)
	 * @param hideThumbNailBtn	true while recording: hide the thumbnail and show the snapshot button
	 */
	public void updateBottomUI(boolean hideThumbNailBtn) {
		if(hideThumbNailBtn) {
			mThumbNailBtn.setVisibility(View.INVISIBLE);
			// When snapshot is unsupported, the snapshot button keeps its current visibility.
			if (VideoSettingModel.instance().isVideoSnapshotSupported()) {
				mSnapshotBtn.setVisibility(View.VISIBLE);
			}
		} else {
			mThumbNailBtn.setVisibility(View.VISIBLE);
			mSnapshotBtn.setVisibility(View.GONE);
		}

		// The flag also selects the stop style. With false, the timer is passed as off, so the
		// shutter shows the normal style even if the timer setting is on.
		updateShutterBtn(hideThumbNailBtn, false, 0);
	}

	/**
	 * 切换停止、定时拍与普通拍摄
	 */
	public void updateShutterBtn(boolean enabled, boolean timerEnabled, int timerLimit) {
		// The stop style takes precedence, and the timer arguments are ignored while enabled is
		// true.
		if (enabled) {
			mShutterBtn.setImageDrawable(new ShutterDrawable(getContext(), ShutterDrawable.BtnStyle.VIDEO_STOP));
			return;
		}

		if (timerEnabled) {
			mShutterBtn.setImageDrawable(new ShutterDrawable(getContext(), ShutterDrawable.BtnStyle.VIDEO_TIMER, timerLimit));
		} else {
			mShutterBtn.setImageDrawable(new ShutterDrawable(getContext(), ShutterDrawable.BtnStyle.VIDEO_NORMAL));
		}
	}


}

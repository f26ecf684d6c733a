/*
 * Binds the video screen's child views once in the constructor and then drives them from the
 * caller. Taps and left flings become VideoViewActionListener actions, updateVideoView swaps the
 * layout between recording and idle, and preview tips fade in and are hidden later by a Handler
 * message. The listener stays null until initVideoViewListener is called, so the advance-parameter
 * button and fling do nothing before then. The Handler binds to the Looper of the thread that
 * constructs this object, so construction and the UI calls belong on the main thread.
 */
package com.renbenix.camera360.video.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.controller.CameraLayout;
import com.renbenix.camera360.camera.view.ThumbnailView;
import com.renbenix.camera360.camera.view.TimerCameraView;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.view.PreviewView;
import com.renbenix.camera360.lib.camera.view.ZoomAndAdvanceControlBar;
import com.renbenix.camera360.lib.camera.view.ZoomControlBarView;
import com.renbenix.camera360.ui.AnimUtils;
import com.renbenix.camera360.video.settings.VideoBussinessSettingModel;
import com.renbenix.camera360.video.settings.VideoSettingModel;
import com.renbenix.lib.ApiHelper;

import mineRio.Android.Camera360.R;

public class PGVideoView extends AbsVideoView implements OnClickListener {

    public PreviewView mPreviewView;
    public ZoomAndAdvanceControlBar mZoomControlBarView;
    public VideoTopMenuView mTopMenuView;
    public VideoBottomView mVideoBottomMenuView;
    public TimerCameraView mTimerCameraView;
    public CameraLayout cameraLayout;
    private ImageView mRecordingIcon;
    private TextView mRecordingTimeView;
    private VideoTouchView mVideoTouchView;
    private AbsVideoView.VideoViewActionListener listener;
    private View mTakePictureMask;
    private TextView mPreviewTips = null;
    /**
     * contentView must hold every id looked up here, because most results are used without null
     * checks; only the recording time view is checked later.
     */
    public PGVideoView(View contentView, Context cxt){
        cameraLayout = (CameraLayout) contentView.findViewById(R.id.layout_camera_container);
        //camera menu
        mTopMenuView = (VideoTopMenuView) contentView.findViewById(R.id.video_camera_menu_bar);
        // bottom view
        mVideoBottomMenuView = (VideoBottomView) contentView.findViewById(R.id.layout_camera_bottom_bar);
        // preview view
        mPreviewView = (PreviewView) contentView.findViewById(R.id.layout_camera_preview);
        mZoomControlBarView = (ZoomAndAdvanceControlBar) contentView.findViewById(R.id.layout_zoom_bar);
        mTimerCameraView = (TimerCameraView) contentView.findViewById(R.id.timer_rotate_view);
        mRecordingTimeView = (TextView) contentView.findViewById(R.id.recording_time);
        mRecordingIcon = (ImageView) contentView.findViewById(R.id.recording_icon);
        mVideoTouchView = (VideoTouchView) contentView.findViewById(R.id.touch_view);
        mTakePictureMask = contentView.findViewById(R.id.video_take_picture_mask);

        mAdvanceParamIndicator = (ImageView) contentView.findViewById(R.id.btn_advance_param);
        mAdvanceParamIndicator.setOnClickListener(this);

        // The top menu's timer indicator starts from the stored timer setting, turned into an
        // index using the shot limit.
        int timerShotLimit = CameraBusinessSettingModel.instance().getTimerShotLimit();
        mTopMenuView.updateTimerCamera(CameraBusinessSettingModel.instance().getTimerIndex(timerShotLimit));
        // The zoom bar starts hidden; showOrHideZoomControlView(true, ...) is what sets it up and
        // shows it.
        mZoomControlBarView.setVisibility(View.INVISIBLE);

        mPreviewTips = (TextView) contentView.findViewById(R.id.text_preview_info);

        mAdvanceParamGestureDetector = new GestureDetector(PgCameraApplication.getAppContext(),
                new GestureDetector.SimpleOnGestureListener(){
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Claiming the down event keeps the rest of the gesture flowing to this
                        // detector; returning false before a listener is set means the view stops
                        // getting this gesture and no fling is seen.
                        if (listener != null) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if (listener != null) {
                            // Only a mostly horizontal leftward fling faster than 800 px/s fires:
                            // vx -1200 with vy 300 fires, while vx -700, or vx -1200 with vy
                            // -1500, does not.
                            if (Math.abs(velocityX) > Math.abs(velocityY) && velocityX < -800) {
                                listener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_ADVANCE_PARAM, null);
                            }
                        }
                        return true;
                    }
                });

        mAdvanceParamFlingView = contentView.findViewById(R.id.advance_param_fling_view);
        mAdvanceParamFlingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mAdvanceParamGestureDetector.onTouchEvent(event);
            }
        });
    }

    public void setZoomIndex(int index){
        mZoomControlBarView.getZoomControlBarView().setZoomIndex(index);
    }

    /**
     * Feeds the zoom bar the current and maximum zoom from VideoSettingModel, the result of
     * isZoomSupported(false), and the callback for user changes.
     */
    public void initZoomControlView(ZoomControlBarView.OnZoomChangedListener mZoomChangedListener){
        boolean frontCam = VideoBussinessSettingModel.instance().isZoomSupported(false);
        int maxZoom = VideoSettingModel.instance().getMaxZoom();
        int currentZoom = VideoSettingModel.instance().getZoom();
        mZoomControlBarView.getZoomControlBarView().updateView(frontCam, maxZoom, currentZoom, mZoomChangedListener);
    }

    /**
     * These fields are declared after the constructor, but their null initializers run before its
     * body, so the constructor's assignments stand.
     */
    private View mAdvanceParamFlingView = null;

    private GestureDetector mAdvanceParamGestureDetector = null;

    private ImageView mAdvanceParamIndicator = null;
    /**
     * Both branches return true: showing initializes the bar with zoom and advance-parameter
     * support, and hiding forces it away and sets hide to !false.
     */
    public boolean showOrHideZoomControlView(boolean show, boolean isScreenLarge) {
        boolean hide;
        if (show) {
            boolean isZoomSupported = VideoBussinessSettingModel.instance().isZoomSupported(isScreenLarge);
            CameraSettingModel settingModel = CameraSettingModel.instance();
            mZoomControlBarView.initView(isZoomSupported, settingModel.isAdvanceParametersSupport(), false);
            hide = true;
        } else {
            mZoomControlBarView.hideForce();
            hide = !show;
        }
        return hide;
    }



    @Override
    public void updateTopMenuBar(Activity activity, boolean front, boolean flashBtn, boolean reviewBtn, boolean uploadFlag){
        mTopMenuView.update(activity, front, flashBtn, reviewBtn, uploadFlag);
    }



    /**
     * Cancels any pending auto-hide and removes the tip from layout; with enterValue false the
     * timer view returns if the timer switch is on, which is the path the auto-hide message takes.
     */
    public void hidePreviewTips(boolean enterValue) {
        handler.removeMessages(HIDE_PREVIEW_TEXT_TIPS_MSG);
        mPreviewTips.setVisibility(View.GONE);
        if(!enterValue) {
            if (CameraBusinessSettingModel.instance().getTimerSwitchState()) {
                mTimerCameraView.show();
            }
        }
    }

    /**
     * Cancelling first stops an earlier tip's hide message from cutting this one short. Null or
     * empty text only makes the tip invisible and leaves the timer view alone; otherwise the timer
     * view is hidden, and the hide message is queued 2000 ms after the show animation ends.
     */
    public void showPreviewTips(String tips) {
        handler.removeMessages(HIDE_PREVIEW_TEXT_TIPS_MSG);

        if (tips == null || "".equals(tips)) {
            mPreviewTips.setVisibility(View.INVISIBLE);
        } else {
            if (mTimerCameraView.getVisibility() == View.VISIBLE) {
                mTimerCameraView.hide();
            }
            mPreviewTips.setVisibility(View.VISIBLE);
            mPreviewTips.setText(tips);
            Animation takePicture = AnimationUtils.loadAnimation(mPreviewTips.getContext(), R.anim.preview_text_show);
            takePicture.setAnimationListener(new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    handler.sendEmptyMessageDelayed(HIDE_PREVIEW_TEXT_TIPS_MSG, 2000);
                }
            });
            mPreviewTips.startAnimation(takePicture);
        }
    }

    @Override
    public void updateVideoView(boolean isRecording){
        // Recording hides the top menu and shows the time; the zoom bar is also hidden when
        // isZoomSupported(true) reports no zoom.
        if(isRecording){
            mTopMenuView.setVisibility(View.INVISIBLE);
            showRecordingTime();
            if(!VideoBussinessSettingModel.instance().isZoomSupported(isRecording)){
                showOrHideZoomControlView(false, isRecording);
            }
            // On the device flagged by that GAdapter constant, when ApiHelper.AFTER_JELLY_BEAN_MR1
            // is false, zoom is reset to 0 in both the bar and the settings.
            if(GAdapter.IS_MEIZU_M032 && !ApiHelper.AFTER_JELLY_BEAN_MR1){
                mZoomControlBarView.getZoomControlBarView().setZoomIndex(0);
                VideoSettingModel.instance().setZoom(0);
            }
        }
        else {
            mTopMenuView.setVisibility(View.VISIBLE);
            hideRecordingTime();
        }
        // The bottom bar is updated in both states.
        mVideoBottomMenuView.updateBottomUI(isRecording);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_advance_param:
                if(listener != null)
                    listener.onActionPerformed(AbsVideoView.VideoViewActionListener.ACTION_ADVANCE_PARAM, null);
            break;

        }
    }

    public void setRecordingText(String text){
        if(mRecordingTimeView != null){
            mRecordingTimeView.setText(text);
        }
    }

    public void setRecordingTextColor(int color){
        if(mRecordingTimeView != null){
            mRecordingTimeView.setTextColor(color);
        }
    }

    /**
     * Text and icon toggle together, and INVISIBLE keeps their layout space so nearby views do not
     * move.
     */
    public void showRecordingTime(){
        if(mRecordingTimeView != null){
            mRecordingTimeView.setVisibility(View.VISIBLE);
            mRecordingIcon.setVisibility(View.VISIBLE);
        }
    }
    public void hideRecordingTime(){
        if(mRecordingTimeView != null){
            mRecordingTimeView.setVisibility(View.INVISIBLE);
            mRecordingIcon.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * The mask goes GONE when the 200 ms fade ends, and isInTakeAnimation reads exactly that
     * visibility.
     */
    public void doTakeAnimation(){
        mTakePictureMask.setVisibility(View.VISIBLE);
        AnimUtils.fadeOut(mTakePictureMask, 0f, 1.0f, 200l, new AnimationAdapter(){
            @Override
            public void onAnimationEnd(Animation animation) {
                mTakePictureMask.setVisibility(View.GONE);
            }
        });
    }

    public boolean isInTakeAnimation(){
        return mTakePictureMask.getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * The same action listener reaches both bars and this view's own click and fling handling,
     * while gestures on the touch view go to videoGestureListener.
     */
    public void initVideoViewListener(AbsVideoView.VideoViewActionListener listener, VideoTouchView.VideoGestureListener videoGestureListener){
        this.listener = listener;
        mTopMenuView.initTopViewListener(listener);
        mVideoBottomMenuView.initTopViewListener(listener);
        mVideoTouchView.setGestureListener(videoGestureListener);
    }

    /**
     * needRemove hides the thumbnail but keeps its space; otherwise it is shown, enabled and given
     * the bitmap, animated on request. Nothing happens if the bottom bar has no thumbnail view.
     */
    public void updateThumbView(boolean needRemove, Bitmap thumb, boolean animation) {
        ThumbnailView thumbnailView = mVideoBottomMenuView.getThumbnailView();
        if(thumbnailView != null){//add for null point exception
            if(needRemove) {
                thumbnailView.setVisibility(View.INVISIBLE);
            }
            else {
                thumbnailView.setVisibility(View.VISIBLE);
                thumbnailView.setEnabled(true);
                thumbnailView.setThumb(thumb, animation);
            }
        }

    }
    private static final int HIDE_PREVIEW_TEXT_TIPS_MSG = 1;
    /**
     * The only message handled is HIDE_PREVIEW_TEXT_TIPS_MSG, which calls hidePreviewTips(false)
     * so the timer view can come back.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_PREVIEW_TEXT_TIPS_MSG:
                    hidePreviewTips(false);
                    break;
            }
        }
    };

}

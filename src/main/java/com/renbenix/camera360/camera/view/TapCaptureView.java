/*
 * Holds the preview frame rectangle and the tap-tip rectangle, serves both to its child views
 * through PreviewRectInterface, and turns raw touches on a child touch area into gesture callbacks
 * for one external listener. onFinishInflate looks up the children, registers this view as their
 * rectangle source and installs the detectors, so the setters that reach those children work only
 * after inflation. A touch goes to a ScaleGestureDetector and then to a GestureDetector. Each
 * detector callback returns whatever the listener returns. With no listener set, neither detector
 * receives events and touches are reported as not consumed.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.renbenix.camera360.base.BaseView;
import com.renbenix.camera360.photoedit.PreviewRectInterface;

import mineRio.Android.Camera360.R;

public class TapCaptureView extends BaseView implements PreviewRectInterface {
    private TapCaptureTipView mTapCaptureTipView = null;
    private PreviewFrameView previewFrameView;
    private OnCustomGestureListener mOnCustomGestureListener;
    /**
     * Set through setHaveTouchScreen, which also shows the tip view for two seconds when it is
     * true.
     */
    private boolean haveTouchScreen = false;
    /**
     * Read by PreviewFrameView through getFrameRect; a null value hides that view.
     */
    private Rect frameRect = null;
    /**
     * Read by the tip view through getTouchTapRect each time it draws.
     */
    private Rect touchTipRect = null;
    private ScaleGestureDetector mScaleGestureDetector = null;
    private GestureDetector mGestureDetector = null;

    public TapCaptureView(Context context) {
        super(context);
        mOnCustomGestureListener = null;
    }

    public TapCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOnCustomGestureListener = null;
    }

    @Override
    public Rect getFrameRect() {
        return frameRect;
    }
    @Override
    public Rect getTouchTapRect() {
        return touchTipRect;
    }
    public boolean haveTouchScreen() {
        return haveTouchScreen;
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain views with these ids and types, since they are cast and
        // used at once.
        mTapCaptureTipView = (TapCaptureTipView) findViewById(R.id.tap_capture_tip_view);
        mTapCaptureTipView.setPreviewRectInterface(this);
        previewFrameView = (PreviewFrameView) findViewById(R.id.camera_preview_frame_view);
        previewFrameView.setPreviewRectInterface(this);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mOnCustomGestureListener != null) {
                    if (mOnCustomGestureListener.onScale(detector)) {
                        return true;
                    }
                }

                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (mOnCustomGestureListener != null) {
                    if (mOnCustomGestureListener.onScaleBegin(detector)) {
                        return true;
                    }
                }

                return false;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (mOnCustomGestureListener != null) {
                    mOnCustomGestureListener.onScaleEnd(detector);
                }
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (mOnCustomGestureListener != null) {
                    if (mOnCustomGestureListener.onDown(e)) {
                        return true;
                    }
                }

                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mOnCustomGestureListener != null) {
                    if (mOnCustomGestureListener.onFling(e1, e2, velocityX, velocityY)) {
                        return true;
                    }
                }

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // During a pinch the scroll goes to the default SimpleOnGestureListener handling,
                // which returns false, so the listener does not get a scroll on top of the scale.
                if (mScaleGestureDetector.isInProgress()) {
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }

                if (mOnCustomGestureListener != null) {
                    if (mOnCustomGestureListener.onScroll(e1, e2, distanceX, distanceY)) {
                        return true;
                    }
                }

                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mOnCustomGestureListener != null) {
                    if (mOnCustomGestureListener.onSingleTapUp(e)) {
                        return true;
                    }
                }

                return false;
            }
        });
        mGestureDetector.setIsLongpressEnabled(true);
        findViewById(R.id.touch_view).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The scale result is computed before the condition, so the gesture detector still
                // sees an event the scale detector consumed, and isInProgress in onScroll already
                // reflects that event.
                boolean scaleEvent = false;
                if (mOnCustomGestureListener != null) {
                    scaleEvent = mScaleGestureDetector.onTouchEvent(event);
                }
                if ((mOnCustomGestureListener != null?mGestureDetector.onTouchEvent(event):false) || scaleEvent) {
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * A null rect hides PreviewFrameView and a non-null one shows it; call only after inflation.
     */
    public void setFrameRect(Rect rect) {
        frameRect = rect;
        if(frameRect == null){
            previewFrameView.setVisibility(View.GONE);
        }else {
            previewFrameView.setVisibility(View.VISIBLE);
        }
    }

    public void setHaveTouchScreen(boolean have) {
        haveTouchScreen = have;
        mTapCaptureTipView.setTouchShotOn(have);
    }

    public void setOnCustomGentureListener(OnCustomGestureListener listener) {
        mOnCustomGestureListener = listener;
    }

    /**
     * Redraws only a visible tip. A hidden tip reads the new rect through getTouchTapRect when it
     * is next drawn.
     */
    public void setTouchTipRect(Rect rect) {
        touchTipRect = rect;
        if (mTapCaptureTipView.getVisibility() == View.VISIBLE) {
            mTapCaptureTipView.invalidate();
        }
    }

    /**
     * Callbacks that return a boolean report whether the event was consumed, and that value is
     * passed back to the detectors; onScaleEnd has no result.
     */
    public interface OnCustomGestureListener {
        boolean onDown(MotionEvent e);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onScale(ScaleGestureDetector detector);

        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);

        boolean onSingleTapUp(MotionEvent e);

    }
}

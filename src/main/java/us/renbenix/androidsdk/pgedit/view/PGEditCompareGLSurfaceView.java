package us.renbenix.androidsdk.pgedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import us.renbenix.androidsdk.PGGLSurfaceView;

/**
 * The editor's photo area: a GL view (the engine draws into it) under an image view that shows
 * the current step's photo, both centred. Pressing the area compares: on the first-level screen the
 * GL view holds the original, which shows while the finger is down; inside a menu the GL view holds
 * the live effect and is hidden while the finger is down, so the photo without it shows. Menus
 * add their own views (crop frame, overlays) on top.
 */
public class PGEditCompareGLSurfaceView extends FrameLayout {

    private static final int TOUCH_STOP = 0;
    private static final int TOUCH_DOWN_SHOW = 1;
    private static final int TOUCH_DOWN_HIDE = 2;

    private final PGGLSurfaceView mPGGLSurfaceView;
    private final ImageView mImageView;
    private int mTouchMode = TOUCH_DOWN_SHOW;
    private boolean mTouchOpen = true;

    public PGEditCompareGLSurfaceView(Context context) {
        this(context, null);
    }

    public PGEditCompareGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPGGLSurfaceView = new PGGLSurfaceView(context);
        mPGGLSurfaceView.setVisibility(INVISIBLE);
        addView(mPGGLSurfaceView, new LayoutParams(0, 0, Gravity.CENTER));
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mImageView, new LayoutParams(0, 0, Gravity.CENTER));
    }

    public PGGLSurfaceView getPGGLSurfaceView() {
        return mPGGLSurfaceView;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setImageViewPhoto(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    public void setImageViewLayoutParam(int width, int height) {
        mImageView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
    }

    public void setGLSurfaceViewLayoutParam(int width, int height) {
        mPGGLSurfaceView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
    }

    public void showPGGLSurfaceView() {
        mPGGLSurfaceView.setVisibility(VISIBLE);
    }

    public void hidePGGLSurfaceView() {
        mPGGLSurfaceView.setVisibility(INVISIBLE);
    }

    /**
     * Hides the photo so that what the GL view draws is seen.
     */
    public void hideCompareView() {
        mImageView.setVisibility(INVISIBLE);
    }

    public void showCompareView() {
        mImageView.setVisibility(VISIBLE);
    }

    public void closeTouch() {
        mTouchOpen = false;
    }

    public void openTouch() {
        mTouchOpen = true;
    }

    /**
     * First-level screen: the original (GL view) shows while pressed.
     */
    public void setGlSurfaceViewDownShowTouchListener() {
        mTouchMode = TOUCH_DOWN_SHOW;
    }

    /**
     * Inside a menu: the live effect (GL view) hides while pressed.
     */
    public void setGlSurfaceViewDownHideTouchListener() {
        mTouchMode = TOUCH_DOWN_HIDE;
    }

    /**
     * Presses compare nothing (a menu's own view takes the touches).
     */
    public void setStopTouchListener() {
        mTouchMode = TOUCH_STOP;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchOpen || mTouchMode == TOUCH_STOP) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mTouchMode == TOUCH_DOWN_SHOW) {
                    showPGGLSurfaceView();
                    hideCompareView();
                } else {
                    hidePGGLSurfaceView();
                    showCompareView();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchMode == TOUCH_DOWN_SHOW) {
                    showCompareView();
                    hidePGGLSurfaceView();
                } else {
                    showPGGLSurfaceView();
                    hideCompareView();
                }
                return true;
            default:
                return true;
        }
    }
}

/*
 * Paints live-view bitmaps onto this surface, scaled to fit and centered on black, and reports
 * when the on-screen image rectangle changes size. drawFrame is the entry point: it compares each
 * bitmap's size with the last one seen. On a change it only records the new size and blanks the
 * surface, so drawing resumes with the next frame. The fitted rectangle is kept in mLiveviewFrame
 * for getLiveviewFrame, and the optional listener is told when its width or height changes.
 */
package com.renbenix.camera360.sony.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

public class SonyLiveViewSurfaceView extends SurfaceView {
    private static final String TAG = SonyLiveViewSurfaceView.class.getSimpleName();

    /**
     * Dithering paint shared by every bitmap draw in drawFrame.
     */
    private final Paint mFramePaint;


    /**
     * Size of the last bitmap seen; starting at 0 makes the first frame always count as a size
     * change.
     */
    private int mPreviousWidth = 0;
    private int mPreviousHeight = 0;

    /**
     * Rectangle the last frame was drawn into; it starts empty, so the first drawn frame reports a
     * change from 0 x 0.
     */
    private Rect mLiveviewFrame = new Rect();

    public SonyLiveViewSurfaceView(Context context) {
        super(context);

        mFramePaint = new Paint();
        mFramePaint.setDither(true);
    }

    public SonyLiveViewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mFramePaint = new Paint();
        mFramePaint.setDither(true);
    }

    public SonyLiveViewSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mFramePaint = new Paint();
        mFramePaint.setDither(true);
    }

    private void drawBlackFrame() {
        Canvas canvas = getHolder().lockCanvas();
        // lockCanvas gives null when the surface is not available, and then nothing is painted.
        if (canvas == null) {
            return;
        }

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        Rect finalRect = new Rect(0, 0, getWidth(), getHeight());
        canvas.drawRect(finalRect, paint);
        getHolder().unlockCanvasAndPost(canvas);
    }

    private void onDetectedFrameSizeChanged(int width, int height) {
        Log.d(TAG, "Change of aspect ratio detected");

        mPreviousWidth = width;
        mPreviousHeight = height;

        // Each call locks, fills and posts one canvas, so three successive posted buffers are
        // painted black.
        drawBlackFrame();
        drawBlackFrame();
        drawBlackFrame();
    }


    public void drawFrame(Bitmap bitmap) {
        // detect frame size change
        if (bitmap.getWidth() == mPreviousWidth
                && bitmap.getHeight() == mPreviousHeight) {
            // same
        } else {
            onDetectedFrameSizeChanged(bitmap.getWidth(), bitmap.getHeight());
            // The bitmap that revealed the change is not drawn; the next one of the same size is.
            return;
        }

        // draw frame
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }

        int liveviewWidth = bitmap.getWidth();
        int liveviewHeight = bitmap.getHeight();
        Rect sourceFrame = new Rect(0, 0, liveviewWidth, liveviewHeight);

        int screenWidth = getWidth();
        int screenHeight = getHeight();

        // fit inside the surface, keeping the aspect ratio.
        float scale = Math.min((float) screenWidth / liveviewWidth, (float) screenHeight / liveviewHeight);

        // Example: a 640x480 bitmap on a 1920x1080 surface gives scale min(3.0, 2.25) = 2.25, so
        // width 1440, height 1080, left 240, top 0.
        int width = (int) (scale * liveviewWidth);
        int height = (int) (scale * liveviewHeight);

        int left = (screenWidth - width) / 2;
        int top = (screenHeight - height) / 2;

        // Right and bottom mirror left and top, so the rect stays centered; its width can be one
        // more than the computed width when the leftover space is odd.
        Rect destinationFrame = new Rect(left, top, screenWidth - left, screenHeight - top);
        Rect preFrame = mLiveviewFrame;
        mLiveviewFrame = destinationFrame;

        // notify the liview frame size change
        if (mLiveviewFrame != null) {
            // The listener runs on the caller's thread while the canvas is still locked, and only
            // when the destination width or height differs from the previous frame's.
            if (  (preFrame.width() != mLiveviewFrame.width() )
               || ( preFrame.height() != mLiveviewFrame.height())) {

                if( mListener != null ) {
                    mListener.onSonyLiveViewSizeChanged(
                            preFrame.width(),
                            preFrame.height(),
                            mLiveviewFrame.width(),
                            mLiveviewFrame.height()
                    );
                }

            }
        }



        // fill with background color
        canvas.drawColor(0xff000000);

        // draw image on
        canvas.drawBitmap(bitmap, sourceFrame, destinationFrame, mFramePaint);

        // commit image
        getHolder().unlockCanvasAndPost(canvas);
    }

    public Rect getLiveviewFrame() {
        return mLiveviewFrame;
    }

    private  OnLiveViewSizeChangedListener mListener;

    public interface OnLiveViewSizeChangedListener{
        void onSonyLiveViewSizeChanged(int preWidth, int preHeight, int currentWidth, int currentHeight );
    }

    public void setOnLiveViewSizeChangedListener(OnLiveViewSizeChangedListener listener ) {
        mListener = listener;
    }


}

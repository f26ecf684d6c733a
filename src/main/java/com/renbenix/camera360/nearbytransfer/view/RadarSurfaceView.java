/*
 * Draws an animated radar of four concentric rings that grow outward and fade. A background
 * SurfaceThread redraws about every 40 ms and shares doDraw with onDraw. Each frame moves every
 * ring outward by 1.5 dp and sets its alpha from its radius. When the offset reaches one ring
 * spacing it wraps to zero, so the pattern loops without a jump. The centre is either the view's
 * own middle or the middle of an align view, converted to this view's coordinates.
 */
package com.renbenix.camera360.nearbytransfer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;

public class RadarSurfaceView extends SurfaceView implements Callback {

    private SurfaceThread mSurfaceThread;

    /**
     * Current outward shift in px applied to every ring, kept in [0, mDiff).
     */
    private int mRingOffset;

    /**
     * Spacing between rings in px, 60 dp.
     */
    private int mDiff;

    private int mCenterX = 0;
    private int mCenterY = 0;

    private int mColorA = 255;
    private int mColorR = 196;
    private int mColorG = 196;
    private int mColorB = 196;

    private Paint mPaint;

    private Style mPaintStyle = Style.STROKE;

    private float mDensity = 1.0f;

    private View mAlignView;

    /**
     * A first entry of -1 marks the location as not yet measured; doDraw fills it in.
     */
    private int[] mAlignViewLocation;

    private int[] mLocation;

    public RadarSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public RadarSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RadarSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // A SurfaceView skips onDraw by default; this turns onDraw on, and onDraw is used as the
        // fallback path when the surface is not valid.
        setWillNotDraw(false);
        getHolder().addCallback(this);
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(mPaintStyle);
        mPaint.setStrokeWidth(0.8f * mDensity);

        mDiff = (int) (60 * mDensity);

        mAlignViewLocation = new int[] {
            -1, -1
        };
        mLocation = new int[2];
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(0xffededed);
        doDraw(canvas);
    }

    /**
     * Synchronized because both the UI thread, through onDraw, and SurfaceThread call it, and each
     * call moves mRingOffset forward.
     */
    private synchronized void doDraw(Canvas canvas) {
        if (mAlignView != null) {
            // The align view's centre is measured once and then cached. A view whose window x is 0
            // or less is measured again on every frame.
            if (mAlignViewLocation[0] <= 0) {
                mAlignView.getLocationInWindow(mAlignViewLocation);
                getLocationInWindow(mLocation);
                // Window coordinates of the align view's centre minus this view's window origin
                // give the centre in this view's own coordinates.
                mCenterX = mAlignViewLocation[0] + mAlignView.getWidth() / 2 - mLocation[0];
                mCenterY = mAlignViewLocation[1] + mAlignView.getHeight() / 2 - mLocation[1];
            }
        } else {
            mCenterX = canvas.getWidth() / 2;
            mCenterY = canvas.getHeight() / 2;
        }

        // Alpha falls off linearly across four spacings. With mDiff 120 and offset 0, the four
        // rings get 255, 191, 127 and 63, and the outer ring reaches almost zero just before the
        // offset wraps.
        int color0 = Color.argb((int) (mColorA * (1 - (double) (mRingOffset) / (4 * mDiff))), mColorR, mColorG, mColorB);
        mPaint.setColor(color0);
        canvas.drawCircle(mCenterX, mCenterY, 0.5f * mDiff + mRingOffset, mPaint);

        int color1 = Color.argb((int) (mColorA * (1 - (double) (mRingOffset + 1 * mDiff) / (4 * mDiff))), mColorR, mColorG, mColorB);
        mPaint.setColor(color1);
        canvas.drawCircle(mCenterX, mCenterY, 1.5f * mDiff + mRingOffset, mPaint);

        int color2 = Color.argb((int) (mColorA * (1 - (double) (mRingOffset + 2 * mDiff) / (4 * mDiff))), mColorR, mColorG, mColorB);
        mPaint.setColor(color2);
        canvas.drawCircle(mCenterX, mCenterY, 2.5f * mDiff + mRingOffset, mPaint);

        int color3 = Color.argb((int) (mColorA * (1 - (double) (mRingOffset + 3 * mDiff) / (4 * mDiff))), mColorR, mColorG, mColorB);
        mPaint.setColor(color3);
        canvas.drawCircle(mCenterX, mCenterY, 3.5f * mDiff + mRingOffset, mPaint);

        // Compound assignment truncates to int: at density 1.5 the step of 2.25 advances 2 px per
        // frame, and at density 2 it advances 3 px.
        mRingOffset += 1.5 * mDensity;
        // Wrapping at one spacing puts each ring where the next inner ring started, so the loop
        // looks continuous.
        if (mRingOffset >= mDiff) {
            mRingOffset = 0;
        }
    }

    public void setAlignView(View view) {
        this.mAlignView = view;
        // Requests a redraw so a frame can appear with the new centre; once SurfaceThread is
        // running it redraws every cycle anyway.
        postInvalidate();
    }

    public void setCirclePaint(Style paintStyle, int a, int r, int g, int b) {
        mColorA = a;
        mColorR = r;
        mColorG = g;
        mColorB = b;
        mPaint.setStyle(mPaintStyle = paintStyle);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread is made for each surface; the earlier one was told to stop in
        // surfaceDestroyed.
        mSurfaceThread = new SurfaceThread(this, holder);
        mSurfaceThread.mStart = true;
        mSurfaceThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag before interrupting matters, because an interrupt during the inner
        // sleep is caught by the loop's own catch, and only the flag ends the loop.
        mSurfaceThread.mStart = false;
        mSurfaceThread.interrupt();
    }

    public class SurfaceThread extends Thread {

        private RadarSurfaceView mRadarSurfaceView;

        private SurfaceHolder mSurfaceHolder;

        public boolean mStart = false;

        public SurfaceThread(RadarSurfaceView surfaceView, SurfaceHolder surfaceHolder) {
            this.mRadarSurfaceView = surfaceView;
            this.mSurfaceHolder = surfaceHolder;
        }

        @Override
        public void run() {
            try {
                // Waits 600 ms before the first frame.
                Thread.sleep(600);

                while (mStart) {
                    Canvas canvas = null;
                    try {
                        // While the surface is not valid, frames go through postInvalidate and
                        // onDraw instead of locking the canvas.
                        if (!mSurfaceHolder.getSurface().isValid()) {
                            mRadarSurfaceView.postInvalidate();
                        } else {
                            canvas = mSurfaceHolder.lockCanvas();
                            // The surface path clears to white, while onDraw fills with light grey
                            // before calling doDraw.
                            canvas.drawColor(0xffffffff);

                            mRadarSurfaceView.doDraw(canvas);

                            mSurfaceHolder.unlockCanvasAndPost(canvas);
                        }
                        // A 40 ms pause gives roughly 25 frames a second, minus the drawing time.
                        Thread.sleep(40);
                    } catch (Exception e) {
                        // 如果canvas有异常出现，则使用postInvalidate进行重绘
                        mRadarSurfaceView.postInvalidate();
                    }
                }
            } catch (InterruptedException e) {

            } catch (Exception e) {

            }
        }
    }
}

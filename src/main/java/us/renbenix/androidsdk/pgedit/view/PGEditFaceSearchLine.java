/*
 * Animates a line bitmap sweeping down between two heights and restarts it at the top once it
 * passes the bottom. Callers set the width and range with setWidth and setDrawHeight, then call
 * init to load and scale the bitmap and compute the per-frame step. recycle frees the bitmap,
 * which also ends the redraw loop in onDraw.
 */
package us.renbenix.androidsdk.pgedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import us.renbenix.androidsdk.pgedit.PGEditTools;

public class PGEditFaceSearchLine extends View {
    /**
     * One sweep lasts TIME ms at one frame every DELAY_TIME ms, which makes 75 frames.
     */
    private static final long TIME = 1500;
    private static final long DELAY_TIME = 20;

    private Bitmap mLineBitmap;
    private float mStart;
    private float mEnd;
    private float mWidth;
    private float mStep;
    private float mTop;

    public PGEditFaceSearchLine(Context context) {
        super(context);
    }

    public PGEditFaceSearchLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PGEditFaceSearchLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init() {
        mLineBitmap = BitmapFactory.decodeResource(getResources(), PGEditTools.getDrawable(this.getContext(),"pg_sdk_edit_face_point_search_line"));

        mTop = mStart;
        // Splits the range over 1500 / 20 = 75 frames; with start 0 and end 300 the line moves 4
        // px per frame.
        mStep = (mEnd - mStart) / (((float) TIME) / DELAY_TIME);
        Matrix matrix = new Matrix();
        // Uniform scale so the bitmap's width becomes mWidth. createBitmap can return the source
        // object itself, which must then not be recycled.
        float scale = mWidth / mLineBitmap.getWidth();
        matrix.postScale(scale, scale);
        Bitmap bitmap = Bitmap.createBitmap(mLineBitmap, 0, 0, mLineBitmap.getWidth(), mLineBitmap.getHeight(), matrix, false);
        if (bitmap != mLineBitmap) {
            mLineBitmap.recycle();
            mLineBitmap = bitmap;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each draw schedules the next one 20 ms later, so the loop runs while the bitmap is alive
        // and stops after recycle(). init must have run first, because mLineBitmap is null before
        // it.
        if (!mLineBitmap.isRecycled()) {
            canvas.drawBitmap(mLineBitmap, 0, mTop, null);
            mTop += mStep;
            if (mTop > mEnd) {
                mTop = mStart;
            }
            postInvalidateDelayed(DELAY_TIME);
        }
    }

    public void recycle() {
        if (mLineBitmap != null && !mLineBitmap.isRecycled()) {
            mLineBitmap.recycle();
        }
    }

    public void setDrawHeight(float start, float end) {
        this.mStart = start;
        this.mEnd = end;
    }

    public void setWidth(float width) {
        mWidth = width;
    }
}

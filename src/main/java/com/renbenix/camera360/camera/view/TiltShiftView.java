/*
 * Draws the tilt-shift overlay: two translucent bands on either side of a clear focus strip, laid
 * out horizontally or vertically, and turns drags into the strip's position and thickness.
 * centerPosition and size are percentages of the view's extent. onScroll updates them, onDraw
 * renders them, and getEffectAppend turns them into effect parameters using the view size from the
 * last draw. Tap, fling and scale gestures are passed to an external listener. A
 * TipRectChangedListener receives the band rectangles when the view size or direction changes.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.renbenix.camera360.photoedit.effect.EffectAppend;
import com.renbenix.camera360.photoedit.effect.EffectAppendTiltShiftLine;
import com.renbenix.camera360.photoedit.effect.EffectFactory;

public class TiltShiftView extends View implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
    public static final int TILF_HOR = 0;
    public static final int TILF_VERTICAL = 1;
    private static final int TILTSHIF_BG_COLOR = 0x60090909;
    private GestureDetector mGestureDetector = null;
    private ScaleGestureDetector scaleGestureDetector = null;
    /**
     * Centre of the strip as a percentage, 0 to 100, along the view's height for horizontal and
     * its width for vertical.
     */
    private float centerPosition = 50;
    /**
     * Strip thickness as a percentage.
     */
    private float size = 10;
    private int direct = TILF_HOR;
    /**
     * Starts at -1 so the first draw counts as a change.
     */
    private int lastDirect = -1;
    private  TapCaptureView.OnCustomGestureListener customGestureListener = null;
    /**
     * Updated in onDraw, so these stay zero until the view has been drawn once.
     */
    private int bgW = 0;
    private int bgH = 0;
    private Rect canvasRect = new Rect();
    private Rect lastRect = null;

    private TipRectChangedListener listener = null;

    public TiltShiftView(Context context) {
        super(context);
        init(context);
    }

    public TiltShiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, this);
        mGestureDetector.setIsLongpressEnabled(true);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
    }

    public EffectAppend getEffectAppend() {
        // When the factory does not return a tilt-shift line append, the fallback from build(null)
        // is returned without the values below.
        EffectAppend append = EffectFactory.getEffectAppend("C360_TiltShift_Other_Line", null);
        if (append instanceof EffectAppendTiltShiftLine) {
            EffectAppendTiltShiftLine appendTiltShiftLine = (EffectAppendTiltShiftLine) append;
            if (direct == TILF_HOR) {
                // Horizontal uses 90 degrees with centre (0.5, centerPosition/100); centre 50
                // gives (0.5, 0.5).
                appendTiltShiftLine.setDegree(90);
                appendTiltShiftLine.setCenterPoint(0.5f, centerPosition / 100f);
            } else {
                appendTiltShiftLine.setDegree(0);
                appendTiltShiftLine.setCenterPoint(centerPosition / 100f, 0.5f);
            }

            appendTiltShiftLine.setBgRect(bgW,bgH);
            // A size of 10 becomes a width of 0.1.
            appendTiltShiftLine.setWidth(size / 100f);
            append = appendTiltShiftLine;
        } else {
            append = EffectAppendTiltShiftLine.build(null);
        }
        return append;
    }

    public int getTilfShiftDirect() {
        return direct;
    }


    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Always returns true, so the gesture detector tracks the gesture whatever the listener
        // returns.
        if(customGestureListener!=null){
            customGestureListener.onDown(e);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect leftRect = new Rect();
        Rect rightRect = new Rect();
        Paint mPaint = new Paint();
        canvasRect.set(0,0,getWidth(),getHeight());
        bgW = canvasRect.width();
        bgH = canvasRect.height();
        // Only the view bounds and the direction are compared, so dragging the strip does not
        // notify the listener; the first draw counts as a change because lastRect starts null.
        boolean rectChanged = !(canvasRect.equals(lastRect) && lastDirect == direct);

        // keep a copy; canvasRect is reused on every draw
        lastRect = new Rect(canvasRect);
        lastDirect = direct;

        mPaint.setColor(TILTSHIF_BG_COLOR);
        mPaint.setStyle(Paint.Style.FILL);
        switch (direct) {
            case TILF_HOR:
                // With height 1000, centre 50 and size 10: t1 = 50, top = 450 and bottom = 550, so
                // the bands cover 0–450 and 550–1000. Only the top value is clamped.
                int top = (int) (getHeight() * centerPosition / 100f);
                int t1 = (int) (getHeight() * size / 200f);
                top -= t1;
                int bottom = top + 2 * t1;
                if (top < 0)
                    top = 0;

                leftRect.set(0, 0, getWidth(), top);
                canvas.drawRect(leftRect, mPaint);
                rightRect.set(0, bottom, getWidth(), getHeight());
                canvas.drawRect(rightRect, mPaint);
                // The top band is passed first and the bottom band second.
                if (rectChanged && listener != null) {
                    listener.change(leftRect, rightRect, direct);
                }

                break;
            case TILF_VERTICAL:
                // The same layout as the horizontal case along x: the first band lies left of the
                // strip and the second right of it.
                int left = (int) (getWidth() * centerPosition / 100f);
                int t2 = (int) (getWidth() * size / 200f);
                left -= t2;
                int right = left + 2 * t2;
                if (left < 0)
                    left = 0;

                leftRect.set(0, 0, left, getHeight());
                canvas.drawRect(leftRect, mPaint);
                rightRect.set(right, 0, getWidth(), getHeight());
                canvas.drawRect(rightRect, mPaint);
                if (rectChanged && listener != null) {
                    listener.change(leftRect, rightRect, direct);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if(customGestureListener!=null){
            if(customGestureListener.onFling(e1, e2, velocityX, velocityY)){
                return true;
            }
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if(customGestureListener!=null){
            if(customGestureListener.onScale(detector)){
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if(customGestureListener!=null){
            if(customGestureListener.onScaleBegin(detector)){
                return true;
            }
        }

        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

        if(customGestureListener!=null){
            customGestureListener.onScaleEnd(detector);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        if (Math.abs(distanceX) > Math.abs(distanceY)) {// 只响应X和Y最大变化的哪个轴的值
            distanceY = 0;
        } else {
            distanceX = 0;
        }

        int height = getHeight();
        int width = getWidth();
        switch (direct) {
            case TILF_HOR:
                // Scroll distances are the previous position minus the current one, so subtracting
                // moves the centre with the finger; it is clamped to 0 through height.
                float dy = centerPosition * height / 100f;
                dy -= distanceY;
                if (dy < 0)
                    dy = 0;
                if (dy > height)
                    dy = height;

                centerPosition = dy * 100f / height;
                // The horizontal component changes thickness at half rate: with width 1000 and
                // size 10, ds = 100, and a 40 px drag to the right (distanceX -40) gives ds = 120,
                // so size becomes 12. The minimum uses integer width/50, which is 2 percent.
                float ds = size * width / 100f;
                ds -= distanceX / 2f;
                if (ds < width / 50)
                    ds = width / 50;
                if (ds > width)
                    ds = width;
                size = ds * 100f / width;
                break;
            case TILF_VERTICAL:
                float dx = centerPosition * width / 100f;
                dx -= distanceX;
                if (dx < 0)
                    dx = 0;
                if (dx > width)
                    dx = width;
                centerPosition = dx * 100f / width;
                float ds1 = size * height / 100f;
                ds1 -= distanceY / 2f;
                if (ds1 < height / 50)
                    ds1 = height / 50;
                if (ds1 > height)
                    ds1 = height;
                size = ds1 * 100f / height;
                break;
            default:
                break;
        }
        invalidate();
        // Returns false even after handling, so onTouchEvent also passes move events to the scale
        // detector.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if(customGestureListener!=null){
            if(customGestureListener.onSingleTapUp(e)){
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean behavior = false;
        // The scale detector sees an event only when the gesture detector did not consume it;
        // because onDown returns true, down events stop here.
        if (mGestureDetector != null) {
            behavior = mGestureDetector.onTouchEvent(event);
        }
        if (behavior) {
            return true;
        }

        if (scaleGestureDetector != null) {
            behavior = scaleGestureDetector.onTouchEvent(event);
        }
        if (behavior) {
            return true;
        }
        return false;
    }

    public int refreshTilfShiftUI() {
        // Any value other than vertical becomes vertical, and vertical becomes horizontal; the new
        // direction is returned.
        direct = direct == TILF_VERTICAL ? TILF_HOR : TILF_VERTICAL;
        invalidate();
        return direct;
    }

    public void resetTilfShiftDirect() {
        // Does not invalidate, so the change shows on the next redraw.
        direct = TILF_HOR;
    }
    /**
     * The first rect is the top or left band and the second is the bottom or right band, as drawn
     * in onDraw.
     */
    public interface TipRectChangedListener{
        public void change(Rect outRect,Rect inRect,int direct);
    }

    public void setListener(TipRectChangedListener listener) {
        this.listener = listener;
    }

    public void setOnCustomGentureListener(TapCaptureView.OnCustomGestureListener onCustomGestureListener) {
        customGestureListener = onCustomGestureListener;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}

/*
 * Draws a translucent black thick arc band behind an ArcSeekBar, copying the bar's center, radius,
 * angles and height at each measure. setArc must run before the first measure or onMeasure throws.
 * show() and hide() animate a rotation with a Scroller whose x value is read as degrees: show
 * turns from the sweep plus 30 degrees back to 0, hide turns from 0 out to that angle and the next
 * draw then sets the view GONE. The band covers every arc row, or only the selected row when
 * mCurrentArcIndex is in range.
 */
package com.renbenix.camera360.camera.view.arcseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public class SectorDrawable extends View {
    /**
     * Target state; it flips as soon as show() or hide() starts, before the animation ends.
     */
    private boolean visibility = false;
    private Paint mPaint;
    private float mArcCenterX;
    private float mArcCenterY;
    private float mArcCircleRadius;
    private float mArcStartAngleRadian;
    private float mArcSweepAngleRadian;
    private int mCurrentArcIndex;

    private int mArcCount;
    private RectF mArcCircleRect;
    private int arcHeight;
    private int increaceHeight;
    private ArcSeekBar mArc;
    private int storkeWidth;
    private Scroller mAnimScroller;

    /**
     * Extra height, half of which is added above the band.
     */
    private int mBonusHeight;

    public SectorDrawable(Context context) {
        this(context, null);

    }

    public SectorDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }



    private void computeCurrentSector(Canvas canvas) {
        // Height 60, no increase, 3 rows: an index out of range gives a 180 wide stroke shifted 60
        // down, while index 1 gives a 60 wide stroke shifted 60 down.
        if (mCurrentArcIndex < 0 || mCurrentArcIndex >= mArcCount) {
            storkeWidth = (arcHeight + increaceHeight) * mArcCount;
            canvas.translate(0, (arcHeight + increaceHeight) / 2f * (mArcCount-1));

        } else {
            storkeWidth = (arcHeight + increaceHeight);
            canvas.translate(0, (arcHeight + increaceHeight) * mCurrentArcIndex);

        }
        mPaint.setStrokeWidth(storkeWidth);

    }

    private int dpToPixel(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        // Alpha 80 of 255 keeps the band see-through.
        mPaint.setAlpha(80);
        mPaint.setStyle(Style.STROKE);

        // -1 selects the whole band rather than one row.
        mCurrentArcIndex = -1;

        mArcCount = 1;
        increaceHeight = dpToPixel(0);
        mBonusHeight = dpToPixel(40);

        mAnimScroller = new Scroller(getContext(), new DecelerateInterpolator());
    }

    private void initArcParameter() {
        if (mArc == null) {
            throw new RuntimeException("ArcSeekBar must be set by setArc before using this widget!");
        }
        mArcCenterX = mArc.getArcCenterX();
        mArcCenterY = mArc.getArcCenterY();
        mArcCircleRadius = mArc.getArcRaidus();
        mArcStartAngleRadian = mArc.getArcStartAngleRadian();
        mArcSweepAngleRadian = mArc.getArcSweepAngleRadian();

        // Square bounding the full circle, as drawArc needs.
        mArcCircleRect = new RectF(mArcCenterX - mArcCircleRadius, mArcCenterY - mArcCircleRadius, mArcCenterX
                + mArcCircleRadius, mArcCenterY + mArcCircleRadius);

        arcHeight = mArc.getHeight();
        storkeWidth = (arcHeight + increaceHeight) * mArcCount;
        mPaint.setStrokeWidth(storkeWidth);

    }

    private float radianToDegree(float arcSweepAngleRadian) {
        // For example PI/2 gives 90.
        return (float) (arcSweepAngleRadian * 180f / Math.PI);
    }

    public boolean hide() {
        return hide(500);
    }

    public boolean hide(int duration) {
        // Refused while hidden or while another animation runs, so calls cannot overlap.
        if (visibility && mAnimScroller.isFinished()) {
            mAnimScroller = new Scroller(getContext(), new AccelerateInterpolator());
            // Sweep 90 degrees turns the band from 0 to 120 degrees over duration ms.
            mAnimScroller.startScroll(0, 0, (int) (radianToDegree(mArcSweepAngleRadian) + 30), 0, duration);
            visibility = false;
            invalidate();
            return true;
        }
        return false;

    }

    @Override
    protected void onDraw(Canvas canvas) {

        int rotateDegree = 0;
        // While the scroller runs, its x is the rotation and a redraw is queued for the next
        // frame.
        if (mAnimScroller.computeScrollOffset()) {

            rotateDegree = mAnimScroller.getCurrX();
            invalidate();
        } else if (!visibility) {
            // Once a hide animation has finished nothing is drawn and the view leaves the layout.
            setVisibility(View.GONE);
            return;
        }

        if (rotateDegree != 0) {
            canvas.save();
            canvas.rotate(rotateDegree, mArcCenterX, mArcCenterY);
        }
        canvas.save();
        canvas.translate(0, getPaddingTop());
        canvas.translate(0, mBonusHeight / 2f);

        computeCurrentSector(canvas);
        // Starts 10 degrees early and sweeps 20 more, so the band reaches past both ends of the
        // bar's arc.
        canvas.drawArc(mArcCircleRect, (float) (180f * mArcStartAngleRadian / Math.PI) - 10,
                (float) (180f * mArcSweepAngleRadian / Math.PI) + 20, false, mPaint);

        // Saves and restores are paired in reverse order, the rotation one only when a rotation
        // was applied.
        canvas.restore();
        if (rotateDegree != 0) {
            canvas.restore();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        initArcParameter();
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.AT_MOST) {
            // Rows times (arcHeight plus increase), plus the bonus and padding: 3 rows of 60 at
            // density 2 give 180 + 80 = 260 plus padding.
            setMeasuredDimension(widthSize, (arcHeight + increaceHeight) * mArcCount + mBonusHeight + getPaddingTop()
                    + getPaddingBottom());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setArc(ArcSeekBar arc) {
        this.mArc = arc;

    }

    public void setArcCount(int count) {
        // The new count is used at the next measure and draw.
        this.mArcCount = count;
    }

    public void setCurrentArcIndex(int current) {
        this.mCurrentArcIndex = current;
        invalidate();
    }

    public boolean show() {
        if (!visibility && mAnimScroller.isFinished()) {
            // Before the first measure the sweep is still 0, so the turn starts from 30 degrees.
            mAnimScroller = new Scroller(getContext(), new DecelerateInterpolator());
            setVisibility(View.VISIBLE);
            visibility = true;
            // Runs from sweep plus 30 degrees back to 0 over 500 ms, slowing at the end.
            mAnimScroller.startScroll((int) (radianToDegree(mArcSweepAngleRadian) + 30), 0,
                    -(int) (radianToDegree(mArcSweepAngleRadian) + 30), 0, 500);
            invalidate();
            return true;
        }
        return false;

    }

}

/*
 * Draws a row of text tags, each with a dot below it, above a horizontal line and a draggable
 * thumb, and reports which tag the thumb selects. Touches go through a GestureDetector. A drag
 * moves the thumb freely and reports the nearest tag through onSeekChanged. A tap or the end of a
 * drag snaps the thumb to a tag centre with a Scroller animation and reports onSeekStopped. onDraw
 * fills the tag centres in mPositions that updatePosition searches, so tags must be set and one
 * draw done before touches are handled.
 */
package us.renbenix.androidsdk.pgedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Scroller;

/**
 * 特效滑动条 {@link #setTags(String[])} {@link #setOnSeekChangeListener(OnSeekChangeListener)}
 * {@link #setThumbDrawable(Drawable)} {@link #reset()} {@link #setPosition(String)}
 */
public class PGEditTiltShiftSeekBar extends View {

    /**
     * 监听seekbar滑动事件的接口。
     */
    public interface OnSeekChangeListener {

        /**
         * 滑动的时候
         * @param tag tag
         * @param index 序号
         */
        void onSeekChanged(String tag, int index);

        /**
         * 滑动结束的时候
         * @param tag tag
         * @param index 序号
         */
        void onSeekStopped(String tag, int index);
    }

    /**
     * Gesture callbacks; they share the view's thumb offset, current index and scroller.
     */
    private class SeekBarGestureListener extends SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Snaps to the tag nearest the tap, not to the tap x itself. The thumb is animated
            // from where it is to that tag's centre. updatePosition has already fired
            // onSeekChanged before onSeekStopped is reported here.
            float x = event.getX();
            float newX = updatePosition(x);
            // onDraw reads back only the x position, and this four-argument form uses the
            // scroller's default duration.
            mScroller.startScroll(Math.round(mThumbOffset), 0, Math.round(newX - mThumbOffset), 400);
            if(mListener != null) {
                mListener.onSeekStopped(mTags[mCurIndex], mCurIndex);
            }
            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the current x, so subtracting makes the thumb
            // follow the finger; the result is then clamped to the padded ends of the line.
            mThumbOffset = mThumbOffset - distanceX;
            if(mThumbOffset < mSeekLineStart) {
                mThumbOffset = mSeekLineStart;
            }
            if(mThumbOffset > mSeekLineEnd) {
                mThumbOffset = mSeekLineEnd;
            }
            // The snapped centre returned here is ignored, so the thumb stays under the finger.
            // The call still updates mCurIndex and fires onSeekChanged on every scroll step.
            updatePosition(mThumbOffset);
            invalidate();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event lets this view keep receiving the rest of the
            // gesture.
            return true;
        }

        /**
         * This is not a GestureDetector callback. onTouchEvent calls it on ACTION_UP when the
         * detector did not consume the event, as after a drag, and it snaps to the nearest tag the
         * same way a tap does.
         */
        public boolean onUp(MotionEvent event) {
            float newX = updatePosition(mThumbOffset);
            mScroller.startScroll(Math.round(mThumbOffset), 0, Math.round(newX - mThumbOffset), 400);
            if(mListener != null) {
                mListener.onSeekStopped(mTags[mCurIndex], mCurIndex);
            }
            invalidate();
            return true;
        }
    }

    private float mTagWidth;
    private float mTagPadding = 2;
    private float mTextPadding = 10;
    private float mThumbPadding = 20;
    private float mTextHeight;
    private Paint mTextPaint;
    private Paint mTextHighlightPaint;

    private float mNailRadius;
    private Paint mNailPaint;
    private Paint mNailHighlightPaint;

    private float mLineHeight;
    private float mSeekLineStart;
    private float mSeekLineEnd;
    private Paint mLinePaint;

    private OnSeekChangeListener mListener;
    private String[] mTags;
    /**
     * X centres of the tags, in ascending order, rewritten on every draw.
     */
    private float[] mPositions;
    /**
     * Zero means the layout is not computed yet. The first draw after construction or reset()
     * fills it, along with the line ends and the slot width.
     */
    private float mSeekLength;

    private int mCurIndex;

    private Scroller mScroller;
    private Drawable mThumbDrawable;
    private GestureDetector mGestureDetector;
    private SeekBarGestureListener mGestureListener;

    private int mThumbX;
    private int mThumbY;
    /**
     * X of the thumb's centre; zero means not placed, and the next draw moves it to the current
     * tag's centre.
     */
    private float mThumbOffset;

    /**
     * 构造
     * @param context context
     * @param attrs attrs
     */
    public PGEditTiltShiftSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPadding = 10;
        mThumbPadding = 20;
        mNailRadius = 8;
        mLineHeight = 4;
        mTextHeight = 30;
        mThumbX = 0;
        mThumbY = 0;
        mCurIndex = 0;
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());

        //gesture
        mGestureListener = new SeekBarGestureListener();
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);

        //text paint
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.parseColor("#596268"));
        mTextPaint.setTextSize(mTextHeight);
        //text highlight paint
        mTextHighlightPaint = new Paint();
        mTextHighlightPaint.setAntiAlias(true);
        mTextHighlightPaint.setColor(Color.parseColor("#ffe049"));
        mTextHighlightPaint.setTextSize(mTextHeight);
        //nail paint
        mNailPaint = new Paint();
        mNailPaint.setAntiAlias(true);
        mNailPaint.setColor(Color.parseColor("#596268"));
        mNailPaint.setAlpha(200);
        //nail highlight paint
        mNailHighlightPaint = new Paint();
        mNailHighlightPaint.setAntiAlias(true);
        mNailHighlightPaint.setColor(Color.parseColor("#ffe049"));
        mNailHighlightPaint.setAlpha(200);
        //line paint
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(Color.parseColor("#596268"));
    }

    /**
     * Maps x to a tag index: first the first centre at or right of x, then its left neighbour if
     * that is strictly closer. With centres 100, 300, 500 and x 180, the first is 300; 100 is 80
     * away against 120, so the index is 0. Sets mCurIndex, fires onSeekChanged, and returns the
     * chosen centre.
     */
    private float updatePosition(float x) {
        int index = mPositions.length - 1;
        if(x > mPositions[0]) {
            for(int i = 0; i < mPositions.length; i++) {
                if(x <= mPositions[i]) {
                    index = i;
                    break;
                }
            }
            // An x past every centre keeps the last index; otherwise the nearer of the two
            // neighbouring centres wins.
            if(index > 0) {
                float left = mPositions[index - 1];
                float right = mPositions[index];
                if(Math.abs(left - x) < Math.abs(right - x)) {
                    index = index - 1;
                }
            }
        } else {
            index = 0;
        }
        mCurIndex = index;

        if (this.mListener != null) {
            this.mListener.onSeekChanged(mTags[index], index);
        }
        return mPositions[index];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(0 == mSeekLength) {
            mSeekLength = getWidth() - getPaddingLeft() - getPaddingRight();
            mSeekLineStart = getPaddingLeft();
            mSeekLineEnd = getWidth() - getPaddingRight();
            // Each tag gets an equal slot; with 600 px, no padding and three tags, each slot is
            // 200 wide.
            mTagWidth = mSeekLength /mTags.length;
            mPositions = new float[mTags.length];
        }

        int centerY = getMeasuredHeight() / 2;
        int thumbDrawableHeight = mThumbDrawable != null ? mThumbDrawable.getIntrinsicHeight() : 0;
        // Top of the stack of text, dot, paddings and thumb, placed so the stack is centred
        // vertically.
        float startY = centerY - (mTextHeight + mNailRadius*2 + thumbDrawableHeight
                + mTextPadding + mThumbPadding) / 2;
        //draw tags
        Rect boundRect = new Rect();
        for(int i = 0; i < mTags.length; i++) {
            //text
            mTextPaint.getTextBounds(mTags[i], 0, mTags[i].length(), boundRect);
            // Centres the text in its slot, so the text centre is the slot start plus half the
            // slot whatever the text width. That gives 100, 300 and 500 for three 200 px slots.
            float startX = mTagWidth * i + (mTagWidth - boundRect.width()) / 2 + getPaddingLeft();
            float centerX = startX + boundRect.width() / 2f;
            if(mCurIndex == i) {
                canvas.drawText(mTags[i], startX, startY + mTextHeight, mTextHighlightPaint);
                //nail
                canvas.drawCircle(centerX, startY + mTextHeight + mNailRadius + mTextPadding, mNailRadius, mNailHighlightPaint);
            } else {
                canvas.drawText(mTags[i], startX, startY + mTextHeight, mTextPaint);
                //nail
                canvas.drawCircle(centerX, startY + mTextHeight + mNailRadius + mTextPadding, mNailRadius, mNailPaint);
            }

            mPositions[i] = startX + boundRect.width() / 2f;
        }

        if(0 == mThumbOffset) {
            mThumbOffset = mPositions[mCurIndex];
        }

        //draw thumb
        if(mThumbDrawable != null) {
            int thumbWidth = mThumbDrawable.getIntrinsicWidth();
            int thumbHeight = mThumbDrawable.getIntrinsicHeight();
            mThumbX = Math.round(mThumbOffset) - thumbWidth / 2;
            // Distance from startY down past the text, the dot and both paddings; the thumb's top
            // is this plus 10.
            mThumbY = Math.round(mTextHeight + mNailRadius*2 + mTextPadding + mThumbPadding);
            int top = Math.round(startY + mThumbY + 10);
            int right = mThumbX + thumbWidth;
            int bottom = top + thumbHeight;

            //line
            float lineLeft = getPaddingLeft();
            float lineRight = lineLeft + mSeekLength;
            // Equals the thumb's top plus half its height, so the top edge of the line runs
            // through the middle of the thumb.
            float lineTop = startY + (mTextHeight + mNailRadius*2 + mTextPadding + thumbHeight / 2 + mThumbPadding) + 10;
            float lineBottom = lineTop + mLineHeight;
            canvas.drawRect(lineLeft, lineTop, lineRight, lineBottom, mLinePaint);

            //thumb
            mThumbDrawable.setBounds(mThumbX, top, right, bottom);
            mThumbDrawable.draw(canvas);
        }

        // Advances an active snap animation one step and requests another draw until the scroller
        // finishes. The thumb drawn above still used the previous step's offset.
        if(mScroller.computeScrollOffset()) {
            mThumbOffset = mScroller.getCurrX();
            invalidate();
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With AT_MOST, as for wrap_content, the height fits text, dot, paddings, thumb and
        // vertical padding, and the width takes the whole offered size.
        if (heightMode == MeasureSpec.AT_MOST) {
            int height = Math.round(mTextHeight + mNailRadius*2 + mTextPadding + mThumbPadding);
            if(mThumbDrawable != null) {
                height += mThumbDrawable.getIntrinsicHeight();
            }
            height += getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mGestureDetector.onTouchEvent(event))
            return true;

        if(MotionEvent.ACTION_UP == event.getAction()) {
            return mGestureListener.onUp(event);
        }

        return false;
    }

    /**
     * Zeroing these makes the next draw recompute the layout and put the thumb on the first tag.
     * It neither redraws nor notifies the listener by itself.
     */
    public void reset() {
        mSeekLength = 0;
        mSeekLineStart = 0;
        mSeekLineEnd = 0;
        mThumbOffset = 0;
        mCurIndex = 0;
        mScroller.abortAnimation();
    }

    /**
     * 监听seekbar滑动事件。
     * @param l l
     */
    public void setOnSeekChangeListener(OnSeekChangeListener l) {
        mListener = l;
    }

    /**
     * 滑动跳到指定 tag。
     * @param tag tag
     */
    public void setPosition(String tag) {
        // The first exact match wins; an unknown tag changes nothing. mCurIndex changes, the
        // thumb is moved to that tag on the next draw, and no listener is called.
        for(int i = 0; i < mTags.length; i++) {
            if(mTags[i].equals(tag)) {
                mCurIndex = i;
                mScroller.abortAnimation();
                mThumbOffset = 0;
                invalidate();
                break;
            }
        }
    }

    /**
     * 设置seekbar的tag。
     * @param tags tags
     */
    public void setTags(String[] tags) {
        // The slot width and the size of mPositions come from this array only on a draw where
        // mSeekLength is 0, such as the first draw or one after reset().
        mTags = tags;
    }

    /**
     * 设置seekbar的字体大小。
     * @param pixels 像素大小
     */
    public void setTextHeight(float pixels) {
        // Both text paints take the new size; onMeasure and the vertical layout in onDraw also
        // read this height.
        mTextHeight = pixels;
        mTextPaint.setTextSize(mTextHeight);
        mTextHighlightPaint.setTextSize(mTextHeight);
    }

    /**
     * 设置seekbar的滑块
     * @param drawable drawable
     */
    public void setThumbDrawable(Drawable drawable) {
        mThumbDrawable = drawable;
    }
}

/*
 * Shows photos as one vertical strip on a frame background, with each photo scaled to the inner
 * width. The user can long-press a photo and drag it up or down to swap it with a neighbour.
 * Measuring builds one ImageView child per drawable and keeps its bounds in a
 * SplicePuzzlePhotoView; onLayout places the children from those bounds. A MyScrollView runs the
 * gesture detector after registerTouchHook. During a drag, onTouchEvent moves the dragged bounds
 * and reorders the list when the overlap passes a threshold. It also stores a scroll correction,
 * which is applied after the next layout.
 */
package com.renbenix.camera360.puzzle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renbenix.album.common.PGLog;
import com.renbenix.lib.util.Util;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import mineRio.Android.Camera360.R;

/**
 * Description: 拼接模板View
 */
public class SplicePuzzleView extends ViewGroup {

    private static final String TAG = "SplicePuzzleView";

    private Paint mPuzzleFramePaint; // 模板拼图背景画笔
    private List<PuzzlePhotoDrawable> mPuzzleDrawables; // 照片Drawable列表
    /**
     * A running y position while measuring: it starts at the frame padding and ends at the bottom
     * of the last photo plus the gaps.
     */
    private int mPuzzlePhotoHeight; // 模板照片总高度
    private int mPuzzleFramePadding; // 画框的宽度
    private int mPuzzlePhotoPadding; // 照片之间的间隔
    private Context mContext;
    /**
     * Measured size saved from the last recalculation and reused until setPuzzlePhotos asks for a
     * new one.
     */
    private int mMeasuredHeight;
    private int mMeasuredWidth;
    private boolean mNeedCalSize;

    /**
     * List order is display order, and the list is reordered when a dragged photo swaps places.
     */
    private List<SplicePuzzlePhotoView> mSplicePhotoViews;
    /**
     * While selected, its plain tag holds its list index and the puzzle_splice_view_bound tag
     * holds a copy of the bounds it returns to when released.
     */
    private ImageView mChoicedIV; // 当前选中交换位置的ImageView
    private int mLastEventY; // 上次Motion Y position
    private Vibrator mVibrator;
    private GestureDetector.SimpleOnGestureListener mGestureListener;
    private MyGestureDetector mGestureDetector;
    private MyScrollView mScrollView;
    private int mChangePosDistance; // 交换两个View位置的边缘距离 像素
    /**
     * Applied to the scroll view once after the next layout and then set back to 0; a negative
     * value scrolls up.
     */
    private int mScrollY; // 需要滚动的距离

    public SplicePuzzleView(Context context) {
        super(context);
        mPuzzleFramePadding = Util.dpToPixel(4);
        mPuzzlePhotoPadding = mPuzzleFramePadding;
        mChangePosDistance = Util.dpToPixel(30);
        mScrollY = 0;
        init(context);
    }

    public SplicePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPuzzleFramePadding = Util.dpToPixel(4);
        mPuzzlePhotoPadding = mPuzzleFramePadding;
        mChangePosDistance = Util.dpToPixel(30);
        mScrollY = 0;
        init(context);
    }

    public SplicePuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPuzzleFramePadding = Util.dpToPixel(4);
        mPuzzlePhotoPadding = mPuzzleFramePadding;
        mChangePosDistance = Util.dpToPixel(30);
        mScrollY = 0;
        init(context);
    }

    /**
     * Needs mPuzzlePhotoHeight set to the frame padding beforehand, and it removes and rebuilds
     * all children. Example: width 1080 and padding 12 give 1056; a 2000x1500 bitmap scales by
     * 0.528 to a height of 792 and spans 12 to 804, and the next photo starts at 12 + 792 + 12 =
     * 816.
     */
    private void calSplicePuzzleSize(int width) {
        int validWidth = width - 2 * mPuzzleFramePadding;
        removeAllViews();
        mSplicePhotoViews = new LinkedList<SplicePuzzlePhotoView>();
        for (int i = 0; i < mPuzzleDrawables.size(); i++) {
            PuzzlePhotoDrawable drawable = mPuzzleDrawables.get(i);
            float scale = validWidth * 1f / drawable.bitmap.getWidth();
            int height = (int) (scale * drawable.bitmap.getHeight());
            Rect rect = new Rect(mPuzzleFramePadding, mPuzzlePhotoHeight + i * mPuzzlePhotoPadding, validWidth + mPuzzleFramePadding, height + mPuzzlePhotoHeight + i * mPuzzlePhotoPadding);
            SplicePuzzlePhotoView splicePhotoView = new SplicePuzzlePhotoView(mContext, drawable, rect);
            mSplicePhotoViews.add(splicePhotoView);
            addView(splicePhotoView.photoIV);
            mPuzzlePhotoHeight += height;
        }
    }

    private void init(Context context) {
        mContext = context;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mPuzzleFramePaint = new Paint();
        mPuzzleFramePaint.setAntiAlias(true);
        mPuzzleFramePaint.setColor(Color.BLACK);
        setWillNotDraw(false); // 本身先用画框画笔画背景(onDraw),再绘制子View

        mGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                int x = (int) e.getX();
                int y = (int) e.getY();
                int count = 0;
                for (SplicePuzzlePhotoView photoView : mSplicePhotoViews) {
                    if (!photoView.mBoundRect.contains(x, y + (mScrollView != null ? mScrollView.getScrollY() : 0))) {
                        count++;
                        continue;
                    }
                    mChoicedIV = photoView.photoIV;
                    mChoicedIV.setImageAlpha(200);
                    mChoicedIV.setTag(count);
                    mChoicedIV.setTag(R.id.puzzle_splice_view_bound, new Rect(photoView.mBoundRect));
                    mVibrator.vibrate(100);

                    // Removing and adding again makes it the last child, so it draws on top of the
                    // others while dragged.
                    removeView(mChoicedIV);
                    addView(mChoicedIV);

                    if (mGestureDetector != null) {
                        // From here the detector's onTouchEvent returns true, which marks a drag
                        // in progress.
                        mGestureDetector.setInPressed(true);
                    }
                    break;
                }
            }
        };
        mGestureDetector = new MyGestureDetector(context, mGestureListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fills the whole view with the frame paint, which shows through the padding around and
        // between the photo children.
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPuzzleFramePaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed from their bound rectangles, not from their layout params, so moving
        // a rectangle and calling requestLayout moves the photo.
        if (mSplicePhotoViews != null) {
            for (int i = 0; i < mSplicePhotoViews.size(); i++) {
                SplicePuzzlePhotoView photoView = mSplicePhotoViews.get(i);
                Rect bound = photoView.mBoundRect;
                photoView.photoIV.layout(bound.left, bound.top, bound.right, bound.bottom);
            }
            if (mScrollView != null && mScrollY != 0) {
                // Posted so the scroll happens after this layout pass. The field is cleared so
                // each correction is applied once.
                post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.scrollBy(0, mScrollY);
                        mScrollY = 0;
                    }
                });
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With no photos set, the measurement from super is kept.
        if (mPuzzleDrawables == null) {
            return;
        }
        int width, height;
        if (mNeedCalSize) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            mPuzzlePhotoHeight = mPuzzleFramePadding;
            calSplicePuzzleSize(width);
            // Example: three photos have two gaps, so height = padding + photo heights + 2 gaps +
            // padding.
            mPuzzlePhotoHeight += mPuzzlePhotoPadding * (mPuzzleDrawables.size() - 1); // 有(N-1)幅照片间隔
            height = mPuzzlePhotoHeight + mPuzzleFramePadding;
            setMeasuredDimension(width, height);
            mMeasuredWidth = width;
            mMeasuredHeight = height;
            mNeedCalSize = false;
        } else {
            setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only super's side effects are used; its return value is ignored.
        super.onTouchEvent(event);
        boolean result = false;

        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Clears any selection left from an earlier gesture and returns true so that later
                // moves are received.
                if (mChoicedIV != null) {
                    mChoicedIV.setImageAlpha(255);
                    mChoicedIV = null;
                }

                result = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mChoicedIV != null) {
                    // Change since the previous event, because mLastEventY is updated at the end
                    // of every event.
                    int deltaY = y - mLastEventY;
                    int pos = (int) mChoicedIV.getTag();
                    SplicePuzzlePhotoView pView = mSplicePhotoViews.get(pos);
                    Rect bound = pView.mBoundRect;
                    bound.set(bound.left, bound.top + deltaY, bound.right, bound.bottom + deltaY);
                    if (deltaY < 0 && pos - 1 >= 0) { // 向上移动
                        SplicePuzzlePhotoView upView = mSplicePhotoViews.get(pos - 1);
                        Rect upBound = upView.mBoundRect;
                        // Swaps once the dragged top overlaps the upper photo by the threshold.
                        // Example: with a threshold of 90, an upper bottom of 800 and a dragged
                        // top of 700, the overlap of 100 triggers a swap.
                        if (upBound.bottom - bound.top >= mChangePosDistance) { // 如果将choiced移上去一定距离,即交换位置
                            PGLog.i(TAG, "onTouchEvent 换位置:");
                            int top = upBound.top;
                            // The upward snap distance, negative so the scroll view scrolls up
                            // after the next layout.
                            mScrollY = top - bound.top;
                            // bound is this same rectangle, so after setTop its bottom is the
                            // snapped bottom. Example: an upper top of 12 and a dragged height of
                            // 500 put the dragged photo at 12 to 512, and the upper photo starts
                            // at 524.
                            mSplicePhotoViews.get(pos).setTop(top);
                            upView.setTop(bound.bottom + mPuzzlePhotoPadding);

                            SplicePuzzlePhotoView pView2 = mSplicePhotoViews.get(pos);
                            // The snapped bounds become the new position that ACTION_UP restores.
                            mChoicedIV.setTag(R.id.puzzle_splice_view_bound, new Rect(pView2.mBoundRect));
                            mChoicedIV.setTag(pos - 1);

                            // Removing the higher index first keeps pos - 1 valid; the four calls
                            // swap the two entries.
                            mSplicePhotoViews.remove(pos);
                            mSplicePhotoViews.remove(pos - 1);
                            mSplicePhotoViews.add(pos - 1, pView2);
                            mSplicePhotoViews.add(pos, upView);

                        }
                    } else if (deltaY > 0 && pos + 1 < mSplicePhotoViews.size()) {
                        SplicePuzzlePhotoView downView = mSplicePhotoViews.get(pos + 1);
                        Rect downBound = downView.mBoundRect;
                        // Works the same way as the upward case: the dragged bottom snaps to the
                        // lower photo's bottom, and the lower photo ends one gap above the dragged
                        // photo's new top. The scroll amount equals the dragged height plus one
                        // gap.
                        if (bound.bottom - downBound.top >= mChangePosDistance) {
                            int bottom = downBound.bottom;
                            mSplicePhotoViews.get(pos).setBottom(bottom);
                            int top = bound.top - mPuzzlePhotoPadding;
                            mScrollY = bound.bottom - top;
                            downView.setBottom(top);

                            SplicePuzzlePhotoView pView2 = mSplicePhotoViews.get(pos);
                            mChoicedIV.setTag(R.id.puzzle_splice_view_bound, new Rect(pView2.mBoundRect));
                            mChoicedIV.setTag(pos + 1);

                            // Removing pos + 1 first keeps pos valid for the second removal.
                            mSplicePhotoViews.remove(pos + 1);
                            mSplicePhotoViews.remove(pos);
                            mSplicePhotoViews.add(pos, downView);
                            mSplicePhotoViews.add(pos + 1, pView2);

                        }
                    }
                    requestLayout();
                    result = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mChoicedIV != null) {
                    // Puts back the saved bounds: the snapped slot after a swap, or the long-press
                    // bounds if no swap happened.
                    int pos = (int) mChoicedIV.getTag();
                    Rect bound = (Rect) mChoicedIV.getTag(R.id.puzzle_splice_view_bound);
                    SplicePuzzlePhotoView photoView = mSplicePhotoViews.get(pos);
                    photoView.mBoundRect = bound;
                    mChoicedIV.setImageAlpha(255);
                    mChoicedIV = null;
                    requestLayout();
                }
                // Runs on every up event, so the detector stops reporting a drag.
                mGestureDetector.setInPressed(false);
                break;
            }
        }

        mLastEventY = y;
        return result;
    }

    /**
     * Gives the detector to the scroll view so long presses are detected from the touches it
     * receives. The scroll view also supplies the offset used for hit testing and for mScrollY.
     */
    public void registerTouchHook(MyScrollView view) {
        mScrollView = view;
        mScrollView.setGestureDetector(mGestureDetector);
    }

    public Bitmap save() {
        return null;
    }

    /**
     * Tiles the decoded image as the frame paint's shader; a null stream keeps the current paint.
     * The stream is not closed here.
     */
    public void setPuzzleFrame(InputStream is) {
        if (is != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mPuzzleFramePaint.setShader(shader);
        }
        postInvalidate();
    }

    /**
     * Keeps the list by reference; the sizes are rebuilt during the next measure.
     */
    public void setPuzzlePhotos(List<PuzzlePhotoDrawable> drawables) {
        mPuzzleDrawables = drawables;
        mNeedCalSize = true; // 刷新标志位
        requestLayout();
    }

    /**
     * Passes every event on for long-press detection but returns the pressed flag instead of the
     * detection result.
     */
    private static class MyGestureDetector extends GestureDetector {

        private boolean inPressed;

        public MyGestureDetector(Context context, OnGestureListener listener) {
            super(context, listener);
        }

        public MyGestureDetector(OnGestureListener listener) {
            super(listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            super.onTouchEvent(ev);
            return inPressed;
        }

        public void setInPressed(boolean inPressed) {
            this.inPressed = inPressed;
        }

    }

    /**
     * Pairs a photo child with its mutable bounds; setTop and setBottom move the bounds while
     * keeping their height.
     */
    private static class SplicePuzzlePhotoView {
        public Rect mBoundRect;
        public ImageView photoIV;

        public SplicePuzzlePhotoView(Context context, PuzzlePhotoDrawable drawable, Rect rect) {
            mBoundRect = rect;
            // Sized to the starting bounds; FIT_XY fills them, and those bounds already match the
            // bitmap's aspect ratio.
            ViewGroup.LayoutParams lp = new LayoutParams(mBoundRect.width(), mBoundRect.height());
            photoIV = new ImageView(context);
            photoIV.setLayoutParams(lp);
            photoIV.setImageBitmap(drawable.bitmap);
            photoIV.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        public void setBottom(int bottom) {
            if (mBoundRect == null) {
                return;
            }
            mBoundRect.set(mBoundRect.left, bottom - mBoundRect.height(), mBoundRect.right, bottom);
        }

        public void setTop(int top) {
            if (mBoundRect == null) {
                return;
            }
            mBoundRect.set(mBoundRect.left, top, mBoundRect.right, top + mBoundRect.height());
        }

    }

}

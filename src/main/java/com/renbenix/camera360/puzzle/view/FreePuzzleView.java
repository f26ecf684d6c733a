/*
 * Builds a free-form photo collage: a background bitmap stretched over the view, with one
 * FreePuzzleBitmapDrawable per photo stacked by a priority value, the highest drawn last and so on
 * top. initData creates the items, loads the rotate-handle icon and parses a layout template from
 * assets chosen by photo count, and onLayout places each item from that template. On each touch,
 * ACTION_DOWN first raises the touched item to the top; then a ScaleGestureDetector pinches it and
 * a GestureDetector drags or rotates it, both sharing mTouchStatus. onDraw and onLayout read the
 * items, templates and background without null checks, so initData and setFreePuzzleBgPic are
 * expected before the view is laid out and drawn.
 */
package com.renbenix.camera360.puzzle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.renbenix.camera360.puzzle.model.FreePuzzleTemplateInfo;
import com.renbenix.camera360.puzzle.util.FreePuzzlePullParser;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import mineRio.Android.Camera360.R;

/**
 * 绘制自由拼图的整个界面
 */

public class FreePuzzleView extends View implements ScaleGestureDetector.OnScaleGestureListener {

    private static final String TAG = "FreePuzzleView";
    /**
     * Touch states: NONE is restored on ACTION_UP and single tap, SINGLE_MOVE is set when a scroll
     * drags inside the item, DOUBLE_SCALE by a pinch, and SINGLE_ROTATE when the finger is on the
     * rotate handle.
     */
    private static final int STATUS_NONE = -1;
    private static final int STATUS_SINGLE_MOVE = 0;
    private static final int STATUS_DOUBLE_SCALE = 1;
    private static final int STATUS_SINGLE_ROTATE = 2;
    private Bitmap mFreePuzzlerBgPic;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * onDraw looks up every priority from 0 to length-1 and dereferences the result, so each value
     * is expected to belong to exactly one item; reorderItemPriority keeps that set of values
     * unchanged.
     */
    private FreePuzzleBitmapDrawable[] puzzleItems;
    private GestureDetector gestureDetector;
    /**
     * Scratch reference reused for whichever item is being drawn or manipulated; gesture callbacks
     * reset it to the top item each time.
     */
    private FreePuzzleBitmapDrawable mTempFreePuzzleItem;
    private float current_x_coordinate;
    private float current_y_coordinate;
    private int mTouchStatus = STATUS_NONE;
    private FreePuzzleRotateDrawable mRotateBmp;
    /**
     * One entry per photo, read by index alongside puzzleItems, so it needs at least as many
     * entries as there are items.
     */
    List<FreePuzzleTemplateInfo> mTemplateInfos;

    public FreePuzzleView(Context context) {
        super(context);
        GLogger.i(TAG, "FreePuzzleView");
    }

    public FreePuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FreePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set when a second finger goes down and cleared on the next first-finger down; while set,
     * events skip the GestureDetector.
     */
    boolean isTwoPointer = false;

    public void initData(List<PuzzlePhotoDrawable> dataList) {
        GLogger.i(TAG, "initData dataList " + dataList);
        int i = 0;
        // An empty list gives zero items and makes the template name below start with 0.
        puzzleItems = new FreePuzzleBitmapDrawable[dataList.size()];
        for (PuzzlePhotoDrawable photoDrawable : dataList) {
            Bitmap bmp = photoDrawable.bitmap;
            puzzleItems[i] = new FreePuzzleBitmapDrawable(bmp, i);
            puzzleItems[i].width = bmp.getWidth();
            puzzleItems[i].height = bmp.getHeight();
            i++;
        }
        // Created here rather than in a constructor, so onTouchEvent needs initData to have run.
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);
        mRotateBmp = new FreePuzzleRotateDrawable();
        // The stream is closed in finally even if decoding throws.
        InputStream iconStream = getResources().openRawResource(R.drawable.icon_imgcontrol);
        try {
            mRotateBmp.mPicture = BitmapFactory.decodeStream(iconStream);
        } finally {
            try {
                iconStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mRotateBmp.initData();
        try {
            StringBuilder sbFileName = new StringBuilder();
            // For three photos this gives FREE_PUZZLE_PATH, a separator, then
            // "3_pic_free_puzzle.xml".
            sbFileName.append(FreePuzzlePullParser.FREE_PUZZLE_PATH).append(File.separator)
                    .append(puzzleItems.length).append("_pic_free_puzzle.xml");
            String fileName = sbFileName.toString();
            GLogger.i(TAG, "fileName = " + fileName);
            InputStream templateStream = getResources().getAssets().open(fileName);
            try {
                mTemplateInfos = FreePuzzlePullParser.getFreePuzzleTemplateInfos(templateStream);
            } finally {
                templateStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @param priority 优先级
     * @return 根据priority，返回优先级对应的FreePuzzleBitmapDrawable对象
     * @Desc 返回执行priority对应的FreePuzzleBitmapDrawable对象
     */
    public FreePuzzleBitmapDrawable findByPriority(FreePuzzleBitmapDrawable[] puzzleItems, int priority) {
        // Linear scan returning the first item with that priority, or null when none matches.
        for (FreePuzzleBitmapDrawable puzzleItem : puzzleItems) {
            if (puzzleItem.priority == priority) {
                return puzzleItem;
            }
        }
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A mask of 0 clears no flags; anti-aliasing and bitmap filtering are added for every draw
        // on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The background is stretched to the full view size, so its aspect ratio is not kept.
        canvas.drawBitmap(mFreePuzzlerBgPic, null, new RectF(0, 0, getWidth(), getHeight()), null);
        // Ascending priority order means the most recently touched item is painted last and
        // appears on top.
        for (int i = 0; i < puzzleItems.length; i++) {
            mTempFreePuzzleItem = findByPriority(puzzleItems, i);
            mTempFreePuzzleItem.drawWhiteBgBitmap(canvas);
            mTempFreePuzzleItem.drawBitmap(canvas);
        }
        // Drawn after all items so the handle is never hidden under another photo.
        if(mRotateBmp.isNeedDraw) {
            mRotateBmp.drawBitmap(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        GLogger.i(TAG, "left = " + left + " right = " + right);
        // Runs on every layout pass and resets each item to its template position, so user moves
        // and scales are lost whenever layout reruns, for example after setFreePuzzleBgPic changes
        // the background size.
        initAllPuzzleItemDefaultPosition();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        GLogger.i(TAG, "onScale");
        scaleBitmap(detector);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true accepts the pinch so onScale calls follow.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reordering happens before either detector sees the event, so both act on the
                // newly raised item.
                reorderItemPriority(event);
                isTwoPointer = false;
                break;
            case MotionEvent.ACTION_UP:
                mTouchStatus = STATUS_NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isTwoPointer = true;
                break;
            default:
                break;
        }
        // The scale detector receives every event, including those after a second finger lands.
        mScaleGestureDetector.onTouchEvent(event);
        // After a second finger, the GestureDetector gets no further events in this sequence,
        // including ACTION_UP, which keeps drag and rotate from competing with the pinch.
        if (isTwoPointer) {

            return true;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * @Desc 重新排列所有的图片，当指定图片touch down时，该图片在所有图片中的优先级最高
     */
    public void reorderItemPriority(MotionEvent event) {
        FreePuzzleBitmapDrawable highestPiorityItem = null;
        // Scans from the top priority down, so the first hit is the topmost item under the finger,
        // counting either its body or its rotate handle.
        for (int i = puzzleItems.length - 1; i > -1; i--) {
            FreePuzzleBitmapDrawable puzzlItem = findByPriority(puzzleItems, i);
            if (puzzlItem.isContain(event.getX(), event.getY()) || mRotateBmp.isContain(puzzlItem, event.getX(), event.getY())) {
                highestPiorityItem = puzzlItem;
                break;
            }
        }
        // Example: priorities A=0, B=1, C=2 and A is touched; B becomes 0, C becomes 1 and A is
        // set to 2. If nothing is hit, priorities stay unchanged.
        if (highestPiorityItem != null) {
            for (FreePuzzleBitmapDrawable puzzlItem : puzzleItems) {
                if (puzzlItem.getPriority() > highestPiorityItem.getPriority()) {
                    puzzlItem.priority--;
                }
            }
            highestPiorityItem.setPriority(puzzleItems.length - 1);
        }
    }

    /**
     * @param detector ScaleGestureDetector
     * @Desc 当前触及点所在的最上层的施加这个detector
     */
    public void scaleBitmap(ScaleGestureDetector detector) {
        // Only the top item can be pinched, and only while the pinch focus lies inside it.
        mTempFreePuzzleItem = findByPriority(puzzleItems, puzzleItems.length - 1);
        if (!mTempFreePuzzleItem.isContain(detector.getFocusX(), detector.getFocusY())) {
            GLogger.i(TAG, "scaleBitmap return");
            return;
        }
        mTouchStatus = STATUS_DOUBLE_SCALE;
        mTempFreePuzzleItem.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
                detector.getFocusY(), getWidth(), getHeight());
        // Keeps the rotate handle on the item's corner after the scale.
        reCalculateRotateBmpPosition(mTempFreePuzzleItem);
        invalidate();
    }

    {
        // Instance initializer, run before every constructor body, so the detector exists however
        // the view is created.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

        // Last finger position; onScroll updates it each call, so movement is applied as per-event
        // deltas.
        float last_x_coordinate = 0;
        float last_y_coordinate = 0;
        // Angle and distance from the item's centre at the previous event, used to compute
        // incremental rotation and scale.
        float mOldDegreeToCenter;
        float mOldDistanceToCenter;

        // Returns the angle of (x, y) around the centre in degrees, measured from the positive x
        // axis with y pointing down, in the range 0 to 360 when dx is non-zero. Example: dx=-1,
        // dy=1 gives atan(1)=45 degrees, so 180-45=135. When dx is 0 the result is 90 for dy>0 and
        // -90 otherwise.
        private float getRotateDegree(float centerX, float centerY, float x, float y) {
            float degrees = 0;
            double radians;
            float absValue;
            float dx = x - centerX;
            float dy = y - centerY;
            if (dx != 0) {
                absValue = Math.abs(dy / dx);
                if (dx > 0) {
                    if (dy >= 0) {
                        radians = Math.atan(absValue);
                    } else {
                        radians = 2 * Math.PI - Math.atan(absValue);
                    }
                } else {
                    if (dy >= 0) {
                        radians = Math.PI - Math.atan(absValue);
                    } else {
                        radians = Math.PI + Math.atan(absValue);
                    }
                }
            } else {
                if (dy > 0) {
                    radians = Math.PI / 2;
                } else {
                    radians = -Math.PI / 2;
                }
            }
            degrees = (float) (180 * radians / Math.PI);
            return degrees;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Log.i(TAG, "onDown");
            last_x_coordinate = e.getX();
            last_y_coordinate = e.getY();
            // The top item was already chosen by reorderItemPriority on ACTION_DOWN.
            mTempFreePuzzleItem = findByPriority(puzzleItems, puzzleItems.length - 1);
            // Maps the item's own bounds through its matrix; the centre of the resulting
            // axis-aligned rectangle serves as the pivot for rotation and scaling.
            RectF tempRectF = new RectF(0, 0, mTempFreePuzzleItem.getWidth(), mTempFreePuzzleItem.getHeight());
            mTempFreePuzzleItem.matrix.mapRect(tempRectF);
            mOldDegreeToCenter = getRotateDegree(tempRectF.centerX(), tempRectF.centerY(), last_x_coordinate,
                    last_y_coordinate);
            float ux = last_x_coordinate - tempRectF.centerX();
            float uy = last_y_coordinate - tempRectF.centerY();
            mOldDistanceToCenter = FloatMath.sqrt(ux * ux + uy * uy);
            // Shows the handle on the newly touched item at once.
            reCalculateRotateBmpPosition(mTempFreePuzzleItem);
            invalidate();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float v, float v1) {
            GLogger.i(TAG, "onScroll");
            current_x_coordinate = e2.getX();
            current_y_coordinate = e2.getY();
            float distanceX = current_x_coordinate - last_x_coordinate;
            float distanceY = current_y_coordinate - last_y_coordinate;
            last_x_coordinate = current_x_coordinate;
            last_y_coordinate = current_y_coordinate;
            mTempFreePuzzleItem = findByPriority(puzzleItems, puzzleItems.length - 1);
            RectF tempRectF = new RectF(0, 0, mTempFreePuzzleItem.getWidth(), mTempFreePuzzleItem.getHeight());
            mTempFreePuzzleItem.matrix.mapRect(tempRectF);
            float ux = current_x_coordinate - tempRectF.centerX();
            float uy = current_y_coordinate - tempRectF.centerY();
            float distanceToCenter = FloatMath.sqrt(ux * ux + uy * uy);
            // Handle-driven scaling only happens while the finger stays between these distances;
            // otherwise scalex stays 0, meaning no scale this step.
            float minDistance = mTempFreePuzzleItem.getMinDistance();
            float maxDistance = mTempFreePuzzleItem.getMaxDistance();
            float scalex = 0;
            if (distanceToCenter > minDistance && distanceToCenter < maxDistance) {
                // Example: previous distance 100, current 110 gives a step scale of 1.1.
                scalex = distanceToCenter / mOldDistanceToCenter;
            }
            // Updated on every event, even when scaling was skipped, so the next ratio is measured
            // step to step.
            mOldDistanceToCenter = distanceToCenter;
            // Rotation can start only if a drag is not already in progress; once set, it lasts
            // until ACTION_UP or a single tap resets the state.
            if (mTouchStatus != STATUS_SINGLE_MOVE && mRotateBmp.isContain(mTempFreePuzzleItem, e2.getX(), e2.getY())) {
                GLogger.i(TAG, "mTouchStatus equals STATUS_SINGLE_ROTATE");
                mTouchStatus = STATUS_SINGLE_ROTATE;
            }
            if (mTouchStatus == STATUS_SINGLE_ROTATE) {
                float currentDegreeToCenter = getRotateDegree(tempRectF.centerX(), tempRectF.centerY(), e2.getX(),
                        e2.getY());
                // Crossing the 0/360 boundary, for example from 350 to 5, gives -345, which is the
                // same orientation as turning by 15.
                float paramsRotate = currentDegreeToCenter - mOldDegreeToCenter;
                mOldDegreeToCenter = currentDegreeToCenter;
                if (scalex != 0) {
                    mTempFreePuzzleItem
                            .postScale(scalex, scalex, tempRectF.centerX(), tempRectF.centerY(), getWidth(), getHeight());
                }
                mTempFreePuzzleItem.postRotate(paramsRotate, tempRectF.centerX(), tempRectF.centerY());
            }
            // A drag starts only when the finger is inside the item, but once in SINGLE_MOVE it
            // continues even if the finger leaves the item.
            if ((mTouchStatus != STATUS_SINGLE_ROTATE && mTempFreePuzzleItem.isContain(current_x_coordinate,
                    current_y_coordinate)) || mTouchStatus == STATUS_SINGLE_MOVE) {
                mTouchStatus = STATUS_SINGLE_MOVE;
                mTempFreePuzzleItem.postTranslate(distanceX, distanceY, getWidth(), getHeight());
            }
            reCalculateRotateBmpPosition(mTempFreePuzzleItem);
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.i(TAG, "onSingleTapUp");
            // Clears gesture state so a tap cannot leave the view stuck in move or rotate mode.
            mOldDegreeToCenter = 0;
            mOldDistanceToCenter = 0;
            mTouchStatus = STATUS_NONE;
            return true;
        }
        });
    }

    /**
     * @Desc 初始每个图片在整个画布上的位置，这个方法在onLayout中调用，
     *       仅仅在FreePuzzleView的宽和高和所用的当前的freepuzzletemplate相关
     */
    private void initAllPuzzleItemDefaultPosition() {
        GLogger.i(TAG, "initAllPuzzleItemDefaultPosition");
        for (int i = 0; i < puzzleItems.length; i++) {
            FreePuzzleBitmapDrawable tempPuzzle = puzzleItems[i];
            FreePuzzleTemplateInfo freePuzzleTemplateInfo = mTemplateInfos.get(i);
            // Template ratios are fractions of the view size. Example: width 1000, left 0.1, right
            // 0.5 and a bitmap 800 pixels wide give left 100 and scale 400/800 = 0.5; only the
            // width decides the scale.
            float left = getWidth() * freePuzzleTemplateInfo.getLeftRadio();
            float top = getHeight() * freePuzzleTemplateInfo.getTopRadio();
            float scale = getWidth() * (freePuzzleTemplateInfo.getRightRadio() - freePuzzleTemplateInfo.getLeftRadio())
                    / tempPuzzle.width;
            float rotateDegree = freePuzzleTemplateInfo.getRotateDegree();
            tempPuzzle.initData(left, top, rotateDegree, scale);
            GLogger.i(TAG, "initAllPuzzleItemDefaultPosition scale = " + scale + freePuzzleTemplateInfo.toString());
        }
    }

    /**
     * @Desc 根据每张图片的Matrix变换参数，来确定Rotate图片的位置。
     */
    public void reCalculateRotateBmpPosition(FreePuzzleBitmapDrawable drawable) {
        float[] rotateBmpPosition = drawable.getRightBottomPoint();
        // Subtracting half the icon size centres the handle on the item's transformed bottom-right
        // point.
        rotateBmpPosition[0] -= mRotateBmp.getmWidth() / 2;
        rotateBmpPosition[1] -= mRotateBmp.getmHeight() / 2;
        mRotateBmp.setTranslate(rotateBmpPosition[0], rotateBmpPosition[1]);
        mRotateBmp.setInitScale(rotateBmpPosition[0], rotateBmpPosition[1]);
        mRotateBmp.isNeedDraw = true;
    }

    /**
     * @Desc 保存当前的自由拼图，返回这个拼图界面生成的Bitmap对象
     */
    public Bitmap saveFreePuzzlePic() {
        // The output has the background's pixel size, not the view's.
        RectF src = new RectF(0, 0, mFreePuzzlerBgPic.getWidth(), mFreePuzzlerBgPic.getHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        Matrix matrix = new Matrix();
        // Maps view coordinates onto the bitmap. Example: a 500x500 view and a 1000x1000
        // background give scale 2. CENTER keeps the aspect ratio, so a mismatched shape leaves
        // items uniformly scaled and centred.
        matrix.setRectToRect(dst, src, Matrix.ScaleToFit.CENTER);
        Bitmap result = Bitmap.createBitmap((int) src.width(), (int) src.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Drawn before concat, so the background fills the bitmap unscaled, while the items below
        // pass through the view-to-bitmap matrix.
        canvas.drawBitmap(mFreePuzzlerBgPic, 0, 0, null);
        canvas.concat(matrix);
        // Same bottom-to-top order as onDraw, without the rotate handle.
        for (int i = 0; i < puzzleItems.length; i++) {
            FreePuzzleBitmapDrawable puzzleItem = findByPriority(puzzleItems, i);
            // Each item is wrapped in save and restore so anything it changes on the canvas does
            // not carry over to the next item.
            canvas.save();
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            puzzleItem.drawWhiteBgBitmap(canvas);
            puzzleItem.drawBitmap(canvas);
            canvas.restore();
        }
        return result;

    }

    /**
     * @desc 设置当前自由拼图的背景图，并且请求刷新页面
     */
    public void setFreePuzzleBgPic(Bitmap bmp) {
        // With no previous background the old size counts as 0x0, so the first non-empty bitmap
        // always requests layout.
        int oldW = mFreePuzzlerBgPic == null ? 0 : mFreePuzzlerBgPic.getWidth();
        int oldH = mFreePuzzlerBgPic == null ? 0 : mFreePuzzlerBgPic.getHeight();
        mFreePuzzlerBgPic = bmp;
        // A layout pass, and with it the template reset in onLayout, is requested only when the
        // dimensions change.
        if (bmp.getWidth() != oldW || bmp.getHeight() != oldH) {
            requestLayout();
        }
        // postInvalidate also works from a non-UI thread.
        postInvalidate();
    }
}

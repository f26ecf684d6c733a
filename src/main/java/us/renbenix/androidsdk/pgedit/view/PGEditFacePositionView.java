/*
 * Shows three draggable markers (left eye, right eye, mouth centre) and lets the user move them by
 * touch. Each marker is stored as a pair of rates, which are fractions of the mWidth by mHeight
 * area. A rate becomes view pixels as rate times size plus the offset, and onDraw, the touch
 * rectangles and onTouch all repeat this formula. Callers set size, offset, bitmap and the three
 * rates, then call initData, which builds the touch rectangles, the clip circle and the bitmap
 * matrix; the getters read the rates back. While a marker is dragged, onDraw also shows a circle
 * of the photo around it, raised by mMoveTop, with the marker's label.
 */
package us.renbenix.androidsdk.pgedit.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.pgedit.PGEditTools;

public class PGEditFacePositionView extends View implements OnTouchListener {

    private final static String TAG = PGEditFacePositionView.class.getSimpleName();

    private Paint mPaint;

    /**
     * Radius in pixels of the circular clip used while a marker is dragged; read from a dimension
     * resource in init.
     */
    private float mRadius;
    /**
     * Distance in pixels that the clipped circle, its selected icon and its label are raised above
     * the dragged marker.
     */
    private float mMoveTop;

    // Entities for left eye
    private Bitmap mLeftEyeCurrentBitmap;
    /**
     * Hit area for the left eye marker; null until initData or reSetPosition builds it, and
     * onTouch dereferences it on every ACTION_DOWN.
     */
    private Rect mLeftEyeRect;

    // Entities for right eye

    private Bitmap mRightEyeCurrentBitmap;
    private Rect mRightEyeRect;

    // Entities for center of mouth

    private Bitmap mCenterMouthCurrentBitmap;
    private Rect mMouthCenterRect;

    /**
     * Shared marker icons; each per-point current bitmap refers to one of these two, swapped to
     * the selected one on ACTION_DOWN and back on ACTION_UP.
     */
    private Bitmap mPointNormalBitmap;
    private Bitmap mPointSelectedBitmap;

    /**
     * Half the side of each square hit area in pixels, so a touch within 50 px of a marker's
     * anchor on both axes selects it.
     */
    private static final float POINT_TOUCH_SIZE = 50;
    /**
     * Circle of radius mRadius around the origin, added by initData and used as the clip after the
     * canvas is translated to the raised point.
     */
    private final Path mPath = new Path();

    /**
     * Marker positions as fractions of mWidth and mHeight, kept within 0 to 1 by the drag code;
     * the Init copies hold the values last passed to the setters so reSetPosition can restore
     * them.
     */
    private float mLeftEyeXRate;
    private float mLeftEyeYRate;
    private float mInitLeftEyeXRate;
    private float mInitLeftEyeYRate;

    private float mRightEyeXRate;
    private float mRightEyeYRate;
    private float mInitRightEyeXRate;
    private float mInitRightEyeYRate;

    private float mCenterMouthXRate;
    private float mCenterMouthYRate;
    private float mInitCenterMouthXRate;
    private float mInitCenterMouthYRate;

    /**
     * Pixel shift added to every marker position, and to the photo inside the clipped circle,
     * after the rates are scaled.
     */
    private float mOffsetX;
    private float mOffsetY;

    private int mWidth;
    private int mHeight;

    /**
     * Latest touch position during a drag; onDraw falls back to it when no marker is selected.
     */
    private float mCurrentX;
    private float mCurrentY;

    private boolean isShowMagnifier;

    private Bitmap mBitmap;
    /**
     * Scales mBitmap to mWidth by mHeight; set in initData.
     */
    private final Matrix matrix = new Matrix();

    /**
     * Rates of the selected marker at ACTION_DOWN; each move adds the finger's total travel since
     * the press to these, not to the current rate.
     */
    private float mLastXRate;
    private float mLastYRate;

    private float mLastEventX;
    private float mLastEventY;

    private String mLeftEye;
    private String mRightEye;
    private String mMouth;

    /**
     * Marker chosen on the last ACTION_DOWN, or null when the press hit no area; ACTION_UP does
     * not clear it.
     */
    private Point mCurrentPoint;
    private enum  Point {
        LeftEye, RightEye, CenterMouth;
    }
    /**
     * Guards the layer check in onDraw; it is set on the first draw at every API level.
     */
    private boolean isCheckedHardwareAccelerated ;
    /**
     * Loads both icons, the radius, the lift, the paint and the label strings by resource name
     * through PGEditTools, and registers this view as its own touch listener; all three markers
     * start with the normal icon.
     */
    private void init(Context context) {
        mPointNormalBitmap = BitmapFactory.decodeResource(getContext().getResources()
                , PGEditTools.getDrawable(getContext(),"pg_sdk_edit_face_point_normal"));

        mPointSelectedBitmap = BitmapFactory.decodeResource(getContext().getResources()
                , PGEditTools.getDrawable(getContext(),"pg_sdk_edit_face_point_selected"));

        mLeftEyeCurrentBitmap = mPointNormalBitmap;
        mRightEyeCurrentBitmap = mPointNormalBitmap;
        mCenterMouthCurrentBitmap = mPointNormalBitmap;
        setOnTouchListener(this);
        mRadius = context.getResources().getDimension(PGEditTools.getDimen(context,"pg_sdk_edit_face_radius"));
        mMoveTop = context.getResources().getDimension(PGEditTools.getDimen(context, "pg_sdk_edit_face_move_top"));
        mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(PGEditTools.getColor(context,"pg_sdk_edit_txt_selected")));
        mPaint.setTextSize(context.getResources().getDimension(PGEditTools.getDimen(context,"pg_sdk_edit_face_point_text_size")));
        mLeftEye = context.getResources().getString(PGEditTools.getString(context,"pg_sdk_edit_left_eye"));
        mRightEye = context.getResources().getString(PGEditTools.getString(context,"pg_sdk_edit_right_eye"));
        mMouth = context.getResources().getString(PGEditTools.getString(context,"pg_sdk_edit_mouth"));
    }

    public PGEditFacePositionView(Context context) {
        super(context);
        init(context);
    }

    public PGEditFacePositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public float getCenterMouthXRate() {
        return mCenterMouthXRate;
    }

    public float getCenterMouthYRate() {
        return mCenterMouthYRate;
    }

    public float getLeftEyeXRate() {
        return mLeftEyeXRate;
    }

    public float getLeftEyeYRate() {
        return mLeftEyeYRate;
    }

    public float getRightEyeXRate() {
        return mRightEyeXRate;
    }

    public float getRightEyeYRate() {
        return mRightEyeYRate;
    }
    /**
     * Precondition: setSize, setBitmap, setOffset and the three rate setters must have run, since
     * this reads all of them and divides by the bitmap size. It must also run before the first
     * touch, because onTouch reads the rectangles built here. Each call adds another circle to
     * mPath. Example: mWidth 720 and a bitmap 1440 wide give an x scale of 0.5.
     */
    public void initData() {
        updateTouchRects();

        mPath.addCircle(0,0,mRadius, Path.Direction.CW);
        matrix.setScale((float)mWidth/mBitmap.getWidth(),(float)this.mHeight/mBitmap.getHeight());
    }

    /**
     * Places the three touch squares on the markers at the current rates.
     */
    private void updateTouchRects() {
        // Each rectangle is centred on the icon's top-left draw position and spans
        // POINT_TOUCH_SIZE each way. Example: rate 0.5, mWidth 600, an icon 40 wide and offset 0
        // give x 280, so the area runs from 230 to 330. Half the icon uses integer division, so a
        // 41 px icon subtracts 20.
        float leftX = mLeftEyeXRate * mWidth - mLeftEyeCurrentBitmap.getWidth() / 2 + mOffsetX;
        float leftY = mLeftEyeYRate * mHeight - mLeftEyeCurrentBitmap.getHeight() / 2 + mOffsetY;
        float rightX = mRightEyeXRate * mWidth - mRightEyeCurrentBitmap.getWidth() / 2 + mOffsetX;
        float rightY = mRightEyeYRate * mHeight - mRightEyeCurrentBitmap.getHeight() / 2 + mOffsetY;
        float centerX = mCenterMouthXRate * mWidth - mCenterMouthCurrentBitmap.getWidth() / 2 + mOffsetX;
        float centerY = mCenterMouthYRate * mHeight - mCenterMouthCurrentBitmap.getHeight() / 2 + mOffsetY;

        mLeftEyeRect = new Rect(Math.round(leftX - POINT_TOUCH_SIZE), Math.round(leftY - POINT_TOUCH_SIZE)
                , Math.round(leftX + POINT_TOUCH_SIZE), Math.round(leftY + POINT_TOUCH_SIZE));
        mRightEyeRect = new Rect(Math.round(rightX - POINT_TOUCH_SIZE), Math.round(rightY - POINT_TOUCH_SIZE)
                , Math.round(rightX + POINT_TOUCH_SIZE), Math.round(rightY + POINT_TOUCH_SIZE));
        mMouthCenterRect = new Rect(Math.round(centerX - POINT_TOUCH_SIZE), Math.round(centerY - POINT_TOUCH_SIZE)
                , Math.round(centerX + POINT_TOUCH_SIZE), Math.round(centerY + POINT_TOUCH_SIZE));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Switch to a software layer once if the canvas is hardware accelerated
        if(!isCheckedHardwareAccelerated){
            int sdk_int = Build.VERSION.SDK_INT;
            // setLayerType and Canvas.isHardwareAccelerated exist only from API 11, hence the
            // version test. The clipPath call below is not supported on hardware-accelerated
            // canvases before API 18.
            if(sdk_int >= 11){
                GLogger.i(TAG,"sdk_int:"+sdk_int+",hardwareAccelerated:"+canvas.isHardwareAccelerated());
                if(canvas.isHardwareAccelerated()){
                    closeHardwareAccelerated();
                }
            }
            isCheckedHardwareAccelerated = true;
        }
        // Centres each icon on rate times size plus offset; while a marker is pressed, the
        // selected icon's own size is used.
        float leftX = mLeftEyeXRate * mWidth - mLeftEyeCurrentBitmap.getWidth() / 2 + mOffsetX;
        float leftY = mLeftEyeYRate * mHeight - mLeftEyeCurrentBitmap.getHeight() / 2 + mOffsetY;
        canvas.drawBitmap(mLeftEyeCurrentBitmap, leftX, leftY, null);

        float rightX = mRightEyeXRate * mWidth - mRightEyeCurrentBitmap.getWidth() / 2 + mOffsetX;
        float rightY = mRightEyeYRate * mHeight - mRightEyeCurrentBitmap.getHeight() / 2 + mOffsetY;
        canvas.drawBitmap(mRightEyeCurrentBitmap, rightX, rightY, null);

        float centerX = mCenterMouthXRate * mWidth - mCenterMouthCurrentBitmap.getWidth() / 2 + mOffsetX;
        float centerY = mCenterMouthYRate * mHeight - mCenterMouthCurrentBitmap.getHeight() / 2 + mOffsetY;
        canvas.drawBitmap(mCenterMouthCurrentBitmap, centerX, centerY, null);
        // The branches put the point on the selected marker's anchor without subtracting half an
        // icon. With no marker selected, it stays at the raw touch point and no label is drawn.
        if (isShowMagnifier) {
            String text = null;
            float pointX = mCurrentX;
            float pointY = mCurrentY;
            if (mCurrentPoint == Point.LeftEye) {
                pointX = mLeftEyeXRate * mWidth  + mOffsetX;
                pointY = mLeftEyeYRate * mHeight + mOffsetY;
                text = mLeftEye;
            } else if (mCurrentPoint == Point.RightEye) {
                pointX = mRightEyeXRate * mWidth + mOffsetX;
                pointY = mRightEyeYRate * mHeight + mOffsetY;
                text = mRightEye;
            } else if (mCurrentPoint == Point.CenterMouth) {
                 pointX = mCenterMouthXRate * mWidth + mOffsetX;
                 pointY = mCenterMouthYRate * mHeight + mOffsetY;
                text = mMouth;
            }

            // The first translate moves the origin mMoveTop above the anchor so mPath clips there.
            // The second shifts back by the anchor, leaving a net shift of mOffsetX and mOffsetY
            // minus mMoveTop. Example: anchor (300, 400), offsets 0 and mMoveTop 150 centre the
            // circle at (300, 250) and show the photo around (300, 400).
            canvas.save();
            canvas.translate(pointX, pointY - mMoveTop);
            canvas.clipPath(mPath);
            canvas.translate(-pointX + mOffsetX, -pointY + mOffsetY);
            canvas.drawBitmap(mBitmap, matrix, null);
            // Restoring ends the clip and translations here, so the icon and label below draw
            // unclipped in plain view coordinates.
            canvas.restore();
            canvas.drawBitmap(mPointSelectedBitmap, pointX - mPointSelectedBitmap.getWidth() / 2,
                    pointY - mMoveTop - mPointSelectedBitmap.getHeight() / 2, null);

            if (text != null) {
                // Label width is the sum of per-character widths added into an int, which
                // truncates each float as it is added. The label is centred on pointX and placed
                // 1.2 icon heights below the raised centre.
                float[] textWidths = new float[text.length()];
                mPaint.getTextWidths(text, textWidths);
                int width = 0;
                for (float value : textWidths) {
                    width += value;
                }
                canvas.drawText(text, pointX - width / 2,
                        pointY - mMoveTop + mPointSelectedBitmap.getHeight() * 1.2f, mPaint);
            }
        }
    }

    /**
     * Switches this view to a software layer; it is reached only after the API 11 check in onDraw.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void closeHardwareAccelerated(){
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * ACTION_DOWN picks the first hit area containing the touch, testing left eye, then right eye,
     * then mouth, so overlapping areas resolve in that order. ACTION_MOVE moves the chosen marker.
     * ACTION_UP hides the circle and rebuilds that marker's hit area at its new place. Returns
     * true for every event so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = Math.round(event.getX());
            int y = Math.round(event.getY());
            if (mLeftEyeRect.contains(x, y)) {
                mLeftEyeCurrentBitmap = mPointSelectedBitmap;
                mCurrentPoint = Point.LeftEye;
                mLastXRate = mLeftEyeXRate;
                mLastYRate = mLeftEyeYRate;
            } else if (mRightEyeRect.contains(x, y)) {
                mRightEyeCurrentBitmap = mPointSelectedBitmap;
                mCurrentPoint = Point.RightEye;
                mLastXRate = mRightEyeXRate;
                mLastYRate = mRightEyeYRate;
            } else if (mMouthCenterRect.contains(x, y)) {
                mCenterMouthCurrentBitmap = mPointSelectedBitmap;
                mCurrentPoint = Point.CenterMouth;
                mLastXRate = mCenterMouthXRate;
                mLastYRate = mCenterMouthYRate;
            } else {
                // A miss still records the event position below; later moves then change no rate.
                mCurrentPoint = null;
            }
            mLastEventX = event.getX();
            mLastEventY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only the released marker's rectangle is rebuilt, using the normal icon's size
            // because the icon has just been swapped back.
            isShowMagnifier = false;
            if (mCurrentPoint == Point.LeftEye) {
                mLeftEyeCurrentBitmap = mPointNormalBitmap;
                float leftX = mLeftEyeXRate * mWidth - mLeftEyeCurrentBitmap.getWidth() / 2 + mOffsetX;
                float leftY = mLeftEyeYRate * mHeight - mLeftEyeCurrentBitmap.getHeight() / 2 + mOffsetY;
                mLeftEyeRect = new Rect(Math.round(leftX - POINT_TOUCH_SIZE), Math.round(leftY - POINT_TOUCH_SIZE)
                        , Math.round(leftX + POINT_TOUCH_SIZE), Math.round(leftY + POINT_TOUCH_SIZE));
                invalidate();
            } else if (mCurrentPoint == Point.RightEye) {
                mRightEyeCurrentBitmap = mPointNormalBitmap;
                float rightX = mRightEyeXRate * mWidth - mRightEyeCurrentBitmap.getWidth() / 2 + mOffsetX;
                float rightY = mRightEyeYRate * mHeight - mRightEyeCurrentBitmap.getHeight() / 2 + mOffsetY;
                mRightEyeRect = new Rect(Math.round(rightX - POINT_TOUCH_SIZE), Math.round(rightY - POINT_TOUCH_SIZE)
                        , Math.round(rightX + POINT_TOUCH_SIZE), Math.round(rightY + POINT_TOUCH_SIZE));
                invalidate();
            } else if (mCurrentPoint == Point.CenterMouth) {
                mCenterMouthCurrentBitmap = mPointNormalBitmap;
                float centerX = mCenterMouthXRate * mWidth - mCenterMouthCurrentBitmap.getWidth() / 2 + mOffsetX;
                float centerY = mCenterMouthYRate * mHeight - mCenterMouthCurrentBitmap.getHeight() / 2 + mOffsetY;
                mMouthCenterRect = new Rect(Math.round(centerX - POINT_TOUCH_SIZE), Math.round(centerY - POINT_TOUCH_SIZE)
                        , Math.round(centerX + POINT_TOUCH_SIZE), Math.round(centerY + POINT_TOUCH_SIZE));
                invalidate();
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Each rate is the rate saved at ACTION_DOWN plus the finger's travel divided by the
            // view size, clamped to 0 through 1. Example: mWidth 400 and start rate 0.25 give 0.35
            // after moving 40 px right, and -0.25 after moving 200 px left, which clamps to 0.
            isShowMagnifier = true;
            float distanceX = event.getX() - mLastEventX;
            float distanceY = event.getY() - mLastEventY;
            mCurrentX = event.getX();
            mCurrentY = event.getY();
            if (mCurrentPoint == Point.LeftEye) {
                mLeftEyeXRate = mLastXRate + distanceX / mWidth;
                mLeftEyeXRate = (mLeftEyeXRate < 0) ? 0 : mLeftEyeXRate;
                mLeftEyeXRate = (mLeftEyeXRate > 1) ? 1 : mLeftEyeXRate;
                mLeftEyeYRate = mLastYRate + distanceY / mHeight;
                mLeftEyeYRate = (mLeftEyeYRate < 0) ? 0 : mLeftEyeYRate;
                mLeftEyeYRate = (mLeftEyeYRate > 1) ? 1 : mLeftEyeYRate;
                invalidate();
            } else if (mCurrentPoint == Point.RightEye) {
                mRightEyeXRate = mLastXRate + distanceX / mWidth;
                mRightEyeXRate = (mRightEyeXRate < 0) ? 0 : mRightEyeXRate;
                mRightEyeXRate = (mRightEyeXRate > 1) ? 1 : mRightEyeXRate;
                mRightEyeYRate = mLastYRate + distanceY / mHeight;
                mRightEyeYRate = (mRightEyeYRate < 0) ? 0 : mRightEyeYRate;
                mRightEyeYRate = (mRightEyeYRate > 1) ? 1 : mRightEyeYRate;
                invalidate();
            } else if (mCurrentPoint == Point.CenterMouth) {
                mCenterMouthXRate = mLastXRate + distanceX / mWidth;
                mCenterMouthXRate = (mCenterMouthXRate < 0) ? 0 : mCenterMouthXRate;
                mCenterMouthXRate = (mCenterMouthXRate > 1) ? 1 : mCenterMouthXRate;
                mCenterMouthYRate = mLastYRate + distanceY / mHeight;
                mCenterMouthYRate = (mCenterMouthYRate < 0) ? 0 : mCenterMouthYRate;
                mCenterMouthYRate = (mCenterMouthYRate > 1) ? 1 : mCenterMouthYRate;
                invalidate();
            }
        }
        return true;
    }


    /**
     * Restores the rates last given to the set*Rate methods and rebuilds all three hit areas so
     * touches match the redrawn markers.
     */
    public void reSetPosition() {
        mLeftEyeXRate = mInitLeftEyeXRate;
        mLeftEyeYRate = mInitLeftEyeYRate;
        mRightEyeXRate = mInitRightEyeXRate;
        mRightEyeYRate = mInitRightEyeYRate;
        mCenterMouthXRate = mInitCenterMouthXRate;
        mCenterMouthYRate = mInitCenterMouthYRate;
        updateTouchRects();
        invalidate();
    }
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Sets both the current and the reset value; initData or reSetPosition must run afterwards for
     * the hit area to follow.
     */
    public void setCenterMouthRate(float x, float y) {
        mCenterMouthXRate = x;
        mCenterMouthYRate = y;
        mInitCenterMouthXRate = x;
        mInitCenterMouthYRate = y;
    }

    public void setLeftEyeRate(float x, float y) {
        mLeftEyeXRate = x;
        mLeftEyeYRate = y;
        mInitLeftEyeXRate = x;
        mInitLeftEyeYRate = y;
    }

    /**
     * Pixel offset of the image area within the view; added to every marker position.
     */
    public void setOffset(float x, float y) {
        mOffsetX = x;
        mOffsetY = y;
    }

    public void setRightEyeRate(float x, float y) {
        mRightEyeXRate = x;
        mRightEyeYRate = y;
        mInitRightEyeXRate = x;
        mInitRightEyeYRate = y;
    }

    /**
     * Pixel size the rates are scaled by; it must be non-zero before dragging, since each move
     * divides by it, and initData scales the bitmap to it.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}

/*
 * Draws an adjustable crop frame over a photo centred in the view and turns drags into edits of
 * that frame. setWidthHeight must run first: it stores the view and photo sizes, derives the photo
 * bounds and the density-scaled margins, and builds one preset rectangle per aspect mode. A
 * showCrop call then creates a DrawCrop subclass that copies its preset into centerRect. onTouch
 * hit-tests the handles on ACTION_DOWN and routes each ACTION_MOVE to the chosen resize or move
 * method. The methods that change the frame finish through end(), which re-places the handles and
 * requests onDraw, and getCropRectF reports the frame as fractions of the photo.
 */
package us.renbenix.androidsdk.pgedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import us.renbenix.androidsdk.pgedit.PGEditTools;

/**
 * Acts as its own touch listener; the boolean flags record which part was grabbed on ACTION_DOWN,
 * and the shared rect fields further down are read both by the inner DrawCrop classes and by
 * onTouch.
 */
public class PGEditCropView extends View implements View.OnTouchListener {
    /**
     * Stroke width of the white frame in raw pixels; unlike the next three constants it is not
     * multiplied by the display density.
     */
    private static final int STROKE_WIDTH = 5;
    /**
     * Side of the square corner-handle bitmap in density-independent units; scaleBitmap turns it
     * into pixels, so 21 at density 2.0 gives 42 px.
     */
    private static final int ROUND_WIDTH = 21;
    /**
     * Inset in density-independent units that a preset frame keeps from the photo edges it is
     * fitted to; setWidthHeight converts it into edgeDistance.
     */
    private static final int EDGE_DISTANCE = 20;
    /**
     * Smallest frame side in density-independent units, converted into minRect; the shrinking
     * branches of every resize method clamp to it.
     */
    private static final int MIN_RECT = 30;
    /**
     * Drag-target flags: onTouch sets at most one of them on ACTION_DOWN, because its tests form a
     * single else-if chain, and clears all of them on ACTION_UP.
     */
    private boolean isLeftTopRoundSelected;
    private boolean isRightTopRoundSelected;
    private boolean isLeftBottomRoundSelected;
    private boolean isRightBottomRoundSelected;
    private boolean isRectSelected;
    private boolean isTopSideSelected;
    private boolean isRightSideSelected;
    private boolean isBottomSideSelected;
    private boolean isLeftSideSelected;
    /**
     * Stroke paint for the frame outline; the other paints are built in the constructors.
     */
    private Paint mWhitePaint = new Paint();
    /**
     * Dashed paint for the rule-of-thirds lines inside the frame.
     */
    private Paint mDottedLinesPaint;
    /**
     * Half-transparent black fill that darkens the area outside the frame.
     */
    private Paint mMaskPaint;
    private Paint mPaint;
    private Context mContext;
    private Bitmap mRoundBitmap;
    /**
     * View size in pixels as passed to setWidthHeight, not measured by the view; the mask bands
     * reach out to these values.
     */
    private int width;
    private int height;
    /**
     * Photo bounds in view pixels, derived in setWidthHeight by centring the photo; moves and
     * resizes keep the frame edges inside them.
     */
    private int photoLeft;
    private int photoRight;
    private int photoTop;
    private int photoBottom;
    private int photoWidth;
    private int photoHeight;
    /**
     * Pointer position of the previous handled event; each move computes its offset from it, so it
     * must be refreshed after every step or later offsets would include earlier ones again.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Pixel forms of EDGE_DISTANCE and MIN_RECT, both zero until setWidthHeight runs.
     */
    private int edgeDistance;
    private int minRect;

    /**
     * Base for one crop mode. It owns the frame rectangle and the shared drawing, moving and
     * ratio-locked corner resizing, while each subclass chooses the starting preset, whether side
     * strips exist and the height-to-width factor it passes to the corner methods.
     */
    public abstract class DrawCrop {
        /**
         * Frame rectangle in view pixels; each subclass constructor copies it from a preset so
         * edits never change the preset, and every change is followed by end() so the handles
         * follow it.
         */
        public Rect centerRect;

        /**
         * Draws two vertical and two horizontal dashed lines that split the frame into a
         * three-by-three grid.
         */
        private void drawDottedLines(Canvas canvas) {
            // Thirds are rounded to whole pixels; a frame 630 wide gives w = 210, so the vertical
            // lines fall at left + 210 and left + 420.
            int w = Math.round((centerRect.right - centerRect.left) / 3.0f);
            int h = Math.round((centerRect.bottom - centerRect.top) / 3.0f);

            Path path = new Path();
            path.moveTo(centerRect.left + w, centerRect.top);
            path.lineTo(centerRect.left + w, centerRect.bottom);
            canvas.drawPath(path, mDottedLinesPaint);

            Path path1 = new Path();
            path1.moveTo(centerRect.left + w * 2, centerRect.top);
            path1.lineTo(centerRect.left + w * 2, centerRect.bottom);
            canvas.drawPath(path1, mDottedLinesPaint);

            Path path2 = new Path();
            path2.moveTo(centerRect.left, centerRect.top + h);
            path2.lineTo(centerRect.right, centerRect.top + h);
            canvas.drawPath(path2, mDottedLinesPaint);

            Path path3 = new Path();
            path3.moveTo(centerRect.left, centerRect.top + h * 2);
            path3.lineTo(centerRect.right, centerRect.top + h * 2);
            canvas.drawPath(path3, mDottedLinesPaint);
        }

        /**
         * Centres each corner handle's hit rect on its frame corner at the bitmap's size, so a
         * touch within half a handle of the corner counts; with a 42 px bitmap and the top-left
         * corner at (225, 435) the rect becomes (204, 414, 246, 456).
         */
        public void changeRoundValue() {
            mLeftTopRoundRect.left = centerRect.left - mRoundBitmap.getWidth() / 2;
            mLeftTopRoundRect.top = centerRect.top - mRoundBitmap.getHeight() / 2;
            mLeftTopRoundRect.right = mLeftTopRoundRect.left + mRoundBitmap.getWidth();
            mLeftTopRoundRect.bottom = mLeftTopRoundRect.top + mRoundBitmap.getHeight();
            mRightTopRoundRect.left = centerRect.right - mRoundBitmap.getWidth() / 2;
            mRightTopRoundRect.top = centerRect.top - mRoundBitmap.getHeight() / 2;
            mRightTopRoundRect.right = mRightTopRoundRect.left + mRoundBitmap.getWidth();
            mRightTopRoundRect.bottom = mRightTopRoundRect.top + mRoundBitmap.getHeight();
            mLeftBottomRoundRect.left = centerRect.left - mRoundBitmap.getWidth() / 2;
            mLeftBottomRoundRect.top = centerRect.bottom - mRoundBitmap.getHeight() / 2;
            mLeftBottomRoundRect.right = mLeftBottomRoundRect.left + mRoundBitmap.getWidth();
            mLeftBottomRoundRect.bottom = mLeftBottomRoundRect.top + mRoundBitmap.getHeight();
            mRightBottomRoundRect.left = centerRect.right - mRoundBitmap.getWidth() / 2;
            mRightBottomRoundRect.top = centerRect.bottom - mRoundBitmap.getHeight() / 2;
            mRightBottomRoundRect.right = mRightBottomRoundRect.left + mRoundBitmap.getWidth();
            mRightBottomRoundRect.bottom = mRightBottomRoundRect.top + mRoundBitmap.getHeight();

            // Side strips exist only in free mode; each runs along one frame edge between its two
            // corner handles and is as thick as the bitmap, so it reaches half a handle inside and
            // outside the edge.
            if (mTopSideRect != null) {
                mTopSideRect.left = centerRect.left + mRoundBitmap.getWidth() / 2;
                mTopSideRect.top = centerRect.top - mRoundBitmap.getHeight() / 2;
                mTopSideRect.right = centerRect.right - mRoundBitmap.getWidth() / 2;
                mTopSideRect.bottom = mTopSideRect.top + mRoundBitmap.getHeight();
            }
            if (mRightSideRect != null) {
                mRightSideRect.left = centerRect.right - mRoundBitmap.getWidth() / 2;
                mRightSideRect.top = centerRect.top + mRoundBitmap.getHeight() / 2;
                mRightSideRect.right = centerRect.right + mRoundBitmap.getWidth() / 2;
                mRightSideRect.bottom = centerRect.bottom - mRoundBitmap.getHeight() / 2;
            }
            if (mBottomSideRect != null) {
                mBottomSideRect.left = centerRect.left + mRoundBitmap.getWidth() / 2;
                mBottomSideRect.top = centerRect.bottom - mRoundBitmap.getHeight() / 2;
                mBottomSideRect.right = centerRect.right - mRoundBitmap.getWidth() / 2;
                mBottomSideRect.bottom = centerRect.bottom + mRoundBitmap.getHeight() / 2;
            }
            if (mLeftSideRect != null) {
                mLeftSideRect.left = centerRect.left - mRoundBitmap.getWidth() / 2;
                mLeftSideRect.top = centerRect.top + mRoundBitmap.getHeight() / 2;
                mLeftSideRect.right = centerRect.left + mRoundBitmap.getWidth() / 2;
                mLeftSideRect.bottom = centerRect.bottom - mRoundBitmap.getHeight() / 2;
            }
        }

        /**
         * Paints in layers: four mask bands around the frame, the white outline, the four corner
         * bitmaps and then the grid; side strips are hit areas only and are never drawn.
         */
        public void drawView(Canvas canvas) {
            // Top and bottom bands span the full view width while the left and right bands cover
            // only the frame's height, so the four do not overlap and the mask is equally dark
            // everywhere.
            canvas.drawRect(new Rect(0, 0, width, centerRect.top), mMaskPaint);
            canvas.drawRect(new Rect(0, centerRect.bottom, width, height), mMaskPaint);
            canvas.drawRect(new Rect(0, centerRect.top, centerRect.left, centerRect.bottom), mMaskPaint);
            canvas.drawRect(new Rect(centerRect.right, centerRect.top, width, centerRect.bottom), mMaskPaint);
            canvas.drawRect(mNowDrawCrop.centerRect, mWhitePaint);
            // Handles are drawn after the outline so they sit on top of the frame corners.
            drawRoundItem(mLeftTopRoundRect, canvas);
            drawRoundItem(mLeftBottomRoundRect, canvas);
            drawRoundItem(mRightTopRoundRect, canvas);
            drawRoundItem(mRightBottomRoundRect, canvas);
            drawDottedLines(canvas);
        }

        /**
         * Translates the frame by the pointer offset without resizing it; each axis offset is
         * trimmed so that an edge which would pass the photo bound stops on it.
         */
        public void moveRect(MotionEvent event) {
            int offX = Math.round(event.getX() - mLastX);
            int offY = Math.round(event.getY() - mLastY);
            // Example: left 100, photoLeft 80 and a drag of -30 trim offX to -20, so the frame
            // lands on photoLeft with its width unchanged.
            if (offX + centerRect.left < photoLeft) {
                offX = photoLeft - centerRect.left;
            } else if (offX + centerRect.right > photoRight) {
                offX = photoRight - centerRect.right;
            }
            // Both edges move by the same trimmed offset, which is what keeps the width constant.
            centerRect.left = centerRect.left + offX;
            centerRect.right = centerRect.right + offX;
            if (offY + centerRect.top < photoTop) {
                offY = photoTop - centerRect.top;
            } else if (offY + centerRect.bottom > photoBottom) {
                offY = photoBottom - centerRect.bottom;
            }
            centerRect.top = centerRect.top + offY;
            centerRect.bottom = centerRect.bottom + offY;
            end(event);
        }

        /**
         * The base side handlers do nothing; ratio modes set the side strips to null, so onTouch
         * never selects a side for them, and only DrawCropFree overrides these.
         */
        public void moveSideTop(MotionEvent event) {

        }

        public void moveSideBottom(MotionEvent event) {

        }

        public void moveSideLeft(MotionEvent event) {

        }

        public void moveSideRight(MotionEvent event) {

        }

        /**
         * Per-corner entry points called from onTouch; ratio subclasses forward them to the
         * two-argument versions with a fixed factor, while DrawCropFree moves both axes freely.
         */
        public abstract void scaleLeftTop(MotionEvent event);

        public abstract void scaleRightTop(MotionEvent event);

        public abstract void scaleLeftBottom(MotionEvent event);

        public abstract void scaleRightBottom(MotionEvent event);

        /**
         * Ratio-locked resize from the bottom-left corner: only the horizontal offset is used and
         * the bottom edge moves by defaultScale times it, so defaultScale is the frame's height
         * per unit of width; the right and top edges stay fixed.
         */
        public void scaleLeftBottom(MotionEvent event, float defaultScale) {
            int offX = Math.round(event.getX() - mLastX);
            if (offX > 0) {// 向内收缩
                // With a factor of at least 1 the width is the shorter side, so the clamp pins the
                // width at minRect and derives the height from it.
                if (defaultScale >= 1.0f) {
                    if (centerRect.right - (centerRect.left + offX) > minRect) {
                        centerRect.left = centerRect.left + offX;
                        centerRect.bottom = centerRect.bottom - Math.round(defaultScale * offX);
                    } else {
                        centerRect.left = centerRect.right - minRect;
                        centerRect.bottom = centerRect.top + Math.round(defaultScale * minRect);
                    }
                } else {
                    // Below factor 1 the height is the shorter side, so the clamp pins the height
                    // at minRect and sets the width to minRect / factor.
                    if (centerRect.bottom - (centerRect.top + offX) > minRect) {
                        centerRect.left = centerRect.left + offX;
                        centerRect.bottom = centerRect.bottom - Math.round(defaultScale * offX);
                    } else {
                        // Example: minRect 60 and factor 0.75 give a width of round(80.0) = 80 and
                        // a height of 60.
                        centerRect.left = centerRect.right - Math.round(minRect / defaultScale);
                        centerRect.bottom = centerRect.top + minRect;
                    }
                }
            } else if (offX < 0) { // 向外扩张
                // At photoLeft overf is zero or negative, so subtracting its scaled value lowers
                // the bottom edge. For example, left 100, photoLeft 80 and scale 0.75 give overf of
                // -20, so the bottom grows by 15 while the left edge stops at photoLeft. At
                // photoBottom it is zero or positive, and the left edge moves out by overf / scale.
                if (centerRect.left + offX < photoLeft) {
                    int overf = photoLeft - centerRect.left;
                    centerRect.bottom = centerRect.bottom - Math.round(defaultScale * overf);
                    centerRect.left = photoLeft;
                } else if (centerRect.bottom - defaultScale * offX > photoBottom) {
                    int overf = photoBottom - centerRect.bottom;
                    centerRect.bottom = photoBottom;
                    centerRect.left = centerRect.left - Math.round(overf / defaultScale);
                } else {
                    // Neither bound is reached, so the left edge moves out by the offset and the
                    // bottom moves down by factor times it; offX -20 at factor 1.5 lowers the
                    // bottom by 30.
                    centerRect.bottom = centerRect.bottom - Math.round(defaultScale * offX);
                    centerRect.left = centerRect.left + offX;
                }
            }
            // Runs for a zero offset too, so a purely vertical drag still refreshes the reference
            // point.
            end(event);
        }

        /**
         * Bottom-right version: a positive offX grows the frame right and down, any other offset
         * shrinks it, and the left and top edges are held.
         */
        public void scaleRightBottom(MotionEvent event, float defaultScale) {
            int offX = Math.round(event.getX() - mLastX);
            if (offX > 0) {
                // Clamps at the right bound and grows the bottom only by the part that fit; right
                // 500, photoRight 520, offX 40 and factor 1.5 give overf 20, the bottom 30 lower
                // and right at 520.
                if (centerRect.right + offX > photoRight) {
                    int overf = photoRight - centerRect.right;
                    centerRect.bottom = centerRect.bottom + Math.round(defaultScale * overf);
                    centerRect.right = photoRight;
                } else if (centerRect.bottom + defaultScale * offX > photoBottom) {
                    int overf = photoBottom - centerRect.bottom;
                    centerRect.right = centerRect.right + Math.round(overf / defaultScale);
                    centerRect.bottom = photoBottom;
                } else {
                    centerRect.bottom = centerRect.bottom + Math.round(defaultScale * offX);
                    centerRect.right = centerRect.right + offX;
                }
            } else {
                // Shrinking (offX zero or less) pins the shorter side at minRect as in
                // scaleLeftBottom, but anchored on the left and top edges.
                if (defaultScale >= 1.0f) {
                    if (centerRect.right + offX - centerRect.left > minRect) {
                        centerRect.right = centerRect.right + offX;
                        centerRect.bottom = centerRect.bottom + Math.round(defaultScale * offX);
                    } else {
                        // Example: left 100, minRect 60 and factor 1.34 give right 160 and bottom
                        // at top + 80.
                        centerRect.right = centerRect.left + minRect;
                        centerRect.bottom = centerRect.top + Math.round(defaultScale * minRect);
                    }
                } else {
                    if (offX + (centerRect.bottom - centerRect.top) > minRect) {
                        centerRect.right = centerRect.right + offX;
                        centerRect.bottom = centerRect.bottom + Math.round(defaultScale * offX);
                    } else {
                        // Example: left 100, minRect 60 and factor 0.5625 give right at 100 +
                        // round(106.67) = 207 and bottom at top + 60.
                        centerRect.right = centerRect.left + Math.round(minRect / defaultScale);
                        centerRect.bottom = centerRect.top + minRect;
                    }
                }
            }
            end(event);

        }

        /**
         * Top-left version: a negative offX grows the frame left and up, a positive one shrinks
         * it, and the right and bottom edges are the anchor.
         */
        public void scaleLeftTop(MotionEvent event, float defaultScale) {
            int offX = Math.round(event.getX() - mLastX);
            if (offX < 0) {
                // Example: left 90, photoLeft 80, offX -30 and factor 1.0 give overf -10, so the
                // top rises by 10 and the left stops on photoLeft.
                if (offX + centerRect.left < photoLeft) {
                    int overf = photoLeft - centerRect.left;
                    centerRect.top = centerRect.top + Math.round(defaultScale * overf);
                    centerRect.left = photoLeft;
                } else if (centerRect.top + defaultScale * offX < photoTop) {
                    int overf = photoTop - centerRect.top;
                    centerRect.left = centerRect.left + Math.round(overf / defaultScale);
                    centerRect.top = photoTop;
                } else {
                    centerRect.top = centerRect.top + Math.round(defaultScale * offX);
                    centerRect.left = centerRect.left + offX;
                }
            } else if (offX > 0) {
                // This test is strictly above 1, so a factor of exactly 1.0 takes the height-based
                // branch below, which for a square yields the same clamp values.
                if (defaultScale > 1.0f) {
                    if (centerRect.right - (centerRect.left + offX) > minRect) {
                        centerRect.left = centerRect.left + offX;
                        centerRect.top = centerRect.top + Math.round(defaultScale * offX);
                    } else {
                        // Example: right 500, minRect 60 and factor 1.34 give left 440 and top at
                        // bottom - 80.
                        centerRect.left = centerRect.right - minRect;
                        centerRect.top = centerRect.bottom - Math.round(defaultScale * minRect);
                    }
                } else {
                    if (centerRect.bottom - centerRect.top - offX > minRect) {
                        centerRect.left = centerRect.left + offX;
                        centerRect.top = centerRect.top + Math.round(defaultScale * offX);
                    } else {
                        centerRect.left = centerRect.right - Math.round(minRect / defaultScale);
                        centerRect.top = centerRect.bottom - minRect;
                    }
                }
            }

            end(event);
        }

        /**
         * Top-right version: a positive offX grows the frame right and up, a negative one shrinks
         * it, and the left and bottom edges are the anchor.
         */
        public void scaleRightTop(MotionEvent event, float defaultScale) {
            int offX = Math.round(event.getX() - mLastX);
            if (offX > 0) {
                    // overf is the room left up to photoRight, and the top rises by factor times
                    // that room; 20 px of room at factor 0.75 raises it by 15.
                    if (offX + centerRect.right > photoRight) {
                        int overf = photoRight - centerRect.right;
                        centerRect.top = centerRect.top - Math.round(defaultScale * overf);
                        centerRect.right = photoRight;
                    } else if (centerRect.top - defaultScale * offX < photoTop) {
                        int overf = photoTop - centerRect.top;
                        centerRect.right = centerRect.right - Math.round(overf / defaultScale);
                        centerRect.top = photoTop;
                    } else {
                        centerRect.top = centerRect.top - Math.round(defaultScale * offX);
                        centerRect.right = centerRect.right + offX;
                    }
            } else if (offX < 0) {
                // Shrinking keeps the left and bottom edges and pins the shorter side at minRect
                // once the frame would get too small.
                if (defaultScale >= 1.0f) {
                    if (offX + centerRect.right - centerRect.left > minRect) {
                        centerRect.right = centerRect.right + offX;
                        centerRect.top = centerRect.top - Math.round(defaultScale * offX);
                    } else {
                        centerRect.right = centerRect.left + minRect;
                        centerRect.top = centerRect.bottom - Math.round(defaultScale * minRect);
                    }
                } else {
                    if (offX + (centerRect.bottom - centerRect.top) > minRect) {
                        centerRect.right = centerRect.right + offX;
                        centerRect.top = centerRect.top - Math.round(defaultScale * offX);
                    } else {
                        centerRect.right = centerRect.left + Math.round(minRect / defaultScale);
                        centerRect.top = centerRect.bottom - minRect;
                    }
                }
            }
            end(event);
        }

        /**
         * Finishes each change by storing the pointer position, re-placing the handle rects and
         * requesting onDraw; skipping it would leave stale handles and make the next offset count
         * this step again.
         */
        public void end(MotionEvent event) {
            mLastX = event.getX();
            mLastY = event.getY();
            changeRoundValue();
            invalidate();
        }
    }

    /**
     * Unconstrained mode: it starts on the full photo, enables the four side strips and resizes
     * each axis on its own.
     */
    public class DrawCropFree extends DrawCrop {
        public DrawCropFree() {
            // The free preset equals the photo bounds, so the frame starts out covering the whole
            // photo.
            centerRect = new Rect(mCropFreeRect.left, mCropFreeRect.top, mCropFreeRect.right, mCropFreeRect.bottom);
            // Allocating the shared side strips lets changeRoundValue fill them and onTouch hit
            // them; ratio modes set them back to null.
            mTopSideRect = new Rect();
            mRightSideRect = new Rect();
            mBottomSideRect = new Rect();
            mLeftSideRect = new Rect();
            changeRoundValue();
            invalidate();
        }

        /**
         * Dragging the top edge up stops at photoTop; dragging it down stops when the height would
         * fall under minRect.
         */
        @Override
        public void moveSideTop(MotionEvent event) {
            int offY = Math.round(event.getY() - mLastY);
            if (offY < 0) {
                if (centerRect.top + offY < photoTop) {
                    centerRect.top = photoTop;
                } else {
                    centerRect.top = centerRect.top + offY;
                }
            } else {
                // Example: top 100, bottom 180, minRect 60 and offY 30 would leave a height of 50,
                // so the top becomes 120.
                if (centerRect.bottom - centerRect.top - offY < minRect) {
                    centerRect.top = centerRect.bottom - minRect;
                } else {
                    centerRect.top = centerRect.top + offY;
                }
            }
            end(event);
        }

        /**
         * Same rule for the right edge: out as far as photoRight, in until the width is minRect.
         */
        @Override
        public void moveSideRight(MotionEvent event) {
            int offX = Math.round(event.getX() - mLastX);
            if (offX > 0) {
                if (centerRect.right + offX > photoRight) {
                    centerRect.right = photoRight;
                } else {
                    centerRect.right = centerRect.right + offX;
                }
            } else {
                if (centerRect.right + offX - centerRect.left < minRect) {
                    centerRect.right = centerRect.left + minRect;
                } else {
                    centerRect.right = centerRect.right + offX;
                }
            }
            end(event);
        }

        /**
         * Bottom edge: down as far as photoBottom, up until the height is minRect.
         */
        @Override
        public void moveSideBottom(MotionEvent event) {
            int offY = Math.round(event.getY() - mLastY);

            if (offY > 0) {
                if (centerRect.bottom + offY > photoBottom) {
                    centerRect.bottom = photoBottom;
                } else {
                    centerRect.bottom = centerRect.bottom + offY;
                }
            } else {
                if (centerRect.bottom + offY - centerRect.top < minRect) {
                    centerRect.bottom = centerRect.top + minRect;
                } else {
                    centerRect.bottom = centerRect.bottom + offY;
                }
            }
            end(event);
        }

        /**
         * Left edge: out as far as photoLeft, in until the width is minRect.
         */
        @Override
        public void moveSideLeft(MotionEvent event) {
            int offX = Math.round(event.getX() - mLastX);
            if (offX < 0) {
                if (centerRect.left + offX < photoLeft) {
                    centerRect.left = photoLeft;
                } else {
                    centerRect.left = centerRect.left + offX;
                }
            } else {
                if (centerRect.right - centerRect.left - offX < minRect) {
                    centerRect.left = centerRect.right - minRect;
                } else {
                    centerRect.left = centerRect.left + offX;
                }
            }
            end(event);
        }

        /**
         * Free corner drag: the X offset moves the left edge and the Y offset moves the bottom
         * edge independently, each with the same photo and minRect clamps as the matching side
         * drag, so the aspect ratio can change.
         */
        @Override
        public void scaleLeftBottom(MotionEvent event) {
            int offX = Math.round(event.getX() - mLastX);
            int offY = Math.round(event.getY() - mLastY);

            if (offX < 0) {
                if (centerRect.left + offX < photoLeft) {
                    centerRect.left = photoLeft;
                } else {
                    centerRect.left = centerRect.left + offX;
                }
            } else {
                if (centerRect.right - centerRect.left - offX < minRect) {
                    centerRect.left = centerRect.right - minRect;
                } else {
                    centerRect.left = centerRect.left + offX;
                }
            }

            if (offY > 0) {
                if (centerRect.bottom + offY > photoBottom) {
                    centerRect.bottom = photoBottom;
                } else {
                    centerRect.bottom = centerRect.bottom + offY;
                }
            } else {
                if (centerRect.bottom + offY - centerRect.top < minRect) {
                    centerRect.bottom = centerRect.top + minRect;
                } else {
                    centerRect.bottom = centerRect.bottom + offY;
                }
            }
            end(event);
        }

        /**
         * Same per-axis treatment, applied to the left and top edges.
         */
        @Override
        public void scaleLeftTop(MotionEvent event) {
            int offX = Math.round(event.getX() - mLastX);
            int offY = Math.round(event.getY() - mLastY);

            if (offX < 0) {
                if (centerRect.left + offX < photoLeft) {
                    centerRect.left = photoLeft;
                } else {
                    centerRect.left = centerRect.left + offX;
                }
            } else {
                if (centerRect.right - centerRect.left - offX < minRect) {
                    centerRect.left = centerRect.right - minRect;
                } else {
                    centerRect.left = centerRect.left + offX;
                }
            }

            if (offY < 0) {
                if (centerRect.top + offY < photoTop) {
                    centerRect.top = photoTop;
                } else {
                    centerRect.top = centerRect.top + offY;
                }
            } else {
                if (centerRect.bottom - centerRect.top - offY < minRect) {
                    centerRect.top = centerRect.bottom - minRect;
                } else {
                    centerRect.top = centerRect.top + offY;
                }
            }

            end(event);
        }

        /**
         * Moves the right and bottom edges, each on its own axis.
         */
        @Override
        public void scaleRightBottom(MotionEvent event) {
            int offX = Math.round(event.getX() - mLastX);
            int offY = Math.round(event.getY() - mLastY);

            if (offX > 0) {
                if (centerRect.right + offX > photoRight) {
                    centerRect.right = photoRight;
                } else {
                    centerRect.right = centerRect.right + offX;
                }
            } else {
                if (centerRect.right + offX - centerRect.left < minRect) {
                    centerRect.right = centerRect.left + minRect;
                } else {
                    centerRect.right = centerRect.right + offX;
                }
            }

            if (offY > 0) {
                if (centerRect.bottom + offY > photoBottom) {
                    centerRect.bottom = photoBottom;
                } else {
                    centerRect.bottom = centerRect.bottom + offY;
                }
            } else {
                if (centerRect.bottom + offY - centerRect.top < minRect) {
                    centerRect.bottom = centerRect.top + minRect;
                } else {
                    centerRect.bottom = centerRect.bottom + offY;
                }
            }

            end(event);
        }

        /**
         * Moves the right and top edges, each on its own axis.
         */
        @Override
        public void scaleRightTop(MotionEvent event) {
            int offX = Math.round(event.getX() - mLastX);
            int offY = Math.round(event.getY() - mLastY);

            if (offX > 0) {
                if (centerRect.right + offX > photoRight) {
                    centerRect.right = photoRight;
                } else {
                    centerRect.right = centerRect.right + offX;
                }
            } else {
                if (centerRect.right + offX - centerRect.left < minRect) {
                    centerRect.right = centerRect.left + minRect;
                } else {
                    centerRect.right = centerRect.right + offX;
                }
            }

            if (offY < 0) {
                if (centerRect.top + offY < photoTop) {
                    centerRect.top = photoTop;
                } else {
                    centerRect.top = centerRect.top + offY;
                }
            } else {
                if (centerRect.bottom - centerRect.top - offY < minRect) {
                    centerRect.top = centerRect.bottom - minRect;
                } else {
                    centerRect.top = centerRect.top + offY;
                }
            }
            end(event);
        }
    }

    /**
     * Ratio mode with factor 0.5625, so the height is 9/16 of the width; corner drags scale width
     * and height together, and the sides cannot be grabbed.
     */
    public class DrawCrop169 extends DrawCrop {
        public DrawCrop169() {
            centerRect = new Rect(mCrop169Rect.left, mCrop169Rect.top, mCrop169Rect.right, mCrop169Rect.bottom);
            // Clears any side strips a previous free mode left behind, so onTouch no longer finds
            // them.
            mTopSideRect = null;
            mRightSideRect = null;
            mBottomSideRect = null;
            mLeftSideRect = null;

            changeRoundValue();
            invalidate();
        }

        @Override
        public void scaleLeftTop(MotionEvent event) {
            scaleLeftTop(event, 0.5625f);
        }

        @Override
        public void scaleRightTop(MotionEvent event) {
            scaleRightTop(event, 0.5625f);
        }

        @Override
        public void scaleLeftBottom(MotionEvent event) {
            scaleLeftBottom(event, 0.5625f);
        }

        @Override
        public void scaleRightBottom(MotionEvent event) {
            scaleRightBottom(event, 0.5625f);
        }
    }

    /**
     * Ratio mode with factor 1.78, a frame about 1.78 times as tall as it is wide.
     */
    public class DrawCrop916 extends DrawCrop {

        public DrawCrop916() {
            centerRect = new Rect(mCrop916Rect.left, mCrop916Rect.top, mCrop916Rect.right, mCrop916Rect.bottom);
            mTopSideRect = null;
            mRightSideRect = null;
            mBottomSideRect = null;
            mLeftSideRect = null;

            changeRoundValue();
            invalidate();
        }

        @Override
        public void scaleLeftTop(MotionEvent event) {
            scaleLeftTop(event, 1.78f);
        }

        @Override
        public void scaleRightTop(MotionEvent event) {
            scaleRightTop(event, 1.78f);
        }

        @Override
        public void scaleLeftBottom(MotionEvent event) {
            scaleLeftBottom(event, 1.78f);
        }

        @Override
        public void scaleRightBottom(MotionEvent event) {
            scaleRightBottom(event, 1.78f);
        }
    }

    /**
     * Square mode with factor 1.0.
     */
    public class DrawCrop11 extends DrawCrop {
        public DrawCrop11() {
            centerRect = new Rect(mCrop11Rect.left, mCrop11Rect.top, mCrop11Rect.right, mCrop11Rect.bottom);
            mTopSideRect = null;
            mRightSideRect = null;
            mBottomSideRect = null;
            mLeftSideRect = null;
            changeRoundValue();
            invalidate();
        }

        @Override
        public void scaleLeftTop(MotionEvent event) {
            scaleLeftTop(event, 1.0f);
        }

        @Override
        public void scaleRightTop(MotionEvent event) {
            scaleRightTop(event, 1.0f);
        }

        @Override
        public void scaleLeftBottom(MotionEvent event) {
            scaleLeftBottom(event, 1.0f);
        }

        @Override
        public void scaleRightBottom(MotionEvent event) {
            scaleRightBottom(event, 1.0f);
        }
    }

    /**
     * Ratio mode with factor 0.75, a height three quarters of the width.
     */
    public class DrawCrop43 extends DrawCrop {
        public DrawCrop43() {
            centerRect = new Rect(mCrop43Rect.left, mCrop43Rect.top, mCrop43Rect.right, mCrop43Rect.bottom);
            mTopSideRect = null;
            mRightSideRect = null;
            mBottomSideRect = null;
            mLeftSideRect = null;
            changeRoundValue();
            invalidate();
        }

        @Override
        public void scaleLeftTop(MotionEvent event) {
            scaleLeftTop(event, 0.75f);
        }

        @Override
        public void scaleRightTop(MotionEvent event) {
            scaleRightTop(event, 0.75f);
        }

        @Override
        public void scaleLeftBottom(MotionEvent event) {
            scaleLeftBottom(event, 0.75f);
        }

        @Override
        public void scaleRightBottom(MotionEvent event) {
            scaleRightBottom(event, 0.75f);
        }

    }

    /**
     * Ratio mode with factor 1.34, a height about 1.34 times the width.
     */
    public class DrawCrop34 extends DrawCrop {
        public DrawCrop34() {
            centerRect = new Rect(mCrop34Rect.left, mCrop34Rect.top, mCrop34Rect.right, mCrop34Rect.bottom);
            mTopSideRect = null;
            mRightSideRect = null;
            mBottomSideRect = null;
            mLeftSideRect = null;
            changeRoundValue();
            invalidate();
        }

        @Override
        public void scaleLeftTop(MotionEvent event) {
            scaleLeftTop(event, 1.34f);
        }

        @Override
        public void scaleRightTop(MotionEvent event) {
            scaleRightTop(event, 1.34f);
        }

        @Override
        public void scaleLeftBottom(MotionEvent event) {
            scaleLeftBottom(event, 1.34f);
        }

        @Override
        public void scaleRightBottom(MotionEvent event) {
            scaleRightBottom(event, 1.34f);
        }
    }

    /**
     * Ratio mode with factor 0.67, a height about two thirds of the width.
     */
    public class DrawCrop32 extends DrawCrop {
        public DrawCrop32() {
            centerRect = new Rect(mCrop32Rect.left, mCrop32Rect.top, mCrop32Rect.right, mCrop32Rect.bottom);
            mTopSideRect = null;
            mRightSideRect = null;
            mBottomSideRect = null;
            mLeftSideRect = null;
            changeRoundValue();
            invalidate();
        }

        @Override
        public void scaleLeftTop(MotionEvent event) {
            scaleLeftTop(event, 0.67f);
        }

        @Override
        public void scaleRightTop(MotionEvent event) {
            scaleRightTop(event, 0.67f);
        }

        @Override
        public void scaleLeftBottom(MotionEvent event) {
            scaleLeftBottom(event, 0.67f);
        }

        @Override
        public void scaleRightBottom(MotionEvent event) {
            scaleRightBottom(event, 0.67f);
        }
    }

    /**
     * Ratio mode with factor 1.5, a height one and a half times the width.
     */
    public class DrawCrop23 extends DrawCrop {
        public DrawCrop23() {
            centerRect = new Rect(mCrop23Rect.left, mCrop23Rect.top, mCrop23Rect.right, mCrop23Rect.bottom);
            mTopSideRect = null;
            mRightSideRect = null;
            mBottomSideRect = null;
            mLeftSideRect = null;
            changeRoundValue();
            invalidate();
        }

        @Override
        public void scaleLeftTop(MotionEvent event) {
            scaleLeftTop(event, 1.5f);
        }

        @Override
        public void scaleRightTop(MotionEvent event) {
            scaleRightTop(event, 1.5f);
        }

        @Override
        public void scaleLeftBottom(MotionEvent event) {
            scaleLeftBottom(event, 1.5f);
        }

        @Override
        public void scaleRightBottom(MotionEvent event) {
            scaleRightBottom(event, 1.5f);
        }
    }

    /**
     * Current mode, null until a showCrop method runs; while it is null onDraw draws nothing and
     * getCropRectF returns null.
     */
    private DrawCrop mNowDrawCrop;
    /**
     * Corner handle hit rects, which also give the bitmap's draw positions; they stay empty until
     * a mode is shown, and an empty Rect contains no point.
     */
    private Rect mLeftTopRoundRect;
    private Rect mRightTopRoundRect;
    private Rect mLeftBottomRoundRect;
    private Rect mRightBottomRoundRect;
    /**
     * Side strip hit rects, non-null only in free mode.
     */
    private Rect mTopSideRect;
    private Rect mRightSideRect;
    private Rect mBottomSideRect;
    private Rect mLeftSideRect;
    /**
     * One preset frame per mode, rebuilt by setWidthHeight; a mode constructor that reads one
     * before that call throws NullPointerException.
     */
    private Rect mCropFreeRect;
    private Rect mCrop11Rect;
    private Rect mCrop34Rect;
    private Rect mCrop43Rect;
    private Rect mCrop916Rect;
    private Rect mCrop169Rect;
    private Rect mCrop23Rect;
    private Rect mCrop32Rect;
    private Rect mShowRect;

    /**
     * All three constructors build the same paints and empty rects and then call init(), which
     * needs mContext to be set first.
     */
    public PGEditCropView(Context context) {
        super(context);
        mWhitePaint.setColor(Color.WHITE);
        mWhitePaint.setStyle(Paint.Style.STROKE);
        mWhitePaint.setStrokeWidth(STROKE_WIDTH);

        mDottedLinesPaint = new Paint();
        mDottedLinesPaint.setColor(Color.WHITE);
        // Dashes of 5 px drawn and 5 px skipped, starting 1 px into the pattern.
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        mDottedLinesPaint.setPathEffect(effects);
        mDottedLinesPaint.setStyle(Paint.Style.STROKE);
        mDottedLinesPaint.setStrokeWidth(4);

        mMaskPaint = new Paint();
        // Alpha 128 out of 255 darkens the uncovered photo by about half.
        mMaskPaint.setColor(Color.argb(128, 0, 0, 0));
        mMaskPaint.setStyle(Paint.Style.FILL);

        mPaint = new Paint();
        mLeftTopRoundRect = new Rect();
        mRightTopRoundRect = new Rect();
        mLeftBottomRoundRect = new Rect();
        mRightBottomRoundRect = new Rect();
        mShowRect = new Rect();
        mContext = context;
        init();
    }

    /**
     * Layout-inflation constructor with the same setup as above.
     */
    public PGEditCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWhitePaint.setColor(Color.WHITE);
        mWhitePaint.setStyle(Paint.Style.STROKE);
        mWhitePaint.setStrokeWidth(STROKE_WIDTH);

        mDottedLinesPaint = new Paint();
        mDottedLinesPaint.setColor(Color.WHITE);
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        mDottedLinesPaint.setPathEffect(effects);
        mDottedLinesPaint.setStyle(Paint.Style.STROKE);
        mDottedLinesPaint.setStrokeWidth(4);

        mMaskPaint = new Paint();
        mMaskPaint.setColor(Color.argb(128, 0, 0, 0));
        mMaskPaint.setStyle(Paint.Style.FILL);

        mPaint = new Paint();
        mLeftTopRoundRect = new Rect();
        mRightTopRoundRect = new Rect();
        mLeftBottomRoundRect = new Rect();
        mRightBottomRoundRect = new Rect();
        mShowRect = new Rect();
        mContext = context;
        init();
    }

    /**
     * Same setup, with a default style attribute.
     */
    public PGEditCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWhitePaint.setColor(Color.WHITE);
        mWhitePaint.setStyle(Paint.Style.STROKE);
        mWhitePaint.setStrokeWidth(STROKE_WIDTH);

        mDottedLinesPaint = new Paint();
        mDottedLinesPaint.setColor(Color.WHITE);
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        mDottedLinesPaint.setPathEffect(effects);
        mDottedLinesPaint.setStyle(Paint.Style.STROKE);
        mDottedLinesPaint.setStrokeWidth(4);

        mMaskPaint = new Paint();
        mMaskPaint.setColor(Color.argb(128, 0, 0, 0));
        mMaskPaint.setStyle(Paint.Style.FILL);

        mPaint = new Paint();
        mLeftTopRoundRect = new Rect();
        mRightTopRoundRect = new Rect();
        mLeftBottomRoundRect = new Rect();
        mRightBottomRoundRect = new Rect();
        mShowRect = new Rect();
        mContext = context;
        init();
    }

    /**
     * Draws the handle bitmap with its top-left at the hit rect's top-left, which changeRoundValue
     * sets so that the bitmap is centred on the corner.
     */
    private void drawRoundItem(Rect rect, Canvas canvas) {
        canvas.drawBitmap(mRoundBitmap, rect.left, rect.top, mPaint);
    }

    /**
     * Builds a preset that fills the photo's width less edgeDistance on each side, then sets the
     * height to scale times that width and centres it vertically in the view.
     */
    private void newHorizontalRect(float scale, Rect rect) {
        // Example: a view 1080 wide, a photo 1000 wide and edgeDistance 60 give left 100 and right
        // 980; at scale 0.75 the height is 660, and in a view 1500 tall the top is 420.
        rect.left = Math.round((width - photoWidth) / 2.0f) + edgeDistance;
        rect.right = width - rect.left;

        int h = Math.round(scale * (rect.right - rect.left));
        rect.top = (height - h) / 2;
        rect.bottom = h + rect.top;
    }

    /**
     * Counterpart for photos that are relatively wider than the preset: it fills the photo's
     * height less the margins, derives the width as height / scale and centres it horizontally.
     */
    private void newVerticalRect(float scale, Rect rect) {
        rect.top = Math.round((height - photoHeight) / 2.0f) + edgeDistance;
        rect.bottom = height - rect.top;

        // Example: top 435 and bottom 1065 in a view 1080 wide at scale 1.0 give width 630, left
        // 225 and right 855.
        int w = Math.round((rect.bottom - rect.top) / scale);
        rect.left = (width - w) / 2;
        rect.right = w + rect.left;
    }

    /**
     * Resizes the handle bitmap to ROUND_WIDTH density-independent units per side; when the copy
     * replaces the current bitmap the old one is recycled, and the handle rects take the new size
     * on the next changeRoundValue.
     */
    private void scaleBitmap(DisplayMetrics dm) {
        Bitmap bmpCopied = Bitmap.createScaledBitmap(mRoundBitmap, Math.round(ROUND_WIDTH * dm.density), Math.round(ROUND_WIDTH * dm.density), true);
        if (bmpCopied.getWidth() != mRoundBitmap.getHeight() || bmpCopied.getHeight() != mRoundBitmap.getHeight()) {
            Bitmap bmpRelease = mRoundBitmap;
            mRoundBitmap = bmpCopied;
            bmpRelease.recycle();
        }
    }

    // Returns the crop area relative to the photo, each value ranging from 0 to 1
    public RectF getCropRectF() {
        // Returns null when no mode is shown; because the numerator is cast to float, a zero photo
        // size yields infinity or NaN rather than an exception.
        if (mNowDrawCrop == null) {
            return null;
        }

        // Example: photoLeft 40, photoWidth 1000 and a frame left edge of 290 give 0.25.
        RectF rectCrop = new RectF();
        rectCrop.left = (float)(mNowDrawCrop.centerRect.left - photoLeft) / photoWidth;
        rectCrop.top = (float)(mNowDrawCrop.centerRect.top - photoTop) / photoHeight;
        rectCrop.right = (float)(mNowDrawCrop.centerRect.right - photoLeft) / photoWidth;
        rectCrop.bottom = (float)(mNowDrawCrop.centerRect.bottom - photoTop) / photoHeight;
        return rectCrop;
    }

    /**
     * Must run before any showCrop call, since the mode constructors copy presets built here;
     * calling it again rescales the handle bitmap and rebuilds every preset, but an existing mode
     * keeps its old frame.
     */
    public void setWidthHeight(int width, int height, int photoWidth, int photoHeight, DisplayMetrics dm) {
        this.width = width;
        this.height = height;
        this.photoWidth = photoWidth;
        this.photoHeight = photoHeight;
        scaleBitmap(dm);
        // Centres the photo with integer division, so a 1080 view and a 1000 photo give photoLeft
        // 40 and photoRight 1040.
        photoLeft = (width - photoWidth) / 2;
        photoTop = (height - photoHeight) / 2;
        photoRight = (width - photoWidth) / 2 + photoWidth;
        photoBottom = (height - photoHeight) / 2 + photoHeight;
        // The density turns the dp constants into pixels; at density 3.0, 20 and 30 become 60 and
        // 90.
        edgeDistance = Math.round(EDGE_DISTANCE * dm.density);
        minRect = Math.round(MIN_RECT * dm.density);

        mCropFreeRect = new Rect((width - photoWidth) / 2, 0 , photoWidth, photoHeight);
        mCrop11Rect = new Rect();
        mCrop23Rect = new Rect();
        mCrop32Rect = new Rect();
        mCrop34Rect = new Rect();
        mCrop43Rect = new Rect();
        mCrop169Rect = new Rect();
        mCrop916Rect = new Rect();
        mCropFreeRect = new Rect();

        // The free preset equals the photo bounds.
        mCropFreeRect.left = (width - photoWidth) / 2;
        mCropFreeRect.top = (height - photoHeight) / 2;
        mCropFreeRect.right = mCropFreeRect.left + photoWidth;
        mCropFreeRect.bottom = mCropFreeRect.top + photoHeight;

        // Width-to-height ratio of the photo. Each test below compares it with a threshold near
        // the preset's own width-to-height ratio: a photo at least that wide gets a preset fitted
        // to its height, any other photo one fitted to its width, so the preset is fitted to the
        // photo side that limits it.
        float ratio = 1.0f * photoWidth / photoHeight;
        if (ratio >= 1.0f) {
            // Example: a 1000 × 750 photo has ratio 1.33, so the square preset is fitted to the
            // photo's height.
            newVerticalRect(1.0f, mCrop11Rect);
        } else {
            newHorizontalRect(1.0f, mCrop11Rect);
        }
        if (ratio >= 0.67f) {
            newVerticalRect(1.5f, mCrop23Rect);
        } else {
            newHorizontalRect(1.5f, mCrop23Rect);
        }
        if (ratio >= 1.5f) {
            newVerticalRect(0.67f, mCrop32Rect);
        } else {
            newHorizontalRect(0.67f, mCrop32Rect);
        }
        if (ratio >= 0.75f) {
            newVerticalRect(1.34f, mCrop34Rect);
        } else {
            newHorizontalRect(1.34f, mCrop34Rect);
        }
        if (ratio >= 1.34f) {
            newVerticalRect(0.75f, mCrop43Rect);
        } else {
            newHorizontalRect(0.75f, mCrop43Rect);
        }
        if (ratio >= 1.78f) {
            newVerticalRect(0.5625f, mCrop169Rect);
        } else {
            newHorizontalRect(0.5625f, mCrop169Rect);
        }
        if (ratio >= 0.5635f) {
            newVerticalRect(1.78f, mCrop916Rect);
        } else {
            newHorizontalRect(1.78f, mCrop916Rect);
        }
    }

    /**
     * Registers this view as its own touch listener and decodes the corner handle bitmap from the
     * resource id that PGEditTools.getDrawable returns for pg_sdk_edit_crop_round.
     */
    void init() {
        this.setOnTouchListener(this);
        mRoundBitmap = BitmapFactory.decodeResource(mContext.getResources(), PGEditTools.getDrawable(mContext, "pg_sdk_edit_crop_round"));
    }

    /**
     * Delegates all drawing to the current mode; nothing is drawn while no mode is shown.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mNowDrawCrop != null) {
            mNowDrawCrop.drawView(canvas);
        }
    }

    /**
     * Handles one drag at a time: ACTION_DOWN picks a target, ACTION_MOVE edits the frame through
     * it and ACTION_UP drops it.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = Math.round(event.getX());
            int y = Math.round(event.getY());
            // Order matters: corners come before sides and sides before the interior, since the
            // corner handles and side strips reach into the frame; a touch in an overlap goes to
            // the first test that matches.
            if (mLeftTopRoundRect.contains(x, y)) {
                isLeftTopRoundSelected = true;
            } else if (mRightTopRoundRect.contains(x, y)) {
                isRightTopRoundSelected = true;
            } else if (mLeftBottomRoundRect.contains(x, y)) {
                isLeftBottomRoundSelected = true;
            } else if (mRightBottomRoundRect.contains(x, y)) {
                isRightBottomRoundSelected = true;
            } else if (mTopSideRect != null && mTopSideRect.contains(x, y)) {
                isTopSideSelected = true;
            } else if (mRightSideRect != null && mRightSideRect.contains(x, y)) {
                isRightSideSelected = true;
            } else if (mBottomSideRect != null && mBottomSideRect.contains(x, y)) {
                isBottomSideSelected = true;
            } else if (mLeftSideRect != null && mLeftSideRect.contains(x, y)) {
                isLeftSideSelected = true;
            } else if (mNowDrawCrop != null && mNowDrawCrop.centerRect.contains(x, y)) {
                isRectSelected = true;
            }
            // Sets the reference point even when nothing was hit, so the first move of a drag is
            // measured from the touch-down point.
            mLastX = event.getX();
            mLastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            isLeftTopRoundSelected = false;
            isRightTopRoundSelected = false;
            isLeftBottomRoundSelected = false;
            isRightBottomRoundSelected = false;
            isRectSelected = false;
            isTopSideSelected = false;
            isRightSideSelected = false;
            isBottomSideSelected = false;
            isLeftSideSelected = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (isLeftTopRoundSelected) {
                mNowDrawCrop.scaleLeftTop(event);
            } else if (isRightTopRoundSelected) {
                mNowDrawCrop.scaleRightTop(event);
            } else if (isLeftBottomRoundSelected) {
                mNowDrawCrop.scaleLeftBottom(event);
            } else if (isRightBottomRoundSelected) {
                mNowDrawCrop.scaleRightBottom(event);
            } else if (isTopSideSelected) {
                mNowDrawCrop.moveSideTop(event);
            } else if (isRightSideSelected) {
                mNowDrawCrop.moveSideRight(event);
            } else if (isBottomSideSelected) {
                mNowDrawCrop.moveSideBottom(event);
            } else if (isLeftSideSelected) {
                mNowDrawCrop.moveSideLeft(event);
            } else if (isRectSelected) {
                mNowDrawCrop.moveRect(event);
            }
        }
        // Consumes every event, so the view keeps receiving the moves and the lift of each
        // gesture.
        return true;
    }

    /**
     * Each show method builds a fresh mode from its preset, which discards any edits made to the
     * previous frame.
     */
    public void showCrop11() {
        mNowDrawCrop = new DrawCrop11();
    }

    public void showCrop169() {
        mNowDrawCrop = new DrawCrop169();
    }

    public void showCrop23() {
        mNowDrawCrop = new DrawCrop23();
    }

    public void showCrop32() {
        mNowDrawCrop = new DrawCrop32();
    }

    public void showCrop34() {
        mNowDrawCrop = new DrawCrop34();
    }

    public void showCrop43() {
        mNowDrawCrop = new DrawCrop43();
    }

    public void showCrop916() {
        mNowDrawCrop = new DrawCrop916();
    }

    /**
     * Free mode also creates the side strips, which makes the sides draggable.
     */
    public void showCropFree() {
        mNowDrawCrop = new DrawCropFree();
    }
}

/*
 * Draws a 200dp square scanner frame centred in the view, with thick corner brackets, 1dp edges
 * and a scan-line drawable that sweeps down the frame once every 3 seconds. onLayout computes
 * mFrame, and onDraw paints it, then schedules a partial redraw 10 ms later, which keeps the
 * animation running until setIsStopDrawView(true). setIsDrawLine restarts the sweep from the top
 * by setting isFirst, and drawViewfinder clears any result bitmap so the frame is drawn again.
 */
package qr.recognize.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.renbenix.lib.util.Util;

import mineRio.Android.Camera360.R;

/**
 * This view is overlaid on top of the camera preview. It draws the viewfinder
 * rectangle and the animated scan line.
 */
public final class ViewfinderView extends View {

    /**
     * When true, the next onDraw takes the current time as the sweep start; until then fristTime
     * is 0 and the phase follows the wall clock.
     */
    boolean isFirst;

    private static final String TAG = "ViewfinderView";
    /**
     * ms
     */
    private static final long ANIMATION_DELAY = 10L;
    /**
     * opaque
     */
    private static final int OPAQUE = 0xFF;

    /**
     * camera view rect
     */
    private Rect mFrame = new Rect();

    /**
     * mask color
     */
    private final int maskColor;
    /**
     * color used when a result bitmap is shown
     */
    private final int resultColor;

    private Paint paint;
    private Bitmap resultBitmap;

    /**
     * Length of each corner bracket arm, 16dp in pixels.
     */
    private int ScreenRate;
    /**
     * Bracket thickness; static, so each new instance reassigns it for all instances.
     */
    private static int CORNER_WIDTH;

    private long fristTime = 0;
    private Drawable mDrawable;
    private boolean mIsDrawLine = true;
    private boolean mIsStopDrawView;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // E.g. a density of 3 gives 48 pixels.
        ScreenRate = (int) (16 * context.getResources().getDisplayMetrics().density); // 16dp

        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        CORNER_WIDTH = Util.dpToPixel(4);
        mDrawable = getResources().getDrawable(R.drawable.scan_line);
    }

    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Same 200dp side as onLayout, used here to size the sweep.
        int length = Util.dpToPixel(200);

        if (isFirst) {
            isFirst = false;
            fristTime = System.currentTimeMillis();
        }

        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(OPAQUE);
            canvas.drawBitmap(resultBitmap, mFrame.left, mFrame.top, paint);
        } else {
            // Replaces the colour chosen above for all frame lines.
            paint.setColor(getResources().getColor(R.color.bg_update_item1_normal));
            // Each corner is two rectangles: a horizontal arm ScreenRate long and CORNER_WIDTH
            // thick, then a vertical one.
            canvas.drawRect(mFrame.left, mFrame.top, mFrame.left + ScreenRate, mFrame.top + CORNER_WIDTH, paint);
            canvas.drawRect(mFrame.left, mFrame.top, mFrame.left + CORNER_WIDTH, mFrame.top + ScreenRate, paint);
            canvas.drawRect(mFrame.right - ScreenRate, mFrame.top, mFrame.right, mFrame.top + CORNER_WIDTH, paint);
            canvas.drawRect(mFrame.right - CORNER_WIDTH, mFrame.top, mFrame.right, mFrame.top + ScreenRate, paint);
            canvas.drawRect(mFrame.left, mFrame.bottom - CORNER_WIDTH, mFrame.left + ScreenRate, mFrame.bottom, paint);
            canvas.drawRect(mFrame.left, mFrame.bottom - ScreenRate, mFrame.left + CORNER_WIDTH, mFrame.bottom, paint);
            canvas.drawRect(mFrame.right - ScreenRate, mFrame.bottom - CORNER_WIDTH, mFrame.right, mFrame.bottom, paint);
            canvas.drawRect(mFrame.right - CORNER_WIDTH, mFrame.bottom - ScreenRate, mFrame.right, mFrame.bottom, paint);

            // Edge lines run between the corner arms, not over them.
            int width = Util.dpToPixel(1);
            // top line
            canvas.drawRect(mFrame.left + ScreenRate, mFrame.top, mFrame.right - ScreenRate, mFrame.top + width, paint);
            // bottom line
            canvas.drawRect(mFrame.left + ScreenRate, mFrame.bottom - width, mFrame.right - ScreenRate, mFrame.bottom, paint);
            // left line
            canvas.drawRect(mFrame.left, mFrame.top + ScreenRate, mFrame.left + width, mFrame.bottom - ScreenRate, paint);
            // right line
            canvas.drawRect(mFrame.right - width, mFrame.top + ScreenRate, mFrame.right, mFrame.bottom - ScreenRate, paint);

            if (mIsDrawLine) {
                // Phase in [0,1) repeating every 3000 ms; e.g. at 1500 ms with a 400-pixel side,
                // diff = (int)(0.5 + 0.5 * 360) = 180 and the line starts 200 pixels below the
                // frame top.
                float scale = (System.currentTimeMillis() - fristTime) % 3000 / 3000f;
                int diff = (int) (0.5f + scale * (length - 40));
                // draw scan line
                int padding = 20;

                int height = padding + diff + mFrame.top;
                // The line spans the full frame width and is 12dp tall.
                mDrawable.setBounds(mFrame.left, height, mFrame.right, height + Util.dpToPixel(12));
                mDrawable.draw(canvas);
            }

            if (!mIsStopDrawView) {
                // Request another update at the animation interval, but only repaint the laser line,
                // not the entire viewfinder mask.
                postInvalidateDelayed(ANIMATION_DELAY, mFrame.left - 10, mFrame.top, mFrame.right + 10, mFrame.bottom + 20);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();

        int length = Util.dpToPixel(200);
        // E.g. a 1080x1920 view at density 3 (600-pixel side) gives a frame of (240, 660, 840,
        // 1260).
        mFrame.set((width - length) / 2, (height - length) / 2, (width + length) / 2, (height + length) / 2);
    }

    public void setIsDrawLine(boolean isDrawLine) {
        mIsDrawLine = isDrawLine;
        isFirst = true;
        invalidate();
    }

    public void setIsStopDrawView(boolean isStopDrawView) {
        mIsStopDrawView = isStopDrawView;
        // Restarting needs one invalidate because the redraw loop only continues from onDraw.
        if (!mIsStopDrawView) {
            invalidate();
        }
    }
}

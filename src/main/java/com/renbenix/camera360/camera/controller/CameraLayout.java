/*
 * Splits this view's area into rectangles for a preview, a bottom bar, a zoom bar and a frame,
 * then sizes and places the children whose ids match those areas, plus a side fling view. The
 * split depends on how the view's height/width ratio compares with previewScale. calcLayoutRect
 * caches the result and recomputes only when the size changes or needReLayout is set by
 * setHaveFrame or setPreviewScale. onMeasure and onLayout both call it before handling children.
 * Each recomputation passes preview-relative frame and touch-tip rectangles to the tap capture
 * view and GL surface, and reports the preview size to the listener.
 */
package com.renbenix.camera360.camera.controller;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.renbenix.camera360.camera.view.TapCaptureView;
import com.renbenix.lib.UIContants;

import us.renbenix.androidsdk.PGGLSurfaceView;

import mineRio.Android.Camera360.R;

public class CameraLayout extends ViewGroup {

    // 预览、底栏、缩放工具栏、画框区域
    private Rect preLayRect = null, botLayRect = null, zoomLayRect = null, frameLayRect = null;
    /**
     * Size of the last computation, compared in calcLayoutRect to skip work when nothing changed.
     */
    private int layHeight = 0, layWidth = 0;
    /**
     * Forces the next calcLayoutRect to recompute even at the same size; starts true so the first
     * pass always computes.
     */
    private boolean needReLayout = true;
    private boolean haveFrame = false;
    private PreviewChangedListener listener = null;
    /**
     * Preview height/width ratio; -1 (any value outside 0.5..3.0) means unset and is replaced by
     * the screen ratio on the next computation.
     */
    private float previewScale = -1.f;

    private TapCaptureView tapCaptureView = null;
    private PGGLSurfaceView pgglSurfaceView = null;

    private static final int PREVIEW_ID = R.id.layout_camera_preview;
    private static final int BOTTOM_ID = R.id.layout_camera_bottom_bar;
    private static final int ZOOM_BAR_ID = R.id.layout_zoom_bar;
    private static final int FRAME_ID = R.id.layout_camera_frame;
    private static final int FLING_ID = R.id.advance_param_fling_view;

    /**
     * Pixel dimensions read once in init; the zoom and top heights are rounded to ints, the rest
     * stay float.
     */
    private float fDefBottomHeight;
    private int iZoomBarHeight;
    private int iTopHeight;
    private float fPreviewMaxSpace;
    private float fMinBottomHeight;
    private float fMaxBottomHeight;

    public interface PreviewChangedListener {
        void onPreviewChanged(boolean isLayoutChanged, int previewWidth, int previewHeight);
    }

    private boolean isValidPreviewScale(float scale) {
        return scale >= 0.5f
            && scale <= 3.0f;
    }

    /**
     * x and y are in preview coordinates, so the frame is shifted by the preview's top-left before
     * comparing. Requires a prior layout pass, because both rectangles are null until then.
     */
    public boolean isInFocusTouchArea(float x, float y) {
        return x >= frameLayRect.left - preLayRect.left && x <= frameLayRect.right - preLayRect.left
            && y >= frameLayRect.top - preLayRect.top && y <= frameLayRect.bottom - preLayRect.top;
    }

    /**
     * With a frame, returns a square as wide as frameLeft..frameRight, vertically centred in the
     * preview. Example: preview top 100, bottom 1060, width 720 gives offset (960-720)/2=120, so
     * the square spans 220..940. The touch tip's top is clamped to iTopHeight. Without a frame it
     * returns preLayRect itself and clears the frame rect. Needs zoomLayRect already set, which is
     * why every caller assigns it first.
     */
    private Rect frameLayRectCalc(int frameLeft, int frameRight) {
        Rect lRtn;
        if (haveFrame) {
            int iFrameLen = frameRight - frameLeft;
            int iFrameY0 = (preLayRect.bottom - preLayRect.top - iFrameLen) / 2;
            lRtn = new Rect(frameLeft, preLayRect.top + iFrameY0, frameRight, preLayRect.top + iFrameY0 + iFrameLen);

            Rect lFrameRect = new Rect(lRtn.left - preLayRect.left, lRtn.top - preLayRect.top, lRtn.right - preLayRect.left, lRtn.bottom - preLayRect.top);
            Rect lTouchTipRect = new Rect(lRtn.left - preLayRect.left, Math.max(lRtn.top, iTopHeight) - preLayRect.top, lRtn.right - preLayRect.left, lRtn.bottom - preLayRect.top);

            if (tapCaptureView != null) {
                tapCaptureView.setFrameRect(lFrameRect);
                tapCaptureView.setTouchTipRect(lTouchTipRect);
            }

            if (pgglSurfaceView != null) {
                pgglSurfaceView.setFrameRect(lFrameRect);
            }

        } else {
            lRtn = preLayRect;
            int iFrameLen = preLayRect.width();

            Rect lFrameRect = null;
            // Tip area spans the preview width, from below the top bar height down to whichever is
            // higher, the zoom bar top or the preview bottom.
            Rect lTouchTipRect = new Rect(0, Math.max(preLayRect.top, iTopHeight) - preLayRect.top, iFrameLen, Math.min(zoomLayRect.top, preLayRect.bottom) - preLayRect.top);

            if (tapCaptureView != null) {
                tapCaptureView.setFrameRect(lFrameRect);
                tapCaptureView.setTouchTipRect(lTouchTipRect);
            }

            if (pgglSurfaceView != null) {
                pgglSurfaceView.setFrameRect(lFrameRect);
            }
        }
        return lRtn;
    }

    /**
     * Ratios match, so the preview fills the whole view. The default-height bottom bar sits at the
     * bottom, with the zoom bar just above it, both over the preview.
     */
    private void calcRectLayEqPre(int width, int height) {
        //预览等于屏幕，所以top为0，bottom为预览下边沿
        preLayRect = new Rect(0, 0, width, height);
        int iLayY0 = height - (int)(fDefBottomHeight + 0.5f);
        zoomLayRect = new Rect(0, iLayY0 - iZoomBarHeight, width, iLayY0);
        botLayRect = new Rect(0, iLayY0, width, height);

        frameLayRect = frameLayRectCalc(0, width);
    }

    /**
     * View taller than the preview ratio; the preview height is width*previewScale, and the
     * leftover height picks the case. With little leftover, the preview drops by a third of it:
     * width 720, scale 1.333 gives 960; height 1280 leaves 320, so the top is 107. A leftover just
     * below the minimum bar height shrinks and centres the preview so the bar gets exactly
     * fMinBottomHeight. Below the maximum, the preview sits at the top and the bar takes the rest.
     * Otherwise the preview moves below the top bar.
     */
    private void calcRectLayGtPre(int width, int height) {
        float fPreHeightF = width * previewScale;
        int iPreHeightI = (int)(fPreHeightF + 0.5f);
        float fPreRemainSpaceF = height - fPreHeightF;

        if (fPreRemainSpaceF <= fPreviewMaxSpace) {
            int iPreY0 = (int)((fPreRemainSpaceF / 3) + 0.5f);
            preLayRect = new Rect(0, iPreY0, width, iPreY0 + iPreHeightI);

            int iLayY0 = height - (int)(fDefBottomHeight + 0.5f);
            zoomLayRect = new Rect(0, iLayY0 - iZoomBarHeight, width, iLayY0);
            botLayRect = new Rect(0, iLayY0, width, height);

            frameLayRect = frameLayRectCalc(0, width);

        } else if (fPreRemainSpaceF < fMinBottomHeight) {
            fPreRemainSpaceF = height - fMinBottomHeight;
            fPreHeightF = fPreRemainSpaceF;
            iPreHeightI = (int)(fPreHeightF + 0.5f);

            // Preview width is its height divided by the ratio; half the unused width becomes the
            // left margin.
            int iPreX0 = (int)((width - fPreHeightF / previewScale) / 2 + 0.5f);
            int iPreX1 = width - iPreX0;
            int iPreY1 = iPreHeightI;
            int iLayY0 = height - (int)(fMinBottomHeight + 0.5f);

            preLayRect = new Rect(iPreX0, 0, iPreX1, iPreY1);
            zoomLayRect = new Rect(iPreX0, iLayY0 - iZoomBarHeight, iPreX1, iLayY0);
            botLayRect = new Rect(0, iLayY0, width, height);

            frameLayRect = frameLayRectCalc(iPreX0, iPreX1);

        } else if (fPreRemainSpaceF < fMaxBottomHeight) {
            // Bottom bar takes all leftover height; the zoom bar overlays the preview's last
            // iZoomBarHeight pixels.
            int iPreY1 = (int)(fPreHeightF + 0.5f);
            int iLayY0 = iPreY1 - iZoomBarHeight;

            preLayRect = new Rect(0, 0, width, iPreY1);
            zoomLayRect = new Rect(0, iLayY0, width, iPreY1);
            botLayRect = new Rect(0, iPreY1, width, height);

            frameLayRect = frameLayRectCalc(0, width);

        } else {
            // Bottom height once the preview sits below the top bar.
            int iBotH0 = (int)(height - iTopHeight - fPreHeightF + 0.5f);
            if (iBotH0 <= fMaxBottomHeight) {
                int iLayY0 = height - iBotH0;
                int iPreY1 = iLayY0 - iZoomBarHeight;

                preLayRect = new Rect(0, iTopHeight, width, iLayY0);
                zoomLayRect = new Rect(0, iPreY1, width, iLayY0);
                botLayRect = new Rect(0, iLayY0, width, height);

                frameLayRect = frameLayRectCalc(0, width);

            } else {
                float fBotExceed = iBotH0 - fMaxBottomHeight;
                if (fBotExceed <= iZoomBarHeight) {
                    // Excess fits within a zoom bar, so the bar shrinks by iZoomBarHeight and the
                    // preview rect grows by that much, with the zoom bar covering that strip.
                    int iLayY0 = height - iBotH0 + iZoomBarHeight;
                    int iPreY1 = iLayY0 - iZoomBarHeight;

                    preLayRect = new Rect(0, iTopHeight, width, iLayY0);
                    zoomLayRect = new Rect(0, iPreY1, width, iLayY0);
                    botLayRect = new Rect(0, iLayY0, width, height);

                    frameLayRect = frameLayRectCalc(0, width);

                } else {
                    // Bar capped at fMaxBottomHeight; what remains after also removing a zoom bar
                    // height is split, a third above the preview below the top bar.
                    int iLayY0 = height - (int)(fMaxBottomHeight + 0.5f);
                    fBotExceed -= iZoomBarHeight;
                    int iPreY1 = iLayY0 - iZoomBarHeight;
                    int iPreY0 = (int)(iTopHeight + fBotExceed / 3 + 0.5f);

                    preLayRect = new Rect(0, iPreY0, width, iPreY0 + iPreHeightI);
                    zoomLayRect = new Rect(0, iPreY1, width, iLayY0);
                    botLayRect = new Rect(0, iLayY0, width, height);

                    frameLayRect = frameLayRectCalc(0, width);
                }
            }
        }
    }

    /**
     * View shorter than the preview ratio: the preview takes the full height with width
     * height/previewScale, centred. Example 1080x1440 at scale 1.778 gives width 810 and left
     * margin 135. The zoom bar spans only the preview width; the bottom bar spans the full width
     * and overlays the preview.
     */
    private void calcRectLayLtPre(int width, int height) {
        int iPreX0 = (int)((width - height / previewScale) / 2 + 0.5f);
        int iPreX1 = width - iPreX0;

        preLayRect = new Rect(iPreX0, 0, width - iPreX0, height);
        int iLayY0 = height - (int)(fDefBottomHeight + 0.5f);
        zoomLayRect = new Rect(iPreX0, iLayY0 - iZoomBarHeight, iPreX1, iLayY0);
        botLayRect = new Rect(0, iLayY0, width, height);

        frameLayRect = frameLayRectCalc(iPreX0, iPreX1);
    }

    private void calcLayoutRect(int width, int height) {
        // Recompute only when flagged or when the size differs from the cached one.
        boolean bValidLay = needReLayout || layWidth != width || layHeight != height;
        if (!bValidLay)
            return;
        // Cleared before computing, so a setter call made during the listener callback flags the
        // next pass.
        needReLayout = false;

        layWidth = width;
        layHeight = height;

        float fScreenScale = (float) height / (float) width;

        // An unset scale takes the current screen ratio and keeps it, so later size changes
        // compare against that stored ratio.
        if (!isValidPreviewScale(previewScale))
            previewScale = fScreenScale;

        // Ratios within 0.02 count as equal, avoiding thin margins from rounding.
        if (Math.abs(fScreenScale - previewScale) <= 0.02)
            calcRectLayEqPre(width, height);

        else if (fScreenScale < previewScale)
            calcRectLayLtPre(width, height);

        else
            calcRectLayGtPre(width, height);

        // Fires on every recomputation with isLayoutChanged always true.
        if (listener != null && preLayRect != null)
            listener.onPreviewChanged(true, preLayRect.right - preLayRect.left, preLayRect.bottom - preLayRect.top);
    }

    public CameraLayout(Context context) {
        super(context);
        this.init();
    }

    public CameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public CameraLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Either lookup may return null; frameLayRectCalc checks both before use.
        this.tapCaptureView = (TapCaptureView)this.findViewById(R.id.tap_capture_tip_holder_view);
        this.pgglSurfaceView = (PGGLSurfaceView) this.findViewById(R.id.gls_camera);
    }

    /**
     * Places children with a known id in their computed rectangles; GONE children and unknown ids
     * are skipped. The fling view hugs the right edge, is a third of the view height tall, and
     * ends at the top of the bottom bar.
     */
    @Override
    protected void onLayout(boolean b, int i, int i2, int i3, int i4) {
        // Usually returns early, since onMeasure already computed for the same size.
        calcLayoutRect(i3 - i, i4 - i2);

        layWidth = i3 - i;
        layHeight = i4 - i2;

        int iCount = this.getChildCount();
        for (int i5 = 0; i5 < iCount; ++ i5) {
            View lChild = this.getChildAt(i5);
            if (lChild.getVisibility() == GONE)
                continue;

            int iChildId = lChild.getId();
            switch (iChildId) {
                case PREVIEW_ID:
                    lChild.layout(i + preLayRect.left, i2 + preLayRect.top, preLayRect.right, preLayRect.bottom);
                    break;

                case BOTTOM_ID:
                    lChild.layout(i + botLayRect.left, i2 + botLayRect.top, botLayRect.right, botLayRect.bottom);
                    break;

                case ZOOM_BAR_ID:
                    lChild.layout(i + zoomLayRect.left, i2 + zoomLayRect.top, zoomLayRect.right, zoomLayRect.bottom);
                    break;

                case FRAME_ID:
                    lChild.layout(i + frameLayRect.left, i2 + frameLayRect.top, frameLayRect.right, frameLayRect.bottom);
                    break;

                case FLING_ID:
                    int iFlingHeight = layHeight / 3;
                    lChild.layout(i3 - getFlingWidth(layWidth), i2 + botLayRect.top - iFlingHeight, i3, i2 + botLayRect.top);
                    break;
            }
        }
    }

    /**
     * One twentieth of the width, capped at ten times the UIContants display value (rounded) once
     * that exceeds 10 px. Example: width 1080 and value 3 give 54 against 30, so 30.
     */
    private int getFlingWidth(int pWidth) {
        int iWidth = pWidth / 20;
        int i10CellWidth = (int)(UIContants.getDisplaydensity() * 10 + 0.5f);

        if (i10CellWidth > 10 && iWidth > i10CellWidth)
            iWidth = i10CellWidth;

        return iWidth;
    }

    /**
     * Measures itself through the default ViewGroup path, then gives each known child an EXACTLY
     * spec equal to its rectangle. The spec sizes are used whatever their mode.
     */
    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);

        int iWidth = MeasureSpec.getSize(i);
        int iHeight = MeasureSpec.getSize(i2);
        calcLayoutRect(iWidth, iHeight);

        int iCount = this.getChildCount();
        for (int i3 = 0; i3 < iCount; ++ i3) {
            View lChild = this.getChildAt(i3);
            if (lChild.getVisibility() == GONE)
                continue;

            int iChildId = lChild.getId();
            switch (iChildId) {
                case PREVIEW_ID:
                    lChild.measure(MeasureSpec.makeMeasureSpec(preLayRect.right - preLayRect.left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(preLayRect.bottom - preLayRect.top, MeasureSpec.EXACTLY));
                    break;

                case BOTTOM_ID:
                    lChild.measure(MeasureSpec.makeMeasureSpec(botLayRect.right - botLayRect.left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(botLayRect.bottom - botLayRect.top, MeasureSpec.EXACTLY));
                    break;

                case ZOOM_BAR_ID:
                    lChild.measure(MeasureSpec.makeMeasureSpec(zoomLayRect.right - zoomLayRect.left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(zoomLayRect.bottom - zoomLayRect.top, MeasureSpec.EXACTLY));
                    break;

                case FRAME_ID:
                    lChild.measure(MeasureSpec.makeMeasureSpec(frameLayRect.right - frameLayRect.left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(frameLayRect.bottom - frameLayRect.top, MeasureSpec.EXACTLY));
                    break;

                case FLING_ID:
                    int iFlingHeight = iHeight / 3;
                    lChild.measure(MeasureSpec.makeMeasureSpec(getFlingWidth(iWidth), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iFlingHeight, MeasureSpec.EXACTLY));
                    break;
            }
        }
    }

    public void setHaveFrame(boolean haveFrame) {
        // Only a real change flags a recomputation, so repeated calls with the same value do not
        // force a layout.
        if (haveFrame != this.haveFrame) {
            this.haveFrame = haveFrame;
            this.needReLayout = true;
            this.requestLayout();
        }
    }

    public void setPreviewChangedListener(PreviewChangedListener previewChangedListener) {
        this.listener = previewChangedListener;
    }

    /**
     * An out-of-range value stores -1 but leaves needReLayout alone, so it takes effect at the
     * next recomputation; changes of 0.01 or less are ignored.
     */
    public void setPreviewScale(float previewScale) {
        if (!isValidPreviewScale(previewScale))
            this.previewScale = -1.f;
        else {
            if (Math.abs(previewScale - this.previewScale) > 0.01)
            {
                this.previewScale = previewScale;
                this.needReLayout = true;
            }
        }

        this.requestLayout();
    }

    /**
     * Called from every constructor, so the dimensions are ready before the first measure pass.
     */
    private void init() {
        this.fDefBottomHeight = getResources().getDimension(R.dimen.bottom_bar_def_height);
        this.iZoomBarHeight = (int)(getResources().getDimension(R.dimen.zoom_tool_bar_height) + 0.5f);
        this.iTopHeight = (int)(getResources().getDimension(R.dimen.top_menu_bar_height) + 0.5f);
        this.fPreviewMaxSpace = getResources().getDimension(R.dimen.bottom_bar_height_remain_min);
        this.fMinBottomHeight = getResources().getDimension(R.dimen.bottom_bar_height_min);
        this.fMaxBottomHeight = getResources().getDimension(R.dimen.bottom_bar_height_max);
    }
}

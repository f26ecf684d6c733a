package com.renbenix.camera360.lib.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * FixedRateImageLoaderView that scales its picture to the view's width and keeps either the top
 * or the bottom edge in place. CorpType says which edge stays when the picture is taller than the
 * view (the rest is cut off); FitType says which edge it sits on when it is shorter.
 */
public class CorpTopBottomImageLoaderView extends FixedRateImageLoaderView {

    public enum CorpType {
        TOP_CROP, BOTTOM_CROP
    }

    public enum FitType {
        TOP_FIT, BOTTOM_FIT
    }

    private CorpType mCorpType = CorpType.TOP_CROP;
    private FitType mFitType = FitType.TOP_FIT;

    public CorpTopBottomImageLoaderView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public CorpTopBottomImageLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setFillType(CorpType corpType, FitType fitType) {
        mCorpType = corpType;
        mFitType = fitType;
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        float scale = (float) viewWidth / drawable.getIntrinsicWidth();
        float scaledHeight = drawable.getIntrinsicHeight() * scale;
        boolean bottom = scaledHeight > viewHeight ? mCorpType == CorpType.BOTTOM_CROP : mFitType == FitType.BOTTOM_FIT;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(0, bottom ? viewHeight - scaledHeight : 0);
        setImageMatrix(matrix);
    }
}

/*
 * Adapts a seek bar into a zoom control: it listens to its own seek changes and turns the bar's
 * fraction into an integer zoom index between 0 and mZoomMax. Both user drags and setZoomIndex
 * report a new index to one OnZoomChangedListener, and repeats of the current index are dropped.
 * updateView sets the maximum, the starting index and the listener in that order, and clears the
 * listener when hiding the bar.
 */
package com.renbenix.camera360.lib.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renbenix.camera360.lib.camera.widget.PGSeekBar;
import com.renbenix.camera360.lib.camera.widget.PGZoomSeekBar;

public class ZoomControlBarView extends PGZoomSeekBar implements PGSeekBar.OnSeekChangedListener {

    private int mZoomMax;
    private int mCurrentZoom;
    private OnZoomChangedListener mListener;
    
    public static interface OnZoomChangedListener {
        void onZoomValueChanged(int zoomIndex);
    }

    public ZoomControlBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar is its own seek listener, so drags go through onSeekValueChanged.
        setOnSeekChangedListener(this);
        setOrientation(false);
    }

    public void onSeekValueChanged(float fv) {
        if (mListener != null) {
            // The fraction is scaled by the maximum and truncated, so with a maximum of 30, 0.5
            // gives 15 and 0.49 gives 14.
            int index = (int) (fv * (float) mZoomMax);
            // Many small drags map to the same index, so repeats are skipped and the listener only
            // hears real changes.
            if (mCurrentZoom == index) {
                return;
            }
            mCurrentZoom = index;
            mListener.onZoomValueChanged(mCurrentZoom);
        }
    }

    public void setZoomIndex(int index) {
        if (index == mCurrentZoom) {
            return;
        }
        mCurrentZoom = index;
        // Moves the bar to index over maximum, so 15 with a maximum of 30 puts it at 0.5.
        setCurrentSeekValue((float) mCurrentZoom / (float) mZoomMax);
        if (mListener != null) {
            mListener.onZoomValueChanged(mCurrentZoom);
        }
    }

    public void setZoomMax(int index) {
        mZoomMax = index;
    }
    
    /**
     * 更新布局
     * @param isVisible
     * @param zoomMaxValue
     * @param zoomIndex
     * @param listener
     */
    public void updateView( boolean isVisible, int zoomMaxValue, int zoomIndex,
            OnZoomChangedListener listener ) {
        if( isVisible ) {
            setVisibility(VISIBLE);
            // The maximum must be set before the index so the bar position uses the new range.
            setZoomMax(zoomMaxValue);
            setZoomIndex(zoomIndex);
            // The new listener is attached after setZoomIndex, so it is not told about this
            // starting index.
            mListener = listener;
        } else {
            setVisibility(INVISIBLE);
            mListener = null;
        }
    }
}

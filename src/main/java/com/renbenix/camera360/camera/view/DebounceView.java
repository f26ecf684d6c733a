/*
 * Shows an anti-shake focus indicator inside this container and rotates it with the device. show
 * inflates the indicator layout the first time it is needed. hide and gone remove that layout and
 * drop its views, so the next show inflates it again. setDebounceLevel updates the images only
 * while the layout exists. The orientation is stored even when nothing is shown, so it can be
 * reapplied on show.
 */
package com.renbenix.camera360.camera.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.lib.ui.Rotatable;
import com.renbenix.camera360.lib.ui.RotateLayout;
import com.renbenix.camera360.lib.ui.RotateTextToast;

import mineRio.Android.Camera360.R;

public class DebounceView extends RelativeLayout implements Rotatable {
    private RelativeLayout debounceLayout = null;
    private ImageView mFocusIndicatorImg;
    private ImageView mFocusImg;
    private RotateLayout mFocusLayout;
    private int orientation = 0;
    /**
     * The level passed to setDebounceLevel indexes this array, so levels 0 and 1 show no indicator
     * and the valid range is 0 to 7.
     */
    private int[] focusResIds = new int[]{
            android.R.color.transparent,
            android.R.color.transparent,
            R.drawable.focus_indicator_1,
            R.drawable.focus_indicator_2,
            R.drawable.focus_indicator_2_1,
            R.drawable.focus_indicator_3,
            R.drawable.focus_indicator_3_1,
            R.drawable.focus_indicator_4};
    public DebounceView(Context context) {
        super(context);
    }

    public DebounceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DebounceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the highest valid level, the last array index, which is 7.
     */
    public int getDebounceLevel(){
        return focusResIds.length - 1;
    }

    public void gone() {
        if (debounceLayout != null) {
            this.removeView(debounceLayout);
            debounceLayout = null;
            mFocusIndicatorImg = null;
            mFocusImg = null;
            mFocusLayout = null;
        }
        setVisibility(GONE);
    }

    public void hide(){
        if (debounceLayout != null) {
            this.removeView(debounceLayout);
            debounceLayout = null;
            mFocusIndicatorImg = null;
            mFocusImg = null;
            mFocusLayout = null;
        }
        setVisibility(GONE);
    }

    public boolean isShowing() {
        if (this.getVisibility() == VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    public void setDebounceLevel(final int flag) {
        if (debounceLayout != null && mFocusIndicatorImg != null && mFocusImg != null){
            // A flag outside 0 to getDebounceLevel() throws ArrayIndexOutOfBoundsException.
            mFocusIndicatorImg.setImageResource(focusResIds[flag]);
            // Levels 0 and 1 count as steady and show the success image; higher levels show the
            // plain focus image.
            if (flag <= 1) {
                mFocusImg.setImageResource(R.drawable.focus_succeed);
            } else {
                mFocusImg.setImageResource(R.drawable.focus);
            }
        }
    }

    @Override
    public void setOrientation(final int orientation, final boolean animation) {
        this.orientation = orientation;
        // Before show has inflated the layout, only the stored value changes.
        if (mFocusLayout != null) {
            mFocusLayout.setOrientation(orientation, animation);
        }
    }

    public void show() {
        if (debounceLayout == null) {
            // Inflated with the application context and no parent, then attached below by addView.
            debounceLayout = (RelativeLayout) inflate(PgCameraApplication.getAppContext(), R.layout.layout_debounce, null);
            mFocusIndicatorImg = (ImageView)debounceLayout.findViewById(R.id.img_focus_indicator);
            mFocusImg = (ImageView)debounceLayout.findViewById(R.id.img_focus);
            mFocusLayout = (RotateLayout)debounceLayout.findViewById(R.id.layout_focus_indicator);
            this.addView(debounceLayout);
        }
        // A freshly inflated layout has not seen earlier rotations, so the stored orientation is
        // reapplied without animation.
        setOrientation(orientation, false);
        setVisibility(VISIBLE);
    }

    public void showToast(Activity activity){
        // The toast uses the stored orientation so its text lines up with the rotated indicator,
        // and it lasts 1500 ms.
        RotateTextToast toast = new RotateTextToast(activity, R.string.anti_shake_timeout, orientation);
        toast.show(1500);
    }
}

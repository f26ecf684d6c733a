/*
 * Wraps one top-menu control, which is one of three shapes chosen by the constructor: a switch
 * with a checkbox and image, a switch with a text label, or a single RotateImageView. Each method
 * null-checks the views it touches, so a call only affects the views that shape holds and does
 * nothing otherwise. Clicks, clickability and alpha go to the switch view and the rotate image;
 * check state goes to the checkbox; text and colour go to the label.
 */
package com.renbenix.camera360.lib.camera.view;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.lib.ui.RotateImageView;
import com.renbenix.lib.ApiHelper;
import com.renbenix.lib.util.ViewUtils;

public class TopMenuViewItem {

    private View mSwitchView;
    private CheckBox mCheckView;
    private ImageView mImageView;
    private TextView mTextView;
    private RotateImageView mRotateImageView;
    private ImageView mToggleCloudImageView;

    /**
     * The checkbox and image views are held only by this shape, so only it supports setChecked,
     * isChecked and setImageResource.
     */
    public TopMenuViewItem(View switchView, CheckBox checkView, ImageView imageView) {
        mSwitchView = switchView;
        mCheckView = checkView;
        mImageView = imageView;
    }

    /**
     * The text view is held only by this shape, so only it reacts to setText and to the text
     * colour set by setEnabled.
     */
    public TopMenuViewItem(View switchView, TextView textView) {
        mSwitchView = switchView;
        mTextView = textView;
    }

    /**
     * Only this shape holds no switch view, so clicks and clickability go to the rotate image
     * alone.
     */
    public TopMenuViewItem(RotateImageView view) {
        mRotateImageView = view;
    }

    public CheckBox getCheckBox() {
        return mCheckView;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public RotateImageView getRotateImageView() {
        return mRotateImageView;
    }

    public View getSwichView() {
        return mSwitchView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    /**
     * Returns false for every shape built without a checkbox.
     */
    public boolean isChecked() {
        if (mCheckView != null) {
            return mCheckView.isChecked();
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setAlpha(float alpha) {
        // View.setAlpha is called only when ApiHelper.AFTER_HONEYCOMB is set; otherwise nothing
        // changes.
        if (mSwitchView != null && ApiHelper.AFTER_HONEYCOMB) {
            mSwitchView.setAlpha(alpha);
        }
        if(mRotateImageView != null && ApiHelper.AFTER_HONEYCOMB){
            mRotateImageView.setAlpha(alpha);
        }
    }

    public void setChecked(boolean checked) {
        if (mCheckView != null) {
            mCheckView.setChecked(checked);
        }
    }

    public void setClickable(boolean enabled) {
        if (mSwitchView != null) {
            mSwitchView.setClickable(enabled);
        }
        if (mRotateImageView != null) {
            mRotateImageView.setClickable(enabled);
        }
    }

    /**
     * Unlike setAlpha, this has no API check and goes through ViewUtils, but it only affects the
     * rotate image.
     */
    public void setCompatibleAlpha(float alpha) {
        if (mRotateImageView != null) {
            ViewUtils.setViewAlpha(mRotateImageView, alpha);
        }
    }

    public void setEnabled(boolean enabled) {
        setClickable(enabled);
        // Enabled items are fully opaque and disabled ones are drawn at 0.18, though only the
        // rotate image receives this alpha.
        final float alpha = enabled ? 1.0f : 0.18f;
        setCompatibleAlpha(alpha);
        if (mTextView != null) {
            // Index 1 of the shared colour array is the enabled colour and index 0 the disabled
            // one.
            mTextView.setTextColor(enabled ? CameraTopMenuView.mTextColorRes[1] : CameraTopMenuView.mTextColorRes[0]);
        }
    }

    public void setImageResource(int resId) {
        if (mImageView != null) {
            mImageView.setImageResource(resId);
        }
    }

    /**
     * For the switch-based shapes the listener goes on the whole switch view, not on the checkbox
     * or label.
     */
    public void setOnClickListener(View.OnClickListener l) {
        if (mSwitchView != null) {
            mSwitchView.setOnClickListener(l);
        }
        if (mRotateImageView != null) {
            mRotateImageView.setOnClickListener(l);
        }
    }

    public void setText(String text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    /** Text color define */
    public static final ColorStateList mTextColorRes[] = new ColorStateList[2];
}

/*
 * Calling setClearButtonEvent loads the mark once and adds a text watcher that puts the mark into
 * the right compound-drawable slot or takes it out after each edit. onTouchEvent then treats a
 * finger lift over that slot as a clear, so the null state of mForkDrawable decides whether either
 * part is active.
 */
package com.renbenix.camera360.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import mineRio.Android.Camera360.R;

/**
 * EditText with a clear button (a fork mark) at its right end, shown while it holds text once
 * setClearButtonEvent has been called. Tapping the mark empties the field.
 */
public class EditTextWithFork extends EditText {

    /**
     * Null until setClearButtonEvent; a null value also turns off the tap-to-clear check.
     */
    private Drawable mForkDrawable;

    public EditTextWithFork(Context context) {
        super(context);
    }

    public EditTextWithFork(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithFork(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateForkVisible() {
        // Keeps the left, top and bottom drawables and changes only the right slot, index 2.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
                length() > 0 ? mForkDrawable : null, drawables[3]);
    }

    public void setClearButtonEvent() {
        // A second call returns here, so only one watcher is ever added.
        if (mForkDrawable != null) {
            return;
        }
        mForkDrawable = getResources().getDrawable(R.drawable.edit_text_fork);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateForkVisible();
            }
        });
        // The watcher fires only on later edits, so text already in the field needs this call to
        // show the mark.
        updateForkVisible();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from the right padding inward by the mark's width, e.g. width 400,
        // padding 10, mark 40 gives x >= 350.
        if (mForkDrawable != null && length() > 0 && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - mForkDrawable.getIntrinsicWidth()) {
            // Clearing runs afterTextChanged, which hides the mark.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Wraps a SeekBar and confirm and cancel buttons, found by id once inflation finishes, and
 * forwards their events to one optional ValueCallback. The bar's value setters and reset pass
 * straight through, and they do nothing until inflation has found the bar, while getValue returns
 * 0 until then.
 */
package com.renbenix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ValueSeekLayout extends LinearLayout {

    private View mCancelBtn;

    private View mConfirmBtn;

    private SeekBar mSeekBar;

    private ValueCallback mValueCallback;

    public ValueSeekLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getValue() {
        return mSeekBar != null ? mSeekBar.getValue() : 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated children must include seek_bar, confirm_btn and cancel_btn, since each
        // lookup result is used at once to attach a listener.
        mSeekBar = (SeekBar) findViewById(R.id.seek_bar);

        mSeekBar.setOnSeekChangeListener(new SeekBar.OnSeekChangeListener() {

            @Override
            public void onSeekChanged(float fromValue, float toValue) {
                // The callback is read when each event fires, so setValueCallback works whether it
                // is called before or after inflation.
                if (mValueCallback != null) {
                    mValueCallback.onValueChanged(fromValue, toValue, false);
                }
            }

            @Override
            public void onSeekStarted(float fromValue, float toValue) {
            }

            @Override
            public void onSeekStopped(float fromValue, float toValue) {
                // The end of a drag is reported with isStopped true, so a listener can tell a
                // final value from intermediate ones.
                if (mValueCallback != null) {
                    mValueCallback.onValueChanged(fromValue, toValue, true);
                }
            }
        });

        mConfirmBtn = findViewById(R.id.confirm_btn);

        mConfirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mValueCallback != null) {
                    mValueCallback.onValueConfirmed();
                }
            }
        });

        mCancelBtn = findViewById(R.id.cancel_btn);

        mCancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mValueCallback != null) {
                    mValueCallback.onValueCancelled();
                }
            }

        });
    }

    public void reset() {
        if (mSeekBar != null) {
            mSeekBar.reset();
        }
    }

    public void setSeekLength(int maxLengthInDp, int startPadding, int endPadding, float startValue) {
        if (mSeekBar != null) {
            mSeekBar.setSeekLength(maxLengthInDp, startPadding, endPadding, startValue);
        }
    }

    public void setValue(float value) {
        if (mSeekBar != null) {
            mSeekBar.setValue(value);
        }
    }

    /**
     * Replaces any earlier callback, and passing null stops all forwarding.
     */
    public void setValueCallback(ValueCallback callback) {
        mValueCallback = callback;
    }

    public interface ValueCallback {

        void onValueCancelled();

        void onValueChanged(float fromValue, float toValue, boolean isStopped);

        void onValueConfirmed();
    }
}

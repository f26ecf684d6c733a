/*
 * Puts a progress view inside a BSAlertDialog: onCreate inflates progress_dialog, picks spinner or
 * bar from mProgressStyle, hands the view to the controller as its custom view, and only then
 * calls the parent onCreate that installs it. Style, indeterminate flag, max, progress and message
 * live in fields, so values set before show are applied at the end of onCreate, while setMax,
 * setProgress and setMessage update the views directly after that. The message goes to the
 * layout's own text view, not to the controller's message area.
 */
package com.renbenix.camera360.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import mineRio.Android.Camera360.R;

/**
 * The app's progress dialog, a BSAlertDialog holding layout progress_dialog. Styles:
 * 0 a spinner beside the message; 1 a bar from 0 to max with "progress/max" and the percentage;
 * 2 and 3 the message over a bar that runs without end (downloads of unknown size); 4 and 6 a
 * spinner alone (4 is used with setBgTrans, on a transparent panel). Any other value shows
 * like 0.
 */
public class BSProgressDialog extends BSAlertDialog {

    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_HORIZONTAL = 1;

    /**
     * Read only in onCreate and setMessage.
     */
    private int mProgressStyle = STYLE_SPINNER;
    /**
     * Default scale is 0 to 100.
     */
    private int mMax = 100;
    private int mProgress;
    private boolean mIndeterminate;
    private CharSequence mMessage;

    private ProgressBar mHorizontalBar;
    private TextView mMessageView;
    private TextView mNumberView;
    private TextView mPercentView;

    public BSProgressDialog(Context context) {
        super(context);
    }

    public static BSProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    public static BSProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable, OnCancelListener cancelListener) {
        // All setters run before show because values such as indeterminate are read only during
        // onCreate.
        BSProgressDialog dialog = new BSProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.progress_dialog, null);
        mHorizontalBar = (ProgressBar) view.findViewById(R.id.progress_horizontal);
        mMessageView = (TextView) view.findViewById(R.id.progress_message);
        mNumberView = (TextView) view.findViewById(R.id.progress_number);
        mPercentView = (TextView) view.findViewById(R.id.progress_percent);
        // Styles 1, 2 and 3 use the bar and every other value uses the spinner; for example style
        // 2 gives spinner false, a visible indeterminate bar and a hidden numbers row.
        boolean spinner = mProgressStyle != STYLE_HORIZONTAL && mProgressStyle != 2 && mProgressStyle != 3;
        view.findViewById(R.id.progress_spinner).setVisibility(spinner ? View.VISIBLE : View.GONE);
        mHorizontalBar.setVisibility(spinner ? View.GONE : View.VISIBLE);
        // Only style 1 with setIndeterminate(false) gets a determinate bar.
        mHorizontalBar.setIndeterminate(mProgressStyle != STYLE_HORIZONTAL || mIndeterminate);
        view.findViewById(R.id.progress_numbers).setVisibility(
                mProgressStyle == STYLE_HORIZONTAL && !mIndeterminate ? View.VISIBLE : View.GONE);
        // Hidden until the setMessage call below shows it for a non-null message.
        mMessageView.setVisibility(View.GONE);
        // Must come before super.onCreate, because installContent attaches the custom view only
        // once.
        setView(view);
        super.onCreate(savedInstanceState);
        // Applies the message and progress stored while the views were still null.
        setMessage(mMessage);
        onProgressChanged();
    }

    private boolean isSpinnerAlone() {
        return mProgressStyle == 4 || mProgressStyle == 6;
    }

    private void onProgressChanged() {
        // Before onCreate the values are only kept, and onCreate applies them at its end.
        if (mHorizontalBar == null) {
            return;
        }
        mHorizontalBar.setMax(mMax);
        mHorizontalBar.setProgress(mProgress);
        mNumberView.setText(mProgress + "/" + mMax);
        // Multiplying as long keeps 100 * progress from overflowing int, and integer division
        // truncates: 37 of 200 gives 3700 / 200 = 18%. A max of 0 gives an empty label instead of
        // dividing by zero.
        mPercentView.setText(mMax > 0 ? (int) (100L * mProgress / mMax) + "%" : "");
    }

    /**
     * The panel behind the progress becomes transparent.
     */
    public void setBgTrans(boolean trans) {
        // Goes through the controller, which keeps the flag until the panel exists.
        getController().setBgTrans(trans);
    }

    public void setIndeterminate(boolean indeterminate) {
        // Read only in onCreate, so it has no effect on a dialog already shown.
        mIndeterminate = indeterminate;
    }

    public void setMax(int max) {
        mMax = max;
        onProgressChanged();
    }

    @Override
    public void setMessage(CharSequence message) {
        mMessage = message;
        // Spinner-alone styles never show the message, and visibility checks only for null, so an
        // empty string still leaves the view visible.
        if (mMessageView != null && !isSpinnerAlone()) {
            mMessageView.setText(message);
            mMessageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        }
    }

    public void setProgress(int progress) {
        mProgress = progress;
        onProgressChanged();
    }

    /**
     * Takes effect when the dialog is created, so set it before show.
     */
    public void setProgressStyle(int style) {
        mProgressStyle = style;
    }
}

/*
 * Alert dialog whose body is an inflated progress layout with a bar, a percentage label and a
 * content text view. setProgress pushes a rate to both views only when it differs from the last
 * one, and dismiss does nothing unless the dialog is showing.
 */
package com.renbenix.camera360.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import mineRio.Android.Camera360.R;

public class OrderProcessBar extends BSAlertDialog {

    private TextView mContentTextView;
    private ProgressBar mProgressBar;
    private TextView mRateTextView;
    private View mBody;
    private int nowrate=0;
    public OrderProcessBar(Context context) {
        super(context);

        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        mBody = mLayoutInflater.inflate(R.layout.order_process_bar, null, false);
        setView(mBody);
        mProgressBar = (ProgressBar) mBody.findViewById(R.id.newshare_progress);
        mRateTextView = (TextView) mBody.findViewById(R.id.newshare_ratetv);

    }

    @Override
    public void dismiss() {

        // Guard lets callers call dismiss() repeatedly or before show() without reaching the
        // parent's dismiss.
        if (isShowing()) {
            super.dismiss();
        }
    }


    public void setContent(String content) {

        // The content view is looked up on the first setContent call and then reused.
        if (mContentTextView == null) {
            mContentTextView = (TextView) mBody.findViewById(R.id.newshare_contenttv);
        }
        mContentTextView.setText(content);
    }

    public void setProgress(int rate){
        // nowrate starts at 0, so setProgress(0) on a new bar changes nothing; setProgress(45)
        // sets the bar and shows "45%".
        if(rate!=nowrate) {
            nowrate=rate;
            mProgressBar.setProgress(nowrate);
            mRateTextView.setText(nowrate + "%");
        }
    }
}

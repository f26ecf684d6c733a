/*
 * Shows upload progress in an alert dialog. Its body is a single inflated layout with an image, a
 * content text, a progress bar and a percentage label. The image, bar and label views are looked
 * up in the constructor, while the content text is looked up on first use.
 */
package com.renbenix.share.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbenix.camera360.ui.dialog.BSAlertDialog;

import mineRio.Android.Camera360.R;

//对应 ab_share_notifying_share.xml
public class ShareProcessBar extends BSAlertDialog {
    /**
     * The last progress value shown. It starts at 0, so a first setProgress(0) changes nothing.
     */
    public int nowrate;
    private ImageView mImageView;
    private TextView mContentTextView;
    private ProgressBar mProgressBar;
    private TextView mRateTextView;
    private View mBody;

    public ShareProcessBar(Context context) {
        super(context);

        mBody = LayoutInflater.from(context).inflate(R.layout.ab_share_notifying_share, null, false);
        setView(mBody);
        mImageView = (ImageView) mBody.findViewById(R.id.newshare_uploadiv);
        mProgressBar = (ProgressBar) mBody.findViewById(R.id.newshare_progress);
        mRateTextView = (TextView) mBody.findViewById(R.id.newshare_ratetv);
    }

    /**
     * Skips the dismiss when the dialog is not showing.
     */
    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    public void setContent(String content) {
        // Looked up lazily on the first setContent call, then reused.
        if (null == mContentTextView) {
            mContentTextView = (TextView) mBody.findViewById(R.id.newshare_contenttv);
        }
        mContentTextView.setText(content);
    }

    public void setImageView(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    /**
     * For example, setProgress(42) sets the bar to 42 and the label to "42%"; a repeated 42 is
     * skipped.
     */
    public void setProgress(int p) {
        if (p != nowrate) {
            this.nowrate = p;
            mProgressBar.setProgress(p);
            mRateTextView.setText(String.valueOf(nowrate) + "%");
        }
    }
}

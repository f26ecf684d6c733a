/*
 * Builds its views in code: a centred vertical box holding a spinner, a message and a retry
 * button, filling the frame and hidden at first. Every show method goes through show(), which sets
 * all three parts and makes the frame visible; hide only hides the frame and leaves the parts as
 * last set. Retry clicks are passed to the listener, if one is set.
 */
package com.renbenix.album.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mineRio.Android.Camera360.R;

/**
 * What the cloud album shows instead of the timeline while its first page loads: a spinner with
 * a message, or the failure message with a retry button.
 */
public class LoadingStatusView extends FrameLayout {

    public interface OnRetryClickListener {
        public void onRetryClick();
    }

    private final ProgressBar mProgress;
    private final TextView mMessage;
    private final Button mRetry;
    private OnRetryClickListener mListener;

    public LoadingStatusView(Context context) {
        this(context, null);
    }

    public LoadingStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context);
        mMessage = new TextView(context);
        // The ids let lookups by id find the message and the button.
        mMessage.setId(R.id.loading_status_message);
        mMessage.setGravity(Gravity.CENTER);
        mRetry = new Button(context);
        mRetry.setId(R.id.loading_status_retry);
        mRetry.setText(R.string.cloud_album_retry);
        mRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onRetryClick();
            }
        });
        box.addView(mProgress);
        box.addView(mMessage);
        box.addView(mRetry);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Stays hidden until one of the show methods runs.
        setVisibility(GONE);
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        mListener = listener;
    }

    public void showStatusLoading() {
        show(true, R.string.cloud_album_loading, false);
    }

    public void showStatusLoadFail() {
        show(false, R.string.cloud_album_load_fail, true);
    }

    /**
     * A failure that retrying won't mend (no SD card): the message alone.
     */
    public void showStatusLoadFail(int messageId) {
        // No retry button and no spinner, only the given message.
        show(false, messageId, false);
    }

    /**
     * The same state as showStatusLoading: spinner, loading message, no retry button.
     */
    public void showRetryLoadingAnimation(Context context) {
        show(true, R.string.cloud_album_loading, false);
    }

    public void clearRetryLoadingAnimation() {
        // Only the spinner goes; the message and the view's visibility stay as they were.
        mProgress.setVisibility(GONE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * loading shows the spinner, retry the button; the message is set from the resource id and the
     * whole view becomes visible.
     */
    private void show(boolean loading, int messageId, boolean retry) {
        mProgress.setVisibility(loading ? VISIBLE : GONE);
        mMessage.setText(messageId);
        mRetry.setVisibility(retry ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }
}

/*
 * A full-size overlay that hides itself one minute after it is created and can hold a tip placed
 * relative to the drawn photo. Each constructor stores the context and calls init, which sets
 * match-parent frame layout params and queues the hide message. measureTipMargin inflates the tip
 * view and positions it.
 */
package us.renbenix.androidsdk.pgedit.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import us.renbenix.androidsdk.pgedit.PGEditTools;

public class PGEditFirstBackTipView extends RelativeLayout {
    /**
     * Tip size and its left inset in dp, converted to pixels with the display density.
     */
    private static final int PHOTO_HEIGHT = 55;
    private static final int PHOTO_WIDTH = 161;
    private static final int LEFT_TO_TIP_WIDTH = 41;

    private Context mContext;

    public PGEditFirstBackTipView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PGEditFirstBackTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public PGEditFirstBackTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParam);
        // mHandler is a field initializer, so it is already set when the constructor calls init;
        // the delay is 60 * 1000 = 60000 ms.
        mHandler.sendEmptyMessageDelayed(0, 60 * 1000);
    }

    public void measureTipMargin(int width, int drawWidth, int left, int top, DisplayMetrics displayMetrics) {
        // The left margin is half the space beside the drawn photo plus half of left, minus the
        // inset. Example: width 1080, drawWidth 900, left 40 and density 3 give 90 + 20 - 123 =
        // -13 px. Each call adds another tip view.
        int leftMargin = (width - drawWidth) / 2 + left / 2 - Math.round(displayMetrics.density * LEFT_TO_TIP_WIDTH);
        LayoutParams params = new LayoutParams(Math.round(displayMetrics.density * PHOTO_WIDTH),
                Math.round(displayMetrics.density * PHOTO_HEIGHT));
        View orgPhotoLayout = LayoutInflater.from(mContext).inflate(PGEditTools.getLayout(mContext,"pg_sdk_edit_org_photo"), null);
        params.leftMargin = leftMargin;
        params.topMargin = top;
        orgPhotoLayout.setLayoutParams(params);
        addView(orgPhotoLayout);
    }

    /**
     * Overriding dispatchMessage means any message, whatever its what, hides the view; the
     * no-argument Handler uses the looper of the thread that constructs the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            setVisibility(View.GONE);
        };
    };
}

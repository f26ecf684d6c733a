/*
 * Shows text on demand, then fades out over 200 ms and hides itself once about a second passes
 * with no newer text. Each `setTextForShow` stamps `mLastShowTime` and schedules a delayed
 * message. Both the handler and the check after the fade compare the elapsed time with
 * `HIDE_TIME`, so a newer show defeats hides scheduled by older ones.
 */
package us.renbenix.androidsdk.pgedit.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

public class PGEditAutoHideTextView extends TextView {
    /**
     * In milliseconds.
     */
    private static final long HIDE_TIME = 1000;
    /** 上次显示的时间 */
    private long mLastShowTime;
    public PGEditAutoHideTextView(Context context) {
        super(context);
    }

    public PGEditAutoHideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PGEditAutoHideTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Every message, whatever its code, triggers the fade unless text was shown less than
     * `HIDE_TIME` ago. For example, text shown at t=0 and again at t=600 queues messages for
     * t=1001 and t=1601. At 1001 the elapsed time is 401, so nothing happens, and the message at
     * 1601 hides the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (System.currentTimeMillis() - mLastShowTime < HIDE_TIME) return;
            hideAnimation();
        }
    };

    private void hideAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This rechecks after the fade, because text shown during the 200 ms animation
                // must keep the view visible.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (System.currentTimeMillis() - mLastShowTime < HIDE_TIME) return;
                        setVisibility(GONE);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(alphaAnimation);
    }

    public void hideForNow() {
        // A stamp of -1 makes the elapsed time far exceed `HIDE_TIME`, so both checks pass and the
        // view hides at once.
        mLastShowTime = -1;
        mHandler.sendEmptyMessage(1);
    }

    public void setTextForShow(String text) {
        mLastShowTime = System.currentTimeMillis();
        // The extra millisecond keeps the delayed message from seeing an elapsed time just under
        // `HIDE_TIME` and skipping the hide.
        mHandler.sendEmptyMessageDelayed(1, HIDE_TIME + 1);
        this.setText(text);
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
    }
}

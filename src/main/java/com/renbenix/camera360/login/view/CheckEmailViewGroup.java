/*
 * A two-child row that stretches an email input across its full size and lays a status icon over
 * the input's right end. Callers report a check result through changePromptIconState, which stores
 * it in mState and posts it as a Handler message whose what is the state. The handler then sets
 * the icon's image, visibility and spin on the Handler's thread. onFinishInflate binds both
 * children by id, and onMeasure and onLayout rely on them. A click on the icon clears the input
 * only while the state is STATE_FAIL.
 */
package com.renbenix.camera360.login.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.renbenix.camera360.lib.ui.RotateTextToast;

import mineRio.Android.Camera360.R;

/**
 * @description 检查邮箱地址合法性
 */
public class CheckEmailViewGroup extends ViewGroup {


    /**
     * These state values are also the Message.what codes that the handler switches on.
     */
    public static final int STATE_BASE = 0;
    public static final int STATE_HIDE = 1;
    public static final int STATE_SHOW = 2;
    public static final int STATE_PROGRESS = 3;
    public static final int STATE_FAIL = 4;
    public static final int STATE_SUCCESS = 5;
    public static final int STATE_EXCEPTION = 6;

    public static final int EYE_CLICK_RANGE_MODIFY = 10;
    /**
     * Set straight away by changePromptIconState and read by the icon's click listener, even
     * before the posted message has updated the icon.
     */
    private int mState = STATE_BASE;

    private EditTextWithPrompt mEmailInput;

    private ImageView mPromptImg;

    private int mEditHeight;

    private Animation mRotationAnim;

    private UpateUIHandler mHandler;

    public CheckEmailViewGroup(Context context) {
        super(context);
        init(context);
    }

    public CheckEmailViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CheckEmailViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The cast to int truncates any fractional pixel. This value becomes the exact height
        // given to the input, and so the group's height.
        mEditHeight = (int) getResources().getDimension(R.dimen.pg_login_input_height);
        mRotationAnim = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_clockwise);
        // A linear interpolator keeps the loading icon spinning at a constant speed.
        mRotationAnim.setInterpolator(new LinearInterpolator());
        // The no-argument Handler binds to the Looper of the thread that builds this view, so icon
        // updates run there whichever thread calls changePromptIconState.
        mHandler = new UpateUIHandler();
    }

    /**
     * Drops queued icon updates for every state except STATE_BASE, which the handler ignores
     * anyway.
     */
    public void cancelAllMessage() {
        mHandler.removeMessages(STATE_HIDE);
        mHandler.removeMessages(STATE_SHOW);
        mHandler.removeMessages(STATE_PROGRESS);
        mHandler.removeMessages(STATE_FAIL);
        mHandler.removeMessages(STATE_SUCCESS);
        mHandler.removeMessages(STATE_EXCEPTION);
    }

    public void changePromptIconState(int state) {
        mState = state;
        mHandler.sendEmptyMessage(state);
    }

    public class UpateUIHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_SUCCESS:
                    mPromptImg.clearAnimation();
                    mPromptImg.setImageResource(R.drawable.person_info_right_ic);
                    if (mPromptImg.getVisibility() != View.VISIBLE) {
                        mPromptImg.setVisibility(View.VISIBLE);
                    }
                    break;
                case STATE_FAIL:
                    mPromptImg.clearAnimation();
                    mPromptImg.setImageResource(R.drawable.person_info_wrong_ic);
                    if (mPromptImg.getVisibility() != View.VISIBLE) {
                        mPromptImg.setVisibility(View.VISIBLE);
                    }
                    break;
                case STATE_PROGRESS:
                    if (mPromptImg.getVisibility() != View.VISIBLE) {
                        mPromptImg.setVisibility(View.VISIBLE);
                    }
                    // The rotation starts without a prior clearAnimation, and the loading image
                    // stays visible until another state arrives.
                    mPromptImg.setImageResource(R.drawable.icon_loading);
                    mPromptImg.startAnimation(mRotationAnim);
                    break;
                case STATE_SHOW:
                    if (mPromptImg.getVisibility() != View.VISIBLE) {
                        mPromptImg.setVisibility(View.VISIBLE);
                    }
                    break;
                case STATE_HIDE:
                    mPromptImg.clearAnimation();
                    if (mPromptImg.getVisibility() != View.INVISIBLE) {
                        mPromptImg.setVisibility(View.INVISIBLE);
                    }
                    break;
                case STATE_EXCEPTION:
                    mPromptImg.clearAnimation();
                    if (mPromptImg.getVisibility() != View.INVISIBLE) {
                        mPromptImg.setVisibility(View.INVISIBLE);
                    }
                    // getContext() must be an Activity, otherwise this cast throws. Besides hiding
                    // the icon, this state shows a network error toast.
                    new RotateTextToast((Activity) getContext(),R.string.bind_email_fail_network_error,0).show();
                    break;
                case STATE_BASE:

                    break;
                default:
                    break;
            }
        }


    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain both ids. Otherwise these fields stay null and
        // measuring, layout or the click listener will fail.
        mEmailInput = (EditTextWithPrompt) findViewById(R.id.register_email_edittext);
        mPromptImg = (ImageView) findViewById(R.id.register_email_edittext_ic);

        mPromptImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == STATE_FAIL) {
                    mEmailInput.setText("");
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed again only when this group's bounds change.
        if (changed) {
            mEmailInput.layout(0, 0, r - l, b - t);
            // The icon's right edge is the group's right edge and its left edge is height + 20 px
            // further left. For example, a 600 × 96 group gives left 484 and right 600, so the
            // icon is 116 × 96.
            mPromptImg.layout((r - l - (b - t)) - 20, 0, (r - l), b - t);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec's size is used, whatever its mode, so the group always takes the full
        // offered width.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // 预先测最后放
        mPromptImg.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // The input gets an unspecified width and exactly mEditHeight in height. The group's
        // height then equals that height.
        mEmailInput.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(mEditHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(widthSize, mEmailInput.getMeasuredHeight());
    }

}

/*
 * Holds the effect selection panel: a strip of effect types, a strip of effects, a back button and
 * a touch-holding container. onFinishInflate binds these from the layout. Every other method
 * except show, hide and the new-flag toggles dereferences them, so it must run after inflation.
 * The panel slides in with show and out with hide. Switching between the type strip and the effect
 * strip is paired with fading the back button out or in.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.camera360.camera.controller.OnEffectItemSelectListener;
import com.renbenix.camera360.camera.event.HideEffectSelectEvent;
import com.renbenix.camera360.ui.animhoriscroll.BaseHoriScrollItemAdapter;
import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;
import com.renbenix.lib.eventbus.PGEventBus;

import mineRio.Android.Camera360.R;

public class EffectSelectView2 extends LinearLayout {
    LinearHoriScrollView mEffectTypeSelectView;
    LinearHoriScrollView mEffectSelectView;
    ImageView mEffectSelectBackView;
    /**
     * True while the slide-out runs, so repeated hide calls during the animation are ignored.
     */
    private boolean hideAniming = false;
    OnEffectItemSelectListener mListener;
    EffectHoldTouchEventLinearLayout mEffectContainerView;

    public EffectSelectView2(Context context) {
        this(context, null);
    }

    public EffectSelectView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearHoriScrollView getEffectSelectView() {
        return mEffectSelectView;
    }

    public LinearHoriScrollView getEffectTypeSelectView() {
        return mEffectTypeSelectView;
    }

    public OnEffectItemSelectListener getListener() {
        return mListener;
    }

    public void hide(long speed) {
        if (hideAniming)
            return;
        hideAniming = true;
        // The animation is loaded fresh each time so that its duration and interpolator can be set
        // per call.
        Animation toUp = AnimationUtils.loadAnimation(getContext(), R.anim.center_to_down);
        toUp.setDuration(speed);
        toUp.setInterpolator(new AccelerateInterpolator());
        toUp.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                hideAniming = false;
                // The view stays visible until the slide finishes, then becomes INVISIBLE, so it
                // keeps its layout space.
                setVisibility(INVISIBLE);
            }
        });
        this.startAnimation(toUp);
        // Posted as soon as the animation starts, not when it ends.
        PGEventBus.getInstance().post(new HideEffectSelectEvent(true, false));
    }

    public void hideEffectSelectBackView() {
        mEffectSelectBackView.setVisibility(GONE);
    }

    public void hideEffectTypeNewFlag() {
        if (mEffectTypeSelectView != null) {
            // The store item is found by its tag; if that item is not currently in the strip,
            // nothing changes.
            View newFlagView = mEffectTypeSelectView.findViewWithTag("ITEM_STORE");
            if (newFlagView != null) {
                newFlagView.findViewById(R.id.effect_type_new_flag).setVisibility(View.INVISIBLE);
            }
        }
    }

    public void hideEffectTypeView() {
        // Hiding the type strip brings in the back button, faded from transparent to opaque over
        // 400 ms.
        mEffectTypeSelectView.hide(true);

        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(400);
        aa.setAnimationListener(new AnimationAdapter() {


            @Override
            public void onAnimationStart(final Animation animation) {
                // Made visible at the start so that the fade-in can be seen.
                mEffectSelectBackView.setVisibility(View.VISIBLE);
            }
        });
        mEffectSelectBackView.startAnimation(aa);
    }

    public void hideEffectTypeViewWithOutAnimation() {
        mEffectTypeSelectView.setVisibility(View.GONE);
    }

    public void hideEffectViewWithOutAnimation() {
        mEffectSelectView.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the fields stay null, so the methods that use them cannot be called
        // there.
        if(isInEditMode()) return;
        mEffectTypeSelectView = (LinearHoriScrollView) findViewById(R.id.effect_type_select_view);
        mEffectSelectView = (LinearHoriScrollView) findViewById(R.id.effect_select_view);
        mEffectSelectBackView = (ImageView) findViewById(R.id.effect_select_back);
        mEffectSelectBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The distance scrolled since the last recorded position is taken off the expand
                // position. Example: an expand position of 300, a last scroll of 120 and a current
                // scroll of 100 give a distance of 20 and an offset of 280.
                final int mCollapseDis = mEffectSelectView.getLastScrollX() - mEffectSelectView.getScrollX();
                final int collapseOffset = mEffectSelectView.getLastExpandPosition() - mCollapseDis;

                mEffectSelectView.startCollapseAnim(collapseOffset);
                // Collapsing the effect strip is paired with bringing the type strip back.
                showEffectTypeView();
            }
        });
        mEffectContainerView = (EffectHoldTouchEventLinearLayout)findViewById(R.id.id_effect_view_container);
    }

    public void setEffectAdapter(BaseHoriScrollItemAdapter adapter) {
        mEffectSelectView.setAdapter(adapter);
    }

    public void setEffectContainerInterceptTouchEvent(boolean needGutter) {
        mEffectContainerView.setInterceptTouchEvent(needGutter);
    }

    public void setEffectTypeAdapter(BaseHoriScrollItemAdapter adapter) {
        mEffectTypeSelectView.setAdapter(adapter);
    }

    public void setListener(final OnEffectItemSelectListener mListener) {
        this.mListener = mListener;
    }

    public void show() {
        // Resets the flag so that a later hide is not ignored.
        hideAniming = false;
        Animation toUp = AnimationUtils.loadAnimation(getContext(), R.anim.down_to_center);
        toUp.setDuration(400);
        toUp.setInterpolator(new DecelerateInterpolator());
        toUp.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationStart(final Animation animation) {
                // Becomes visible when the slide starts, because an INVISIBLE view would hide the
                // animation.
                setVisibility(VISIBLE);
            }
        });
        this.startAnimation(toUp);
    }

    public void showEffectBackView() {
        mEffectSelectBackView.setVisibility(VISIBLE);
    }

    public void showEffectTypeNewFlag() {
        if (mEffectTypeSelectView != null) {
            View newFlagView = mEffectTypeSelectView.findViewWithTag("ITEM_STORE");
            if (newFlagView != null) {
                newFlagView.findViewById(R.id.effect_type_new_flag).setVisibility(View.VISIBLE);
            }
        }
    }

    public void showEffectTypeView() {
        // The reverse of hideEffectTypeView: the back button fades out, then becomes INVISIBLE
        // once the fade ends.
        mEffectTypeSelectView.show(true);

        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(400);
        aa.setAnimationListener(new AnimationAdapter() {


            @Override
            public void onAnimationEnd(final Animation animation) {
                mEffectSelectBackView.setVisibility(View.INVISIBLE);
            }


        });
        mEffectSelectBackView.startAnimation(aa);
    }

    public void showEffectTypeViewWithOutAnimation() {
        mEffectTypeSelectView.setVisibility(View.VISIBLE);
    }

    public void showEffectViewWithOutAnimation() {
        mEffectSelectView.setVisibility(View.VISIBLE);
    }
}

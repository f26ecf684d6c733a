/*
 * Shows up to five arc-shaped sliders on a sector background, one each for focus mode, white
 * balance, ISO, exposure and sharpness, and lets the user change those camera preferences by
 * turning them. onFinishInflate looks up the child views, and initSeekBars must then run before
 * show, hide or any scrolling, since it binds each supported slider to its preference, adapter and
 * listeners. A scale change goes through updateParameters, which writes the preference value,
 * refreshes the tip texts and posts AdvanceParameterClickEvent on PGEventBus. Scroll start and
 * stop fade the other sliders and the tip texts out and back in. The shared mIsScrolling flag
 * decides whether a change also schedules a delayed tip fade-out through mHandler.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.camera360.base.BaseView;
import com.renbenix.camera360.camera.event.AdvanceParameterClickEvent;
import com.renbenix.camera360.camera.event.OnParameterAdvanceSettingHided;
import com.renbenix.camera360.camera.event.UpdateTimerAndAntiShakeViewEvent;
import com.renbenix.camera360.camera.view.arcseekbar.ArcSeekBar;
import com.renbenix.camera360.camera.view.arcseekbar.ScaleAdapter;
import com.renbenix.camera360.camera.view.arcseekbar.SectorDrawable;
import com.renbenix.camera360.lib.camera.lib.parameters.CameraSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.IconListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;
import com.renbenix.camera360.lib.camera.lib.parameters.PreferenceGroup;
import com.renbenix.lib.eventbus.PGEventBus;

import mineRio.Android.Camera360.R;

/**
 * @title 显示相机参数控制的优化UI
 */
public class ParameterAdvanceSettingView extends BaseView implements ArcSeekBar.OnScrollingListener {

    /**
     * Each slider has these two tags after initSeekBars: its plain tag is its index among the
     * supported sliders, and the tag keyed by R.id.camera_adv_tips_2 is the ListPreference it
     * edits.
     */
    private ArcSeekBar mSbFocusMode;
    private ArcSeekBar mSbExposure;
    private ArcSeekBar mSbISO;
    private ArcSeekBar mSbSharpness;
    private ArcSeekBar mSbWhiteBalance;
    /**
     * Background that the sliders are arranged on; its show and hide results decide whether the
     * sliders are shown or hidden.
     */
    private SectorDrawable sector;
    /**
     * Used for both the fade-in and the fade-out tip animations, in milliseconds.
     */
    public static final int FAD_OUT_DURATION = 200;
    /**
     * True between onStartScrolling and onStopScrolling; while it is set, updateParameters leaves
     * the tip fade-out to onStopScrolling instead of scheduling one.
     */
    private boolean mIsScrolling = false;
    /**
     * Shows the current entry of the preference being changed; mTipSummer below shows that
     * preference's title.
     */
    private TextView mTipValue;
    private TextView mTipSummer;
    private View mTipLayout;
    /**
     * Handled by mHandler; posted 500 ms after a change made without scrolling.
     */
    private static final int MSG_FADE_OUT_TIPS = 11;
    /**
     * Number of supported sliders counted by the last initSeekBars run; it is also the arc count
     * given to the sector.
     */
    private int mSupportedCount;
    private ViewGroup mArcSeekbarContainer;
    /**
     * Vertical gap in pixels left between the tip layout and the slider it is placed above.
     */
    private int mTlpLayoutMargin;

    /**
     * Two-argument constructor, the one the layout inflater calls; child views are not available
     * until onFinishInflate.
     */
    public ParameterAdvanceSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mSupportedCount = 0;
    }

    /**
     * Returns the count unchanged, so the ISO and exposure sliders show one visible scale for
     * every entry.
     */
    private static int caculateViewCount(int count) {
        return count;
    }

    /**
     * A camera that reports exposure support still gets no exposure slider unless the preference
     * has more than one entry value, because a single value leaves nothing to choose. The same
     * test guards every exposure branch, so the slider is set up, shown, hidden and faded
     * together.
     */
    private boolean isExposureSupportedEx(CameraSettingModel mCameraSettingModel, PreferenceGroup mPrefGroup) {
        ListPreference exPref = mPrefGroup.findPreference("key_camera_exposure");
        if (mCameraSettingModel.isExposureSupported() && exPref.getEntryValues() != null && exPref.getEntryValues().length > 1){
            return true;
        }
        return false;
    }

    /**
     * Builds a new 0-to-1 alpha animation of FAD_OUT_DURATION on each call; the listener may be
     * null, as every caller here passes.
     */
    public static Animation obtainFadeInAnimation(Animation.AnimationListener animationListener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(FAD_OUT_DURATION);
        alphaAnimation.setAnimationListener(animationListener);
        return alphaAnimation;
    }
    public  static Animation obtainFadeOutAnimation(Animation.AnimationListener animationListener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(FAD_OUT_DURATION);
        alphaAnimation.setAnimationListener(animationListener);
        return alphaAnimation;
    }

    /**
     * Uses the no-argument Handler constructor, so messages are handled on the looper of the
     * thread that builds the view. Its only job is the delayed tip fade-out.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FADE_OUT_TIPS:

                    fadeoutTips();

                    break;
            }
        }
    };


    /**
     * Marks both tip texts INVISIBLE rather than GONE after attaching the fade-out, so the tip
     * layout keeps its size and setTipLayoutPosition can still use its height.
     */
    private void fadeoutTips() {
        mTipValue.setAnimation(obtainFadeOutAnimation(null));
        mTipValue.setVisibility(View.INVISIBLE);
        mTipSummer.setAnimation(obtainFadeOutAnimation(null));
        mTipSummer.setVisibility(View.INVISIBLE);
    }

    /**
     * One scale entry for an ArcSeekBar: either an icon (focus mode, white balance) with an empty
     * text, or a text (ISO, exposure, sharpness) with a null drawable.
     */
    private static class MyScale implements ScaleAdapter.Scale {
        private Drawable mDrawable;
        String mText = "def text";

        public MyScale(String text, Drawable drawable) {
            mText = text;
            mDrawable = drawable;
            // Bounds are set to the intrinsic size here so the drawable has a size before it is
            // first drawn; a null drawable is stored as is.
            if (drawable != null)
                mDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        @Override
        public Drawable getDrawable() {
            return mDrawable;
        }

        @Override
        public String getText() {
            return mText;
        }
    }

    /**
     * Returns whether the sector was shown before this call, whether or not anything was hidden
     * now. Sliders are hidden and events posted only when sector.hide() returns true.
     * UpdateTimerAndAntiShakeViewEvent is posted only when updateParam is true. mIsScrolling is
     * cleared first so a later change is not treated as a drag.
     */
    public boolean hide(boolean updateParam) {

        mIsScrolling = false;

        boolean onceOn = sector.isShown();

        if (sector.hide()) {
            CameraSettingModel mCameraSettingModel = CameraSettingModel.instance();
            PreferenceGroup mPrefGroup = PreferenceGroup.get();
            // The support checks are asked again from the shared model and group, using the same
            // tests as initSeekBars, so only sliders that were set up are hidden.
            if (isExposureSupportedEx(mCameraSettingModel, mPrefGroup))
                mSbExposure.hide();
            if (mCameraSettingModel.isSharpnessSupported())
                mSbSharpness.hide();
            if (mCameraSettingModel.isSupportISO())
                mSbISO.hide();
            if (mCameraSettingModel.isWhiteBalanceSupported())
                mSbWhiteBalance.hide();
            if (mPrefGroup.isFocusModeSupported())
                mSbFocusMode.hide();
            PGEventBus.getInstance().post(new OnParameterAdvanceSettingHided());
            if (updateParam) {
                PGEventBus.getInstance().post(new UpdateTimerAndAntiShakeViewEvent());
            }
        }
        return onceOn;
    }

    /**
     * Same flow as hide but calls the hide(0) variants, returns nothing and posts no events.
     */
    public void hideWithNoAnimation() {

        mIsScrolling = false;

        if (sector.hide(0)) {
            CameraSettingModel mCameraSettingModel = CameraSettingModel.instance();
            PreferenceGroup mPrefGroup = PreferenceGroup.get();
            if (isExposureSupportedEx(mCameraSettingModel, mPrefGroup))
                mSbExposure.hide(0);
            if (mCameraSettingModel.isSharpnessSupported())
                mSbSharpness.hide(0);
            if (mCameraSettingModel.isSupportISO())
                mSbISO.hide(0);
            if (mCameraSettingModel.isWhiteBalanceSupported())
                mSbWhiteBalance.hide(0);
            if (mPrefGroup.isFocusModeSupported())
                mSbFocusMode.hide(0);
        }

    }

    /**
     * Sets up each supported slider in a fixed order: focus mode, white balance, ISO, exposure,
     * sharpness. An unsupported slider is set to GONE. Supported ones get consecutive index tags,
     * so with white balance unsupported, ISO gets tag 1. sbDefaultActiving ends up as the last
     * supported slider in that order.
     */
    public void initSeekBars(PreferenceGroup prefGroup) {

        // Reset so that a repeated call recounts from zero and the index tags start again at 0.
        mSupportedCount = 0;

        ArcSeekBar sbDefaultActiving = null;
        final CameraSettingModel mCameraSettingModel = CameraSettingModel.instance();

        if (prefGroup.isFocusModeSupported()) {
            mSupportedCount++;
            /** 对焦参数设置 */
            final IconListPreference focusModePref = (IconListPreference) prefGroup.findPreference("key_camera_focusmode");
            // The adapter gets one scale for each icon id, and scale index i maps straight to
            // preference value index i in the change listener.
            mSbFocusMode.setScaleAdapter(new ScaleAdapter() {
                final int[] focusModeIcons = focusModePref.getIconIds();

                @Override
                public Scale getScale(int index) {
                    return new MyScale("", getResources().getDrawable(focusModeIcons[index]));
                }

                @Override
                public int getScaleCount() {
                    return focusModeIcons.length;
                }

                @Override
                public int getScaleViewCount() {
                    return focusModeIcons.length;
                }
            });

            mSbFocusMode.setOnScaleChangedListener(new ArcSeekBar.OnScaleChangedListener() {
                @Override
                public void onScaleChanged(int oldPosition, int newPosition) {

                    updateParameters(newPosition, focusModePref);
                    // The tip layout is moved above the first VISIBLE slider in the container
                    // after every change.
                    resetTipLayoutPosition();

                }
            });

            mSbFocusMode.setCurrentScaleItem(focusModePref.getCurrValueIndex());
            mSbFocusMode.setOnScrollingListener(this);
            // Stores the slider's index among supported sliders, computed after the increment;
            // onStartScrolling parses it back into the sector arc index.
            mSbFocusMode.setTag(mSupportedCount - 1);
            mSbFocusMode.setTag(R.id.camera_adv_tips_2, focusModePref);
            sbDefaultActiving = mSbFocusMode;
        } else {
            mSbFocusMode.setVisibility(GONE);
        }
        if (mCameraSettingModel.isWhiteBalanceSupported()) {
            mSupportedCount++;
            final IconListPreference wbPref = (IconListPreference) prefGroup.findPreference("key_camera_whitebalance");
            mSbWhiteBalance.setScaleAdapter(new ScaleAdapter() {
                final int[] wbIcons = wbPref.getIconIds();

                @Override
                public Scale getScale(int index) {
                    return new MyScale("", getResources().getDrawable(wbIcons[index]));
                }

                @Override
                public int getScaleCount() {
                    return wbIcons.length;
                }

                @Override
                public int getScaleViewCount() {
                    return wbIcons.length;
                }
            });

            mSbWhiteBalance.setOnScaleChangedListener(new ArcSeekBar.OnScaleChangedListener() {
                @Override
                public void onScaleChanged(int oldPosition, int newPosition) {

                    updateParameters(newPosition, wbPref);
                    resetTipLayoutPosition();

                }
            });
            mSbWhiteBalance.setCurrentScaleItem(wbPref.getCurrValueIndex());
            mSbWhiteBalance.setOnScrollingListener(this);
            mSbWhiteBalance.setTag(mSupportedCount - 1);
            mSbWhiteBalance.setTag(R.id.camera_adv_tips_2, wbPref);
            sbDefaultActiving = mSbWhiteBalance;
        } else {
            mSbWhiteBalance.setVisibility(GONE);
        }
        if (mCameraSettingModel.isSupportISO()) {
            mSupportedCount++;
            // The preference key style differs from the other sliders ("pref_" rather than
            // "key_"); the key must match what the PreferenceGroup registered.
            final ListPreference isoPref = prefGroup.findPreference("pref_camera_iso_key");
            mSbISO.setScaleAdapter(new ScaleAdapter() {
                final Object[] isoEntries = isoPref.getEntries();

                @Override
                public Scale getScale(int index) {
                    return new MyScale(String.valueOf(isoEntries[index]), null);
                }

                @Override
                public int getScaleCount() {
                    return isoEntries.length;
                }

                @Override
                public int getScaleViewCount() {
                    return caculateViewCount(isoEntries.length);
                }
            });

            mSbISO.setOnScaleChangedListener(new ArcSeekBar.OnScaleChangedListener() {
                @Override
                public void onScaleChanged(int oldPosition, int newPosition) {

                    updateParameters(newPosition, isoPref);
                    resetTipLayoutPosition();

                }
            });
            mSbISO.setCurrentScaleItem(isoPref.getCurrValueIndex());
            mSbISO.setOnScrollingListener(this);
            mSbISO.setTag(mSupportedCount - 1);
            mSbISO.setTag(R.id.camera_adv_tips_2, isoPref);
            sbDefaultActiving = mSbISO;
        } else {
            mSbISO.setVisibility(GONE);
        }
        // Support is checked against PreferenceGroup.get() while the preference itself is read
        // from the prefGroup argument; hide, show and the scroll callbacks use
        // PreferenceGroup.get().
        if (isExposureSupportedEx(mCameraSettingModel, PreferenceGroup.get())) {
            final ListPreference exPref = prefGroup.findPreference("key_camera_exposure");
            mSupportedCount++;
            mSbExposure.setScaleAdapter(new ScaleAdapter() {
                // The scale count comes from entryValues while the labels come from entries, so
                // entries must be at least as long as entryValues.
                final Object[] exValues = exPref.getEntryValues();
                final Object[] exEntries = exPref.getEntries();

                @Override
                public Scale getScale(int index) {
                    return new MyScale(String.valueOf(exEntries[index]), null);
                }

                @Override
                public int getScaleCount() {
                    return exValues.length;
                }

                @Override
                public int getScaleViewCount() {
                    return caculateViewCount(exValues.length);
                }
            });

            mSbExposure.setOnScaleChangedListener(new ArcSeekBar.OnScaleChangedListener() {
                @Override
                public void onScaleChanged(int oldPosition, int newPosition) {

                    updateParameters(newPosition, exPref);
                    resetTipLayoutPosition();

                }
            });
            mSbExposure.setCurrentScaleItem(exPref.getCurrValueIndex());
            mSbExposure.setOnScrollingListener(this);
            mSbExposure.setTag(mSupportedCount - 1);
            mSbExposure.setTag(R.id.camera_adv_tips_2, exPref);
            sbDefaultActiving = mSbExposure;
        } else {
            mSbExposure.setVisibility(GONE);
        }
        if (mCameraSettingModel.isSharpnessSupported()) {
            mSupportedCount++;
            final ListPreference sharpPref = prefGroup.findPreference("key_camera_sharpness");
            final Object[] sharpEntries = sharpPref.getEntries();
            // Sharpness lists are thinned to at most about eight scales: strip is the step between
            // shown entries. For example, 21 entries give strip 21/8+1 = 3 and scaleCount 21/3 =
            // 7, showing entries 0, 3, …, 18. For 5 entries, strip is 1 and all 5 show.
            final int strip = sharpPref.getEntries().length / 8 + 1;
            final int scaleCount = sharpPref.getEntries().length / strip;
            mSbSharpness.setScaleAdapter(new ScaleAdapter() {
                @Override
                public Scale getScale(int index) {

                    // Converts the scale index back to an entry index; the largest scale,
                    // scaleCount-1, maps to (scaleCount-1)*strip, which is 18 for 21 entries.
                    index = index * strip;

                    if (index > sharpEntries.length)
                        index = sharpEntries.length;

                    return new MyScale(String.valueOf(sharpEntries[index]), null);
                }

                @Override
                public int getScaleCount() {
                    return scaleCount;
                }

                @Override
                public int getScaleViewCount() {
                    return scaleCount;
                }
            });

            mSbSharpness.setOnScaleChangedListener(new ArcSeekBar.OnScaleChangedListener() {
                @Override
                public void onScaleChanged(int oldPosition, int newPosition) {

                    // Same scale-to-entry mapping as getScale, so the value written matches the
                    // label shown.
                    newPosition = newPosition * strip;
                    if (newPosition > sharpEntries.length) {
                        newPosition = sharpEntries.length;
                    }

                    updateParameters(newPosition, sharpPref);
                    resetTipLayoutPosition();

                }
            });
            // Maps the stored entry index down to a scale and caps it at the last scale. For
            // example, with 17 entries, strip is 3 and scaleCount is 5, and stored index 16 gives
            // 16/3 = 5, capped to 4.
            mSbSharpness.setCurrentScaleItem(Math.min(sharpPref.getCurrValueIndex() / strip, scaleCount - 1));
            mSbSharpness.setOnScrollingListener(this);
            mSbSharpness.setTag(mSupportedCount - 1);
            mSbSharpness.setTag(R.id.camera_adv_tips_2, sharpPref);
            sbDefaultActiving = mSbSharpness;
        } else {
            mSbSharpness.setVisibility(GONE);
        }
        // With no supported slider the sector keeps the focus slider set in onFinishInflate and
        // its old arc count.
        if (mSupportedCount != 0) {
            sector.setArc(sbDefaultActiving);
            sector.setArcCount(mSupportedCount);
            sector.requestLayout();
        }
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    public boolean isSectorVisible() {
        return sector.getVisibility() == VISIBLE ? true : false;
    }

    @Override
    protected void onFinishInflate() {

        // All child lookups happen here, so every other method relies on onFinishInflate having
        // run first.
        sector = (SectorDrawable) findViewById(R.id.sector);
        mSbFocusMode = (ArcSeekBar) findViewById(R.id.camera_adv_focus_mode);
        mSbFocusMode.setThumbDrawable(R.drawable.ic_camera_thumb_focus);
        mSbExposure = (ArcSeekBar) findViewById(R.id.camera_adv_exposure);
        mSbExposure.setThumbDrawable(R.drawable.ic_camera_thumb_exposure);
        mSbISO = (ArcSeekBar) findViewById(R.id.camera_adv_iso);
        mSbISO.setThumbDrawable(R.drawable.ic_camera_thumb_iso);
        mSbSharpness = (ArcSeekBar) findViewById(R.id.camera_adv_sharpness);
        mSbSharpness.setThumbDrawable(R.drawable.ic_camera_thumb_sharpness);
        mSbWhiteBalance = (ArcSeekBar) findViewById(R.id.camera_adv_white_balance);
        mSbWhiteBalance.setThumbDrawable(R.drawable.ic_camera_thumb_wb);
        // The focus slider is the default sector arc until initSeekBars picks the last supported
        // slider.
        sector.setArc(mSbFocusMode);
        mTipValue = (TextView) findViewById(R.id.camera_adv_tips_1);
        mTipSummer = (TextView) findViewById(R.id.camera_adv_tips_2);
        mTipLayout = findViewById(R.id.camera_adv_tip_layout);
        mArcSeekbarContainer = (ViewGroup) findViewById(R.id.arc_container);
        // Read once here and reused for every tip layout placement.
        mTlpLayoutMargin = getResources().getDimensionPixelSize(R.dimen.adv_parameter_tip_layout_margin);
        super.onFinishInflate();
    }

    @Override
    public void onStartScrolling(ArcSeekBar arcSeekbar) {

        // Any pending delayed fade-out is dropped, so the tips stay up for the whole drag.
        mIsScrolling = true;

        mHandler.removeMessages(MSG_FADE_OUT_TIPS);

        CameraSettingModel mCameraSettingModel = CameraSettingModel.instance();
        PreferenceGroup mPrefGroup = PreferenceGroup.get();

        if (isExposureSupportedEx(mCameraSettingModel, mPrefGroup) && !arcSeekbar.equals(mSbExposure))
            mSbExposure.fadeOut();
        if (mCameraSettingModel.isSharpnessSupported() && !arcSeekbar.equals(mSbSharpness))
            mSbSharpness.fadeOut();
        if (mCameraSettingModel.isSupportISO() && !arcSeekbar.equals(mSbISO))
            mSbISO.fadeOut();
        if (mCameraSettingModel.isWhiteBalanceSupported() && !arcSeekbar.equals(mSbWhiteBalance))
            mSbWhiteBalance.fadeOut();
        if (mPrefGroup.isFocusModeSupported() && !arcSeekbar.equals(mSbFocusMode))
            mSbFocusMode.fadeOut();

        // The tag lookups succeed only for sliders set up by initSeekBars, which are the only ones
        // given this view as their scrolling listener. The plain tag is an Integer, read back
        // through String.valueOf and parseInt.
        setInfoFadeInTips((ListPreference) arcSeekbar.getTag(R.id.camera_adv_tips_2));
        setTipLayoutPosition(arcSeekbar);
        sector.setCurrentArcIndex(Integer.parseInt(String.valueOf(arcSeekbar.getTag())));
    }

    @Override
    public void onStopScrolling(ArcSeekBar arcSeekbar) {

        // Cleared before the other sliders fade back in, so a later change starts the 500 ms
        // fade-out again.
        mIsScrolling = false;

        CameraSettingModel mCameraSettingModel = CameraSettingModel.instance();
        PreferenceGroup mPrefGroup = PreferenceGroup.get();

        if (isExposureSupportedEx(mCameraSettingModel, mPrefGroup) && !arcSeekbar.equals(mSbExposure))
            mSbExposure.fadeIn();
        if (mCameraSettingModel.isSharpnessSupported() && !arcSeekbar.equals(mSbSharpness))
            mSbSharpness.fadeIn();
        if (mCameraSettingModel.isSupportISO() && !arcSeekbar.equals(mSbISO))
            mSbISO.fadeIn();
        if (mCameraSettingModel.isWhiteBalanceSupported() && !arcSeekbar.equals(mSbWhiteBalance))
            mSbWhiteBalance.fadeIn();
        if (mPrefGroup.isFocusModeSupported() && !arcSeekbar.equals(mSbFocusMode))
            mSbFocusMode.fadeIn();

        // An arc index of -1 is passed to the sector when no slider is being dragged.
        sector.setCurrentArcIndex(-1);

        // The tips fade out at once here rather than after the 500 ms delay used for non-drag
        // changes.
        fadeoutTips();
    }

    /**
     * The view is made VISIBLE every time, but the sliders are shown only when sector.show()
     * returns true.
     */
    public void show() {
        setVisibility(VISIBLE);
        if (sector.show()) {
            CameraSettingModel mCameraSettingModel = CameraSettingModel.instance();
            PreferenceGroup mPrefGroup = PreferenceGroup.get();
            if (isExposureSupportedEx(mCameraSettingModel, mPrefGroup))
                mSbExposure.show();
            if (mCameraSettingModel.isSharpnessSupported())
                mSbSharpness.show();
            if (mCameraSettingModel.isSupportISO())
                mSbISO.show();
            if (mCameraSettingModel.isWhiteBalanceSupported())
                mSbWhiteBalance.show();
            if (mPrefGroup.isFocusModeSupported())
                mSbFocusMode.show();
        }
    }

    /**
     * The top margin is the slider's screen y minus the tip height and the gap. For example, a
     * slider at y=900 with a 60 px tip and a 20 px gap gives a margin of 820. The tip height is
     * zero until the tip layout has been measured.
     */
    private void setTipLayoutPosition(ArcSeekBar arcSeekbar) {
        RelativeLayout.LayoutParams tlpLayoutParams = (RelativeLayout.LayoutParams) mTipLayout.getLayoutParams();
        int[] seekbarLocation = new int[2];
        arcSeekbar.getLocationOnScreen(seekbarLocation);
        tlpLayoutParams.setMargins(0, seekbarLocation[1] - mTipLayout.getHeight() - mTlpLayoutMargin, 0, 0);
        mTipLayout.setLayoutParams(tlpLayoutParams);
    }

    /**
     * Unlike setTipLayoutPosition, this uses the first VISIBLE child of the container rather than
     * the slider that changed; if none is VISIBLE the layout is left where it is.
     */
    private void resetTipLayoutPosition() {
        RelativeLayout.LayoutParams tlpLayoutParams = (RelativeLayout.LayoutParams) mTipLayout.getLayoutParams();

        View validView = null;
        for (int i = 0; i < mArcSeekbarContainer.getChildCount(); i++) {
            if (mArcSeekbarContainer.getChildAt(i).getVisibility() == VISIBLE) {
                validView = mArcSeekbarContainer.getChildAt(i);
                break;
            }
        }

        if (validView != null) {
            int[] seekbarLocation = new int[2];
            validView.getLocationOnScreen(seekbarLocation);
            tlpLayoutParams.setMargins(0, seekbarLocation[1] - mTipLayout.getHeight() - mTlpLayoutMargin, 0, 0);
            mTipLayout.setLayoutParams(tlpLayoutParams);
        }
    }

    /**
     * Both texts are made VISIBLE with a fade-in; the value text shows the preference's current
     * entry, so it must be called after the value is set.
     */
    private void setInfoFadeInTips(ListPreference listPreference) {
        mTipValue.setAnimation(obtainFadeInAnimation(null));
        mTipValue.setVisibility(View.VISIBLE);
        mTipSummer.setAnimation(obtainFadeInAnimation(null));
        mTipSummer.setVisibility(View.VISIBLE);
        mTipSummer.setText(listPreference.getTitle());
        mTipValue.setText(String.valueOf(listPreference.getEntry()));
    }

    /**
     * Writes the value first so that getEntry below and any subscriber to the posted event see the
     * new value.
     */
    private void updateParameters(int paramIndex, ListPreference listPreference) { // 修改参数并发限通知
        AdvanceParameterClickEvent event = new AdvanceParameterClickEvent();
        event.pref = listPreference;
        event.pref.setValueByIndex(paramIndex);

        mTipValue.setText(String.valueOf(listPreference.getEntry()));

        // For a change made without dragging, such as a tap, the tips are shown and a fade-out is
        // scheduled 500 ms later. Any earlier pending fade-out is removed first, so quick repeated
        // taps keep the tips up until 500 ms after the last one.
        if (!mIsScrolling) {
            mHandler.removeMessages(MSG_FADE_OUT_TIPS);
            setInfoFadeInTips(listPreference);
            mHandler.sendEmptyMessageDelayed(MSG_FADE_OUT_TIPS, 500); //非滑动时，提示停留0.5s后淡出
        }
        // Posted on every change, whether dragging or not, after the preference already holds the
        // new value.
        PGEventBus.getInstance().post(event);
    }
}

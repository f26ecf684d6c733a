/*
 * Aperture (f-number) picker: an arc seek bar inside a sector, with a tip bubble that shows the
 * title and value. onFinishInflate finds the views, and initSeekBars must run after it.
 * initSeekBars loads the supported f-numbers and the current one from the camera parameters into a
 * list preference and gives them to the arc as scales. Each scale change writes the preference and
 * updates the tip. A drag is framed by onStartScrolling and onStopScrolling, which report the
 * change from the start index to the final index to the listener. A Handler fades the tip out 500
 * ms after a change made outside a drag.
 */
package com.renbenix.camera360.sony.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.camera360.base.BaseView;
import com.renbenix.camera360.camera.event.SonyFNumberSettingHideEventAlias;
import com.renbenix.camera360.camera.view.arcseekbar.ArcSeekBar;
import com.renbenix.camera360.camera.view.arcseekbar.ScaleAdapter;
import com.renbenix.camera360.camera.view.arcseekbar.SectorDrawable;
import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;
import com.renbenix.camera360.sony.SonyCameraParameters;
import com.renbenix.camera360.sony.model.SonyListPreference;
import com.renbenix.lib.eventbus.PGEventBus;

import java.util.List;

import mineRio.Android.Camera360.R;

/**
 * 光圈设置控件
 *
 */
public class SonyFNumberSettingView extends BaseView implements GestureDetector.OnGestureListener, ArcSeekBar.OnScrollingListener {

    /**
     * Called from onStopScrolling when a drag ends on a different index. It gets the entry values
     * at the start and end indices, and is skipped if either value is empty.
     */
    public interface IFNumberInterface {
        /**
         * F值改变
         *
         * @param preValue 前一个值
         * @param value    当前设置值
         */
        void onChange(String preValue, String value);
    }


    /**
     * Fade-out message. It is removed before each new send, so only the delay from the latest
     * change takes effect.
     */
    private static final int MSG_FADE_OUT_TIPS = 11;

    /**
     * Number passed to sector.setArcCount in initSeekBars.
     */
    private static final int mSupportedCount = 4;

    /**
     * 显示扇形
     */
    private SectorDrawable sector;
    /**
     * 光圈数值圆弧
     */
    private ArcSeekBar mFumber;
    /**
     * 占位
     */
    private ArcSeekBar mPaddingView1, mPaddingView2, mPaddingView3;
    /**
     * 光圈提示信息
     */
    private TextView mTipValue, mTipSummer;

    /**
     * 光圈参数对象
     */
    private SonyListPreference mFnumberListPreference;

    /**
     * Created in each constructor with the no-argument Handler, so it runs on the thread that
     * built the view. It runs the delayed tip fade-out and the delayed arc reset in
     * resetArcViewValue.
     */
    private Handler mHandler;

    /**
     * 是否正在滑动者
     */
    private boolean mIsScrolling = false;

    /**
     * 当前值
     */
    private int mCurrentIndex;

    /**
     * 前一个值
     */
    private int mPreIndex;

    private IFNumberInterface mFNChangeListener;

    /**
     * mTipLayout is moved so it sits above the active arc. mTlpLayoutMargin is the pixel gap
     * between them, read in onFinishInflate.
     */
    private View mTipLayout;
    private ViewGroup mArcSeekbarContainer;
    private int mTlpLayoutMargin;

    public SonyFNumberSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // All three constructors install the same handler. Only MSG_FADE_OUT_TIPS is acted on.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case MSG_FADE_OUT_TIPS:
                        fadeoutTips();
                        break;

                    default:
                        break;
                }

            }
        };
    }

    public SonyFNumberSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case MSG_FADE_OUT_TIPS:
                        fadeoutTips();
                        break;

                    default:
                        break;
                }

            }
        };
    }

    public SonyFNumberSettingView(Context context) {
        super(context);
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case MSG_FADE_OUT_TIPS:
                        fadeoutTips();
                        break;

                    default:
                        break;
                }

            }
        };
    }

    /**
     * 获取scale
     */
    private static class MyScale implements ScaleAdapter.Scale {
        String mText = "def text";
        private Drawable mDrawable;

        /**
         * Sets the drawable's bounds to its intrinsic size so it can draw without more setup. The
         * only caller, in initSeekBars, passes null, so only the text is used there.
         */
        public MyScale(String text, Drawable drawable) {
            mText = text;
            mDrawable = drawable;
            if (mDrawable != null) {
                mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
            }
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
     * 初始化参数
     */
    public void initSeekBars() {
        // The f-number list is read with the key "fnumber-values" and the current value with
        // "fnumber".
        SonyCameraParameters parameters = SonyCameraParameters.getInstance();
        List<String> list = parameters.getSuppportFNumber("fnumber-values");
        String fnumberDefValue = parameters.get("fnumber");

        // With no list, an empty list or no current value, neither the preference nor the arc
        // adapter is set up. The sector is still bound to the arc below.
        int length = list == null ? 0 : list.size();
        if (list != null && length > 0 && fnumberDefValue != null) {
            String[] fnumberEntryValues = new String[length];
            //获取fvalue 列表
            for (int i = 0; i < length; i++) {
                fnumberEntryValues[i] = list.get(i);
            }

            // 创建 SonyListPreference
            mFnumberListPreference = new SonyListPreference("sony_fnumber_key",
                    getResources().getString(R.string.pref_sony_fnumber_title));
            // Entries and entry values are the same strings, so the arc labels and the tip show
            // the raw parameter values.
            mFnumberListPreference.setValue(fnumberDefValue);
            mFnumberListPreference.setEntries(fnumberEntryValues);
            mFnumberListPreference.setEntryValues(fnumberEntryValues);

            // 设置光圈默认参数
            mFumber.setScaleAdapter(new ScaleAdapter() {
                // The arrays are read once in the instance initializer when the adapter is
                // created.
                final Object[] exValues;
                final Object[] exEntries;

                {
                    exValues = mFnumberListPreference.getEntryValues();
                    exEntries = mFnumberListPreference.getEntries();
                }

                @Override
                public int getScaleViewCount() {
                    // Scale count and view count are both the number of f-numbers, so each value
                    // gets one mark.
                    return exValues.length;
                }

                @Override
                public Scale getScale(int scaleNum) {
                    return new MyScale(String.valueOf(exEntries[scaleNum]), null);
                }

                @Override
                public int getScaleCount() {
                    return exValues.length;
                }
            });
            mFumber.setOnScaleChangedListener(new ArcSeekBar.OnScaleChangedListener() {
                @Override
                public void onScaleChanged(int trim, int newScaleNum) {
                    // trim is the index before the change. During a drag the index from the
                    // start of the drag is kept so that onStopScrolling can report old and new values.
                    if (!mIsScrolling) {
                        mPreIndex = trim;
                    }
                    mCurrentIndex = newScaleNum;

                    // Writes the new value into the preference and refreshes the tip text at once,
                    // even during a drag.
                    updateParameters(newScaleNum, mFnumberListPreference);

                    //重新设置tip的位置
                    resetTipLayoutPosition();
                }
            });

            // Example: list ["2", "4", "8"] with current value "4" gives index 1. A current value
            // that is not in the list gives -1, which is stored and passed to the arc as is.
            int defValueIndex = list.indexOf(fnumberDefValue);
            mPreIndex = defValueIndex;
            mCurrentIndex = defValueIndex;
            mFumber.setCurrentScaleItem(defValueIndex);

            mFumber.setOnScrollingListener(this);

            // The preference is kept under R.id.camera_adv_tips_2 so that onStartScrolling can
            // read it back from the seek bar for the tip.
            mFumber.setTag(0);
            mFumber.setTag(R.id.camera_adv_tips_2, mFnumberListPreference);
        }

        ArcSeekBar seekbar = mFumber;
        // Binds the sector to the arc again, as onFinishInflate already did, then sets the arc
        // count and asks for a new layout.
        sector.setArc(seekbar);
        sector.setArcCount(mSupportedCount);
        sector.requestLayout();
    }

    /**
     * 设置调整光圈
     *
     * @param newIndex 当前保存的参数索引
     */
    private void updateParameters(int newIndex, SonyListPreference parameter) {
        // Moves the preference to the index and shows its entry. Outside a drag, such as a tap on
        // the arc, the tip fades in and a fade-out is scheduled 500 ms later, replacing any
        // pending one. During a drag the tip stays up until onStopScrolling.
        parameter.setValueByIndex(newIndex);
        mTipValue.setText(String.valueOf(parameter.getEntry()));

        if (!mIsScrolling) {
            mHandler.removeMessages(MSG_FADE_OUT_TIPS);
            setInfoFadeInTips(parameter);
            mHandler.sendEmptyMessageDelayed(MSG_FADE_OUT_TIPS, 500);
        }
    }

    /**
     * fade out animation.
     */
    public static Animation obtainFadeOutAnimation(Animation.AnimationListener listener) {
        // Goes from opaque to transparent over FAD_OUT_DURATION (200 ms). The fade-in below uses
        // the same length.
        AlphaAnimation tipFadeOut = new AlphaAnimation(1.0F, 0.0F);
        tipFadeOut.setDuration(FAD_OUT_DURATION);
        tipFadeOut.setAnimationListener(listener);
        return tipFadeOut;
    }

    /**
     * fade in animation.
     */
    public static Animation obtainFadeInAnimation(Animation.AnimationListener listener) {
        AlphaAnimation tipFadeIn = new AlphaAnimation(0.0F, 1.0F);
        tipFadeIn.setDuration(FAD_OUT_DURATION);
        tipFadeIn.setAnimationListener(listener);
        return tipFadeIn;
    }

    /**
     * 设置泡泡显示.
     */
    private void setInfoFadeInTips(ListPreference parameter) {
        // setAnimation only attaches the animation, which starts when the view is next drawn. The
        // title and value are reloaded from the preference each time.
        mTipValue.setAnimation(obtainFadeInAnimation(null));
        mTipValue.setVisibility(View.VISIBLE);
        mTipSummer.setAnimation(obtainFadeInAnimation(null));
        mTipSummer.setVisibility(View.VISIBLE);
        mTipSummer.setText(parameter.getTitle());
        mTipValue.setText(String.valueOf(parameter.getEntry()));
    }

    /**
     * 淡出泡泡.
     */
    public static final int FAD_OUT_DURATION = 200;

    /**
     * 淡出.
     */
    private void fadeoutTips() {
        // INVISIBLE, not GONE, so the tip views keep their space in the layout.
        mTipValue.setAnimation(obtainFadeOutAnimation(null));
        mTipValue.setVisibility(View.INVISIBLE);
        mTipSummer.setAnimation(obtainFadeOutAnimation(null));
        mTipSummer.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置光圈圆弧是否可用.
     */
    public void setArcViewEnable(boolean isEnable) {
        mFumber.setEnabled(isEnable);
    }

    /**
     * 重置光圈值.
     */
    public void resetArcViewValue() {
        // The arc returns to mPreIndex after 450 ms. The index is read when the runnable runs, not
        // when it is posted. setCurrentScaleItem tells no listener, so mCurrentIndex follows here.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentIndex = mPreIndex;
                mFumber.setCurrentScaleItem(mPreIndex);
            }
        }, 450);
    }

    public boolean hide() {
        // Clearing the drag flag means the next change is treated as a tap, which schedules a
        // fade-out. The result is whether the sector was shown before this call. The hide event is
        // posted only when sector.hide() returns true.
        mIsScrolling = false;
        boolean shown = sector.isShown();
        if (sector.hide()) {
            mFumber.hide();
            PGEventBus.getInstance().post(new SonyFNumberSettingHideEventAlias());
        }
        return shown;
    }

    /**
     * 显示
     */
    public void show() {
        // The whole view becomes visible first; the arc is shown only if the sector's show()
        // returns true.
        this.setVisibility(View.VISIBLE);

        if (sector.show()) {
            mFumber.show();
        }
    }

    /**
     * Checks only the sector's own visibility flag, while hide uses isShown, which also depends on
     * the parents.
     */
    public boolean isSectorVisible() {
        int visibility = sector.getVisibility();
        if (visibility == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Of the gesture callbacks, only onSingleTapUp acts, by hiding the picker; the others consume
     * nothing.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    protected void onFinishInflate() {
        // The views are looked up before super.onFinishInflate. initSeekBars and the tip
        // positioning rely on these fields.
        sector = (SectorDrawable) findViewById(R.id.sony_camera_fnumber_sector);

        mFumber = (ArcSeekBar) findViewById(R.id.sony_camera_fnumber_arc_view);
        mFumber.setThumbDrawable(R.drawable.ic_sony_fnumber_thumb);

        // The three padding arcs only get a thumb drawable here.
        mPaddingView1 = (ArcSeekBar) findViewById(R.id.sony_camera_fnumber_arc1);
        mPaddingView1.setThumbDrawable(R.drawable.ic_camera_thumb_exposure);
        mPaddingView2 = (ArcSeekBar) findViewById(R.id.sony_camera_fnumber_arc2);
        mPaddingView2.setThumbDrawable(R.drawable.ic_camera_thumb_exposure);
        mPaddingView3 = (ArcSeekBar) findViewById(R.id.sony_camera_fnumber_arc3);
        mPaddingView3.setThumbDrawable(R.drawable.ic_camera_thumb_exposure);

        sector.setArc(mFumber);

        mTipValue = (TextView) findViewById(R.id.sony_camera_fnumber_tips_1);
        mTipSummer = (TextView) findViewById(R.id.sony_camera_fnumber_tips_2);

        mTipLayout = findViewById(R.id.sony_camera_fnumber_tip_layout);
        mArcSeekbarContainer = (ViewGroup) findViewById(R.id.sony_camera_fnumber_arc_container);

        mTlpLayoutMargin = getResources().getDimensionPixelSize(R.dimen.adv_parameter_tip_layout_margin);

        super.onFinishInflate();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Returns false after hiding, so the tap is not consumed.
        hide();
        return false;
    }

    @Override
    public void onStartScrolling(ArcSeekBar seekBar) {
        // The start index comes from mCurrentIndex, so the final report compares against the value
        // before the drag. Any pending fade-out is cancelled so the tip stays up. The tip's
        // preference is read from the tag set in initSeekBars.
        mIsScrolling = true;
        mPreIndex = mCurrentIndex;
        mHandler.removeMessages(MSG_FADE_OUT_TIPS);
        setInfoFadeInTips((ListPreference) seekBar.getTag(R.id.camera_adv_tips_2));
        setTipLayoutPosition(seekBar);

        sector.setCurrentArcIndex(-1);
    }

    @Override
    public void onStopScrolling(ArcSeekBar seekBar) {
        mIsScrolling = false;
        mFumber.fadeIn();
        sector.setCurrentArcIndex(-1);
        // On stop, the tips fade at once instead of waiting for the 500 ms message. The change is
        // then reported from the index at the start of the drag to the last one from onScaleChanged.
        fadeoutTips();
        // onStopScrolling passes mPreIndex as preIndex, so the check inside compares the start and
        // end of the drag.
        setFNumber(mPreIndex, mCurrentIndex);
    }

    private void resetTipLayoutPosition() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTipLayout.getLayoutParams();
        View targetView = null;
        // The first visible child of the arc container is the anchor. If none is visible, the tip
        // stays where it is.
        for (int i = 0, j = mArcSeekbarContainer.getChildCount(); i < j; i++) {
            if (mArcSeekbarContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
                targetView = mArcSeekbarContainer.getChildAt(i);
                break;
            }
        }
        if (targetView != null) {
            int[] lacationPair = new int[2];
            targetView.getLocationOnScreen(lacationPair);
            // The top margin puts the tip's bottom mTlpLayoutMargin above the anchor's screen top.
            // Example: anchor at screen y 800, tip 60 px tall and margin 10 give a top margin of
            // 730.
            layoutParams.setMargins(0, lacationPair[1] - mTipLayout.getHeight() - mTlpLayoutMargin, 0, 0);
            mTipLayout.setLayoutParams(layoutParams);

        }
    }

    private void setTipLayoutPosition(ArcSeekBar optionSeekBar) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTipLayout.getLayoutParams();
        int[] lacationPair = new int[2];
        // Same placement as resetTipLayoutPosition, but anchored to the seek bar being dragged.
        optionSeekBar.getLocationOnScreen(lacationPair);
        layoutParams.setMargins(0, lacationPair[1] - mTipLayout.getHeight() - mTlpLayoutMargin, 0, 0);
        mTipLayout.setLayoutParams(layoutParams);
    }

    /**
     * 保存F值
     *
     * @param preIndex
     * @param curIndex
     */
    private void setFNumber(int preIndex, int curIndex) {
        // Nothing is reported when the drag ends on its start index or the preference was never
        // built because the parameter data was missing.
        if (mPreIndex != curIndex && mFnumberListPreference != null) {
            String preValue = mFnumberListPreference.getEntryValues()[preIndex];
            String currentValue = mFnumberListPreference.getEntryValues()[curIndex];

            if (!TextUtils.isEmpty(preValue) && !TextUtils.isEmpty(currentValue) && mFNChangeListener != null) {
                mFNChangeListener.onChange(preValue, currentValue);
            }
        }
    }

    /**
     * Only one listener is kept; a new call replaces the old one.
     */
    public void setFNChangeListener(IFNumberInterface listener) {
        mFNChangeListener = listener;
    }
}

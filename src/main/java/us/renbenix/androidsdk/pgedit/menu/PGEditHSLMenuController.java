/*
 * Runs a menu that edits one colour item's hue, saturation and lightness on a GPU-rendered
 * preview. Tapping an item in the second menu stores its bean, snapshots its three values and
 * shows a three-tab seek layout. Picking a tab rebinds the one shared seek bar to that channel's
 * range and listener. Each seek change writes the value into the bean, rebuilds the
 * comma-separated parameters in the shared MakePhotoBean and re-renders through showEffectPhoto.
 * Cancel restores the snapshot and confirm keeps the edits, and a successful save swaps the shown
 * bitmap before quitting the menu.
 */
package us.renbenix.androidsdk.pgedit.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.ui.widget.SeekBar;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.adapter.PGEditBaseHoriScrollItemAdapter;
import us.renbenix.androidsdk.pgedit.adapter.PGEditHSLHoriScrollItemAdapter;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod;
import us.renbenix.androidsdk.pgedit.rendererMethod.GLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.view.PGEditThreeSeekbarLayout;

public class PGEditHSLMenuController extends PGEditBaseMenuController {

    /**
     * Each key is used twice: as a string resource name for the tab labels and as the tab's tag.
     * mTextOnClickListener compares the clicked tab's tag against these keys to pick the channel,
     * with index 0 for hue, 1 for saturation and 2 for lightness.
     */
    private static final String[] textNameArray = new String[]{"pg_sdk_edit_color_hue", "pg_sdk_edit_lightzone_saturation", "pg_sdk_edit_color_light"};

    private PGEditThreeSeekbarLayout mThreeSeekbarLayout;

    private SeekBar mSeekBar;

    private View mCancelBtn;

    private View mConfirmBtn;

    private PGEditMenuBean.PGEditHSLMenuBean mCurrentHSLMenuBean;

    private MakePhotoBean mMakePhotoBean;

    private GLSurfaceViewInputBitmapRendererMethodProxy mRendererMethodProxy;

    private BaseRendererMethod mBaseRendererMethod;
    /**
     * Localized label of the selected tab, resolved in mTextOnClickListener and shown on every
     * seek change.
     */
    private String mCurrentName;

    /**
     * Together with mLastSatValue and mLastLightValue, this is the snapshot taken when an item is
     * tapped; the cancel button writes these back into the bean.
     */
    private float mLastHueValue;

    private float mLastSatValue;
    private float mLastLightValue;
    private View.OnClickListener mSecondClickListener;
    private ImageView mBackgroundView;
    /**
     * Remembered so the previous tab can be deselected, which leaves only one tab marked as
     * selected.
     */
    private View mLastSelectedView;
    /**
     * Holds the replaced showBitmap until the UI-thread runnable in saveEffectPhotoSuccess has
     * recycled it.
     */
    private Bitmap mTempBitmap;

    /**
     * The proxy is attached to the renderer, and the MakePhotoBean is handed to the proxy. That
     * same bean instance is returned by getMakePhotoBean and changed by the click and seek
     * listeners.
     */
    public PGEditHSLMenuController() {
        mBaseRendererMethod = new BaseRendererMethod();
        mRendererMethodProxy = new GLSurfaceViewInputBitmapRendererMethodProxy();
        mBaseRendererMethod.setRendererMethodProxy(mRendererMethodProxy);
        mMakePhotoBean = new MakePhotoBean();
        mRendererMethodProxy.setMakePhotoBean(mMakePhotoBean);
    }

    /**
     * Always in hue, saturation, lightness order, whichever tab is active; for example 10f, -5f,
     * 0f gives "10.0,-5.0,0.0".
     */
    private String getValueString(float hueValue, float satValue, float lightValue) {
        return hueValue + "," + satValue + "," + lightValue;
    }

    @Override
    protected PGRendererMethod getPGRendererMethod() {
        return mBaseRendererMethod;
    }

    @Override
    protected MakePhotoBean getMakePhotoBean() {
        return mMakePhotoBean;
    }

    @Override
    protected PGEditBaseHoriScrollItemAdapter getHoriScrollItemAdapter() {
        return new PGEditHSLHoriScrollItemAdapter();
    }

    /**
     * With no item tapped there is nothing to apply, so the menu closes and no photo is made.
     */
    @Override
    protected boolean needMakePhoto() {
        if (mCurrentHSLMenuBean == null) {
            quitMenu();
            return false;
        }
        return true;
    }

    @Override
    protected void showSecondAnimationEnd() {
        // The proxy gets the bitmap and display size only once the second-menu animation has
        // finished.
        mRendererMethodProxy.setBitmap(mBitmapManager.showBitmap);
        mRendererMethodProxy.setShowWidthHeight(mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
    }

    @Override
    protected float getShowCount() {
        return 5.5f;
    }

    /**
     * Shows the effect when an item has been chosen; otherwise it renders the unmodified
     * showBitmap at the display size.
     */
    @Override
    public void reloadPhoto() {
        if (mCurrentHSLMenuBean != null) {
            showEffectPhoto();
        } else {
            showGLSurfaceView(mBitmapManager.showBitmap, null, mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
        }
    }

    @Override
    protected void saveEffectPhotoSuccess(Bitmap showBitmap, final PGEditMenuActionListener menuActionListener) {
        // The old bitmap is parked in a field so it can be recycled only after the compare view
        // has been pointed at the new one.
        mTempBitmap = mBitmapManager.showBitmap;
        mBitmapManager.showBitmap = showBitmap;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCompareGLSurfaceView.setImageViewPhoto(mBitmapManager.showBitmap);
                mTempBitmap.recycle();
                mTempBitmap = null;
                quitMenu();
                mProgressDialogView.setVisibility(View.GONE);
                menuActionListener.saveEffectEnd();
            }
        });

    }

    @Override
    public void keyBack() {
        // While the seek layout is visible, back acts exactly like the cancel button and reverts
        // the current item. Otherwise it quits, unless the progress view is showing.
        if (mThreeSeekbarLayout.getVisibility() == View.VISIBLE) {
            mOnClickListener.onClick(mCancelBtn);
        } else {
            if (mProgressDialogView.getVisibility() != View.VISIBLE) {
                quitMenu();
            }
        }
    }

    @Override
    public void quitMenu() {
        // Undoes entrySecondMenu: the background ImageView added there is removed and cleared, and
        // the compare view is shown again.
        super.quitMenu();
        backTopAndCenterWithAnimation();
        hideBottomSecondMenuWithAnimation();
        mCompareGLSurfaceView.removeView(mBackgroundView);
        mBackgroundView.setImageBitmap(null);
        mCompareGLSurfaceView.showCompareView();
        // Posting to the image view's queue defers the GL reset until after the current UI work.
        // The GL view is then resized for orgBitmap and shows it with no listener.
        mCompareGLSurfaceView.getImageView().post(new Runnable() {
            @Override
            public void run() {
                mCompareGLSurfaceView.setGlSurfaceViewDownShowTouchListener();
                mCompareGLSurfaceView.hidePGGLSurfaceView();
                // getShowPhotoSize returns the display width at index 0 and the height at index 1,
                // as used on the next two lines.
                int[] showSize = mPhotoSizeManager.getShowPhotoSize(mBitmapManager.orgBitmap.getWidth(), mBitmapManager.orgBitmap.getHeight());
                mCompareGLSurfaceView.setGLSurfaceViewLayoutParam(showSize[0], showSize[1]);
                showGLSurfaceView(mBitmapManager.orgBitmap, null, showSize[0], showSize[1]);
            }
        });
        // Clears the bitmap that showSecondAnimationEnd gave the proxy.
        mRendererMethodProxy.setBitmap(null);
    }

    @Override
    public void setActivity(Activity activity) {
        // Must run before any click or keyBack, because it looks up the seek layout, buttons and
        // seek bar those handlers use. The cancel and confirm buttons share mOnClickListener, and
        // the tabs are labelled and tagged from textNameArray.
        super.setActivity(activity);
        mThreeSeekbarLayout = (PGEditThreeSeekbarLayout) activity.findViewById(PGEditTools.getId(mContext, "three_seekbar_layout"));
        mCancelBtn = mThreeSeekbarLayout.findViewById(PGEditTools.getId(mContext, "cancel"));
        mCancelBtn.setOnClickListener(mOnClickListener);
        mConfirmBtn = mThreeSeekbarLayout.findViewById(PGEditTools.getId(mContext, "confirm"));
        mConfirmBtn.setOnClickListener(mOnClickListener);
        mSeekBar = (SeekBar) mThreeSeekbarLayout.findViewById(PGEditTools.getId(mContext, "seek_bar"));
        mThreeSeekbarLayout.setTextName(
                mContext.getString(PGEditTools.getString(mContext, textNameArray[0])),
                mContext.getString(PGEditTools.getString(mContext, textNameArray[1])),
                mContext.getString(PGEditTools.getString(mContext, textNameArray[2])));
        mThreeSeekbarLayout.setTextClickListener(mTextOnClickListener,
                textNameArray[0], textNameArray[1], textNameArray[2]);
    }

    @Override
    public void entrySecondMenu() {
        super.entrySecondMenu();
        mCompareGLSurfaceView.setGlSurfaceViewDownHideTouchListener();
        // A new ImageView showing the current showBitmap, laid out like the compare image view, is
        // inserted at index 0 behind the other children while the GL view is prepared.
        mBackgroundView = new ImageView(mContext);
        mBackgroundView.setLayoutParams(mCompareGLSurfaceView.getImageView().getLayoutParams());
        mBackgroundView.setImageBitmap(mBitmapManager.showBitmap);
        mCompareGLSurfaceView.addView(mBackgroundView,0);
        // Renders showBitmap into the GL view. Only on success does the UI thread size the GL view
        // to the display size and show it.
        showGLSurfaceView(mBitmapManager.showBitmap, new BaseRendererMethod.OutputRendererMethodActionListener() {
            @Override
            public void success() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCompareGLSurfaceView.setGLSurfaceViewLayoutParam(mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
                        mCompareGLSurfaceView.showPGGLSurfaceView();
                        mCompareGLSurfaceView.setGlSurfaceViewDownHideTouchListener();
                    }
                });

            }

            @Override
            public void fail() {

            }
        }, mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
    }

    @Override
    protected View.OnClickListener getSecondClickListener() {
        // Created lazily once, so every request returns the same listener instance.
        if (mSecondClickListener == null) {
            mSecondClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCompareGLSurfaceView.getImageView().getVisibility() == View.VISIBLE) {
                        mCompareGLSurfaceView.hideCompareView();
                    }
                    // The clicked item's tag must be a PGEditHSLMenuBean, or the cast throws. Its
                    // GPU command is set before anything is rendered.
                    mCurrentHSLMenuBean = (PGEditMenuBean.PGEditHSLMenuBean) v.getTag();
                    mMakePhotoBean.setGpuCmd(mCurrentHSLMenuBean.getGpuCmd());
                    // Snapshot used by cancel; it is taken before any seek change can modify the
                    // bean.
                    mLastHueValue = mCurrentHSLMenuBean.getValueHue();
                    mLastSatValue = mCurrentHSLMenuBean.getValueSat();
                    mLastLightValue = mCurrentHSLMenuBean.getValueLight();
                    showSeekLayout();
                    mThreeSeekbarLayout.selectedFirstText();
                    // Color.parseColor throws IllegalArgumentException if the bean's colour string
                    // cannot be parsed.
                    mSeekBar.setLineColor(Color.parseColor(mCurrentHSLMenuBean.getBackgroundColor()));
                }
            };
        }
        return mSecondClickListener;
    }

    /**
     * Only onSeekChanged acts. It stores the new hue in the bean and then rebuilds the parameters
     * from all three current bean values, so the other two channels keep their edits.
     */
    private SeekBar.OnSeekChangeListener mOnHueSeekChangeListener = new SeekBar.OnSeekChangeListener() {
        @Override
        public void onSeekStopped(float value, float total) {

        }

        @Override
        public void onSeekStarted(float value, float total) {

        }

        @Override
        public void onSeekChanged(float value, float total) {
            mCurrentHSLMenuBean.setValueHue(value);
            mMakePhotoBean.setParams(mCurrentHSLMenuBean.getEffectKey(), mCurrentHSLMenuBean.getKey(),
                    getValueString(mCurrentHSLMenuBean.getValueHue(),mCurrentHSLMenuBean.getValueSat(), mCurrentHSLMenuBean.getValueLight()));
            showEffectPhoto();
            mNameAutoHideTextView.setTextForShow(mCurrentName);
            mValueAutoHideTextView.setTextForShow(String.valueOf(Math.round(value / total)));
        }
    };
    /**
     * Same flow as the hue listener, but it updates lightness.
     */
    private SeekBar.OnSeekChangeListener mOnLightSeekChangeListener = new SeekBar.OnSeekChangeListener() {
        @Override
        public void onSeekStopped(float value, float total) {

        }

        @Override
        public void onSeekStarted(float value, float total) {

        }

        @Override
        public void onSeekChanged(float value, float total) {
            mCurrentHSLMenuBean.setValueLight(value);
            mMakePhotoBean.setParams(mCurrentHSLMenuBean.getEffectKey(), mCurrentHSLMenuBean.getKey(),
                    getValueString(mCurrentHSLMenuBean.getValueHue(),mCurrentHSLMenuBean.getValueSat(), mCurrentHSLMenuBean.getValueLight()));
            showEffectPhoto();
            mNameAutoHideTextView.setTextForShow(mCurrentName);
            mValueAutoHideTextView.setTextForShow(String.valueOf(Math.round(value / total)));
        }
    };
    /**
     * Same flow as the hue listener, but it updates saturation.
     */
    private SeekBar.OnSeekChangeListener mOnSatSeekChangeListener = new SeekBar.OnSeekChangeListener() {
        @Override
        public void onSeekStopped(float value, float total) {

        }

        @Override
        public void onSeekStarted(float value, float total) {

        }

        @Override
        public void onSeekChanged(float value, float total) {
            mCurrentHSLMenuBean.setValueSat(value);
            mMakePhotoBean.setParams(mCurrentHSLMenuBean.getEffectKey(), mCurrentHSLMenuBean.getKey(),
                    getValueString(mCurrentHSLMenuBean.getValueHue(),mCurrentHSLMenuBean.getValueSat(), mCurrentHSLMenuBean.getValueLight()));
            showEffectPhoto();
            mNameAutoHideTextView.setTextForShow(mCurrentName);
            mValueAutoHideTextView.setTextForShow(String.valueOf(Math.round(value / total)));
        }
    };

    private void showSeekLayout() {
        // Visibility is set before the animation starts, so keyBack treats the layout as open at
        // once.
        mThreeSeekbarLayout.setVisibility(View.VISIBLE);
        mThreeSeekbarLayout.showWithAnimation();
    }

    private void hideSeekLayout() {
        // The view is set to GONE only when the hide animation ends, so during the animation
        // keyBack still sees it as visible.
        mThreeSeekbarLayout.hideWithAnimation(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mThreeSeekbarLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Tabs act as a single-choice group. A tag that matches none of the three keys only updates
     * the selection and mCurrentName, leaving the seek bar unchanged.
     */
    private View.OnClickListener mTextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mLastSelectedView != null) {
                mLastSelectedView.setSelected(false);
            }
            mLastSelectedView = v;
            v.setSelected(true);
            // v.getTag() must not be null, since toString is called on it directly.
            mCurrentName = mContext.getString(PGEditTools.getString(mContext, v.getTag().toString()));
            if (textNameArray[0].equals(v.getTag())) {
                // The listener is detached before reset, setSeekLength and setValue, so any change
                // callbacks they fire cannot write into the bean. It is reattached only after the
                // saved value is shown. The range limits and default are rounded to whole numbers,
                // while the step is passed unchanged.
                mSeekBar.setOnSeekChangeListener(null);
                mSeekBar.reset();
                mSeekBar.setSeekLength(Math.round(mCurrentHSLMenuBean.getMinHue()), Math.round(mCurrentHSLMenuBean.getMaxHue()),
                        Math.round(mCurrentHSLMenuBean.getDefHue()), mCurrentHSLMenuBean.getStepHue());
                mSeekBar.setValue(mCurrentHSLMenuBean.getValueHue());
                mSeekBar.setOnSeekChangeListener(mOnHueSeekChangeListener);
            } else if (textNameArray[1].equals(v.getTag())) {
                mSeekBar.setOnSeekChangeListener(null);
                mSeekBar.reset();
                mSeekBar.setSeekLength(Math.round(mCurrentHSLMenuBean.getMinSat()), Math.round(mCurrentHSLMenuBean.getMaxSat()),
                        Math.round(mCurrentHSLMenuBean.getDefSat()), mCurrentHSLMenuBean.getStepSat());
                mSeekBar.setValue(mCurrentHSLMenuBean.getValueSat());
                mSeekBar.setOnSeekChangeListener(mOnSatSeekChangeListener);
            } else if (textNameArray[2].equals(v.getTag())) {
                mSeekBar.setOnSeekChangeListener(null);
                mSeekBar.reset();
                mSeekBar.setSeekLength(Math.round(mCurrentHSLMenuBean.getMinLight()), Math.round(mCurrentHSLMenuBean.getMaxLight()),
                        Math.round(mCurrentHSLMenuBean.getDefLight()), mCurrentHSLMenuBean.getStepLight());
                mSeekBar.setValue(mCurrentHSLMenuBean.getValueLight());
                mSeekBar.setOnSeekChangeListener(mOnLightSeekChangeListener);
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel writes the snapshot back into the bean and the render parameters, then
            // re-renders, so the preview returns to the values from when the item was tapped.
            if (mCancelBtn == v) {
                hideSeekLayout();
                mCurrentHSLMenuBean.setValueHue(mLastHueValue);
                mCurrentHSLMenuBean.setValueLight(mLastLightValue);
                mCurrentHSLMenuBean.setValueSat(mLastSatValue);
                mMakePhotoBean.setParams(mCurrentHSLMenuBean.getEffectKey(), mCurrentHSLMenuBean.getKey(),
                        getValueString(mLastHueValue, mLastSatValue, mLastLightValue));
                showEffectPhoto();
            } else if (mConfirmBtn == v) {
                hideSeekLayout();
            }
        }
    };
}

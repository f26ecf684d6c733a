/*
 * Runs a portrait-skin editing panel with three tabs that share one seek bar, and previews every
 * change live. init wires the panel and seeds a scratch FaceMakePhotoBean with the menu's GPU
 * commands, a first-pass size and any existing contrast parameter. It also builds a renderer whose
 * proxy draws the show bitmap through that scratch bean. Moving the slider writes the value into
 * the menu bean and the scratch bean, then re-renders. Confirm copies the scratch skin settings
 * into the caller's bean; cancel restores the saved slider values and redraws from the caller's
 * bean. The activity, context, menu bean, managers and face bean must be set before init.
 */
package us.renbenix.androidsdk.pgedit.menu.face;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.ui.widget.SeekBar;

import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.bean.FaceMakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;
import us.renbenix.androidsdk.pgedit.bean.ParamsBean;
import us.renbenix.androidsdk.pgedit.manager.PGEditBitmapManager;
import us.renbenix.androidsdk.pgedit.manager.PGEditPhotoSizeManager;
import us.renbenix.androidsdk.pgedit.manager.PGEditSDKManager;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod;
import us.renbenix.androidsdk.pgedit.rendererMethod.FaceGLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.view.PGEditAutoHideTextView;
import us.renbenix.androidsdk.pgedit.view.PGEditThreeSeekbarLayout;

public class PGEditPortraitSkinMenu implements PGEditFaceBaseMenu {

    private Activity mActivity;
    private PGEditBitmapManager mBitmapManager;
    private PGEditPhotoSizeManager mPhotoSizeManager;
    private Context mContext;
    private PGEditSDKManager mSDKManager;
    private View mShowPointIV;
    private PGEditMenuBean.PGEditFacePortraitSkinMenuBean mPortraitSkinMenuBean;
    private PGEditThreeSeekbarLayout mThreeSeekbarLayout;
    private View mCancelBtn;
    private View mConfirmBtn;
    private SeekBar mSeekBar;
    protected PGEditAutoHideTextView mNameAutoHideTextView;
    protected PGEditAutoHideTextView mValueAutoHideTextView;

    /**
     * Tag of the tab last clicked, which picks the parameter the slider edits. It stays null until
     * a tab click, and then no branch of onSeekChanged matches.
     */
    private String mCurrentTag;

    /**
     * Slider values read from the menu bean at init and written back on cancel. Slider moves
     * overwrite the menu bean's values directly, so without this snapshot cancel could not undo
     * them.
     */
    private float mLastStrong;
    private float mLastWhiteLevel;
    private float mLastSkinColor;

    /**
     * Set to true by both cancel and confirm and never cleared in this class.
     */
    private boolean isFinish;

    /**
     * Tab view currently marked selected, so the next tab click or hiding the panel can unselect
     * it.
     */
    private View mLastSelectedView;
    /**
     * Caller's bean. This menu changes its portrait-skin part only on confirm.
     */
    private FaceMakePhotoBean mFaceMakePhotoBean;
    /**
     * Scratch bean edited live for the preview. Its portrait-skin part is its own, while its
     * face-effect and face-lift parts are the caller's objects, shared through
     * setFaceMakePhotoBean.
     */
    private FaceMakePhotoBean mTempMakePhotoBean;
    /**
     * Preview renderer and its proxy, built in init and drawn by showEffectPhoto.
     */
    private BaseRendererMethod mBaseRendererMethod;
    private FaceGLSurfaceViewInputBitmapRendererMethodProxy mProxy;

    /**
     * Unselects the current tab and animates the panel out. It sets the panel to GONE only when
     * the animation ends, then drops the preview proxy's bitmap reference.
     */
    private void hideSeekLayout() {
        if (null != mLastSelectedView) {
            mLastSelectedView.setSelected(false);
        }
        mThreeSeekbarLayout.hideWithAnimation(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The visibility change is posted to the UI thread, so it runs on the main thread
                // whichever thread delivers onAnimationEnd.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mThreeSeekbarLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
        // Cancel and confirm both reach this line. Cancel then draws with a new renderer, so it
        // does not depend on this proxy.
        mProxy.setBitmap(null);
    }

    /**
     * The scratch bean must exist before setFaceMakePhotoBean, which assigns parts into it.
     */
    public PGEditPortraitSkinMenu() {
        mTempMakePhotoBean = new FaceMakePhotoBean();
    }

    /**
     * Draws through the preview renderer. Calling this before init passes a null renderer, because
     * mBaseRendererMethod is assigned only in init.
     */
    private void showEffectPhoto() {
        mSDKManager.showPhoto(mBaseRendererMethod);
    }

    @Override
    public void init() {
        // Views and string resources are found by name through PGEditTools. The three item-array
        // entries serve both as label resource names and as tab tags.
        mThreeSeekbarLayout = (PGEditThreeSeekbarLayout) mActivity.findViewById(PGEditTools.getId(mContext, "three_seekbar_layout"));
        mCancelBtn = mThreeSeekbarLayout.findViewById(PGEditTools.getId(mContext, "cancel"));
        mCancelBtn.setOnClickListener(mOnClickListener);
        mConfirmBtn = mThreeSeekbarLayout.findViewById(PGEditTools.getId(mContext, "confirm"));
        mConfirmBtn.setOnClickListener(mOnClickListener);

        mSeekBar = (SeekBar) mThreeSeekbarLayout.findViewById(PGEditTools.getId(mContext, "seek_bar"));
        mThreeSeekbarLayout.setTextName(mContext.getString(PGEditTools.getString(mContext, mPortraitSkinMenuBean.getItemArray()[0])),
                mContext.getString(PGEditTools.getString(mContext, mPortraitSkinMenuBean.getItemArray()[1])),
                mContext.getString(PGEditTools.getString(mContext, mPortraitSkinMenuBean.getItemArray()[2])));
        mThreeSeekbarLayout.setTextClickListener(mOnSkinClickListener, mPortraitSkinMenuBean.getItemArray()[0], mPortraitSkinMenuBean.getItemArray()[1], mPortraitSkinMenuBean.getItemArray()[2]);
        mThreeSeekbarLayout.setVisibility(View.VISIBLE);
        mThreeSeekbarLayout.showWithAnimation();

        // Marks the first tab as the starting selection.
        mThreeSeekbarLayout.selectedFirstText();

        // The scratch bean takes the menu's GPU commands here, and confirm copies them to the
        // caller's bean.
        mTempMakePhotoBean.mPortraitSkinPhotoBean.setGpuCmd(mPortraitSkinMenuBean.getGpuCmd());
        mTempMakePhotoBean.mPortraitSkinPhotoBean.setFirstGpuCmd(mPortraitSkinMenuBean.getFirstGpuCmd());

        // The first-pass size fits the longer side to getFirstMaxSize and keeps the aspect ratio.
        // For example, a limit of 1000 turns 4000x3000 into 1000x750 and 3000x4000 into 750x1000;
        // a square image takes the width branch.
        int targetFirstMakeHeight;
        int targetFirstMakeWidth;
        if (mBitmapManager.showBitmap.getWidth() >= mBitmapManager.showBitmap.getHeight()) {
            targetFirstMakeWidth = mPortraitSkinMenuBean.getFirstMaxSize();
            targetFirstMakeHeight = Math.round(targetFirstMakeWidth / (float) mBitmapManager.showBitmap.getWidth() * mBitmapManager.showBitmap.getHeight());
        } else {
            targetFirstMakeHeight = mPortraitSkinMenuBean.getFirstMaxSize();
            targetFirstMakeWidth = Math.round(targetFirstMakeHeight / (float) mBitmapManager.showBitmap.getHeight() * mBitmapManager.showBitmap.getWidth());
        }
        mTempMakePhotoBean.mPortraitSkinPhotoBean.setFirstMakeWidthAndHeight(targetFirstMakeWidth, targetFirstMakeHeight);

        // An existing contrast value under these fixed keys is carried into the scratch bean so
        // the preview keeps it. The slider never edits it, and confirm does not copy it back.
        ParamsBean targetParamsBean1 = mFaceMakePhotoBean.mPortraitSkinPhotoBean.getParamsBean("Portrait_Skin", "Contrast");
        if (null != targetParamsBean1) {
            mTempMakePhotoBean.mPortraitSkinPhotoBean.setParams("Portrait_Skin", "Contrast", targetParamsBean1);
        }

        // The preview proxy renders the current show bitmap at the on-screen photo size, using the
        // scratch bean's settings.
        mBaseRendererMethod = new BaseRendererMethod();
        mProxy = new FaceGLSurfaceViewInputBitmapRendererMethodProxy();
        mBaseRendererMethod.setRendererMethodProxy(mProxy);
        mProxy.setBitmap(mBitmapManager.showBitmap);
        mProxy.setShowWidthHeight(mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
        mProxy.setFaceMakePhotoBean(mTempMakePhotoBean);

        // Snapshot of the three slider values at entry, used by cancel.
        mLastStrong = mPortraitSkinMenuBean.getValueStrong();
        mLastWhiteLevel = mPortraitSkinMenuBean.getValueWhiteLevel();
        mLastSkinColor = mPortraitSkinMenuBean.getValueSkinColor();

        mCancelBtn.setOnClickListener(mOnClickListener);
        mConfirmBtn.setOnClickListener(mOnClickListener);
    }

    @Override
    public boolean isFinished() {
        return isFinish;
    }

    @Override
    public void keyBack() {
        // Back acts only while the panel is visible, and then behaves exactly like the cancel
        // button.
        if (mThreeSeekbarLayout.getVisibility() == View.VISIBLE) {
            mOnClickListener.onClick(mCancelBtn);
        }
    }

    @Override
    public void reloadPhoto() {
        showEffectPhoto();
    }

    private SeekBar.OnSeekChangeListener mPortraitSkinSeekChangeListener = new SeekBar.OnSeekChangeListener() {
        @Override
        public void onSeekStarted(float v, float v1) {
        }

        @Override
        public void onSeekChanged(float v, float v1) {
            // The branch is chosen by the current tab tag. The raw value goes into the menu bean,
            // so the tab shows it again when reselected, and as a string into the scratch bean
            // under the effect key and the item's key. The preview then redraws, and the item name
            // and value are flashed on screen.
            if (mPortraitSkinMenuBean.getItemArray()[0].equals(mCurrentTag)) {
                mPortraitSkinMenuBean.setValueStrong(v);
                mTempMakePhotoBean.mPortraitSkinPhotoBean.setParams(mPortraitSkinMenuBean.getEffectKey(), mPortraitSkinMenuBean.getStrongKey(), String.valueOf(v));
                showEffectPhoto();

                mNameAutoHideTextView.setTextForShow(mContext.getString(PGEditTools.getString(mContext, mPortraitSkinMenuBean.getItemArray()[0])));
                // The number shown is the first argument divided by the second, rounded. For
                // example, 0.5 and 0.01 display "50".
                mValueAutoHideTextView.setTextForShow(String.valueOf(Math.round(v / v1)));
            } else if (mPortraitSkinMenuBean.getItemArray()[1].equals(mCurrentTag)) {
                mPortraitSkinMenuBean.setValueWhiteLevel(v);
                mTempMakePhotoBean.mPortraitSkinPhotoBean.setParams(mPortraitSkinMenuBean.getEffectKey(), mPortraitSkinMenuBean.getWhiteLevelKey(), String.valueOf(v));
                showEffectPhoto();

                mNameAutoHideTextView.setTextForShow(mContext.getString(PGEditTools.getString(mContext, mPortraitSkinMenuBean.getItemArray()[1])));
                mValueAutoHideTextView.setTextForShow(String.valueOf(Math.round(v / v1)));
            } else if (mPortraitSkinMenuBean.getItemArray()[2].equals(mCurrentTag)) {
                mPortraitSkinMenuBean.setValueSkinColor(v);
                mTempMakePhotoBean.mPortraitSkinPhotoBean.setParams(mPortraitSkinMenuBean.getEffectKey(), mPortraitSkinMenuBean.getSkinColorKey(), String.valueOf(v));
                showEffectPhoto();

                mNameAutoHideTextView.setTextForShow(mContext.getString(PGEditTools.getString(mContext, mPortraitSkinMenuBean.getItemArray()[2])));
                mValueAutoHideTextView.setTextForShow(String.valueOf(Math.round(v / v1)));
            }
        }

        @Override
        public void onSeekStopped(float v, float v1) {

        }
    };

    private View.OnClickListener mOnSkinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The clicked view's tag must equal one of the item-array entries; any other tag still
            // updates the selection but leaves the seek bar as it was.
            mCurrentTag = v.getTag().toString();
            if (v.getTag().toString().equals(mPortraitSkinMenuBean.getItemArray()[0])) {
                // The listener is detached while the bar is reset and given a new range and value,
                // so these changes do not fire onSeekChanged. Otherwise they would overwrite bean
                // values and redraw. Min, max and default are rounded to whole numbers, so a
                // minimum of 0.4 becomes 0; the step is passed unrounded.
                mSeekBar.setOnSeekChangeListener(null);
                mSeekBar.reset();
                mSeekBar.setSeekLength(Math.round(mPortraitSkinMenuBean.getMinStrong()), Math.round(mPortraitSkinMenuBean.getMaxStrong()),
                        Math.round(mPortraitSkinMenuBean.getDefStrong()), mPortraitSkinMenuBean.getStepStrong());
                // Restores this item's last value, as kept in the menu bean.
                mSeekBar.setValue(mPortraitSkinMenuBean.getValueStrong());
                mSeekBar.setOnSeekChangeListener(mPortraitSkinSeekChangeListener);
            } else if (v.getTag().toString().equals(mPortraitSkinMenuBean.getItemArray()[1])) {
                mSeekBar.setOnSeekChangeListener(null);
                mSeekBar.reset();
                mSeekBar.setSeekLength(Math.round(mPortraitSkinMenuBean.getMinWhiteLevel()), Math.round(mPortraitSkinMenuBean.getMaxWhiteLevel()),
                        Math.round(mPortraitSkinMenuBean.getDefWhiteLevel()), mPortraitSkinMenuBean.getStepWhiteLevel());
                mSeekBar.setValue(mPortraitSkinMenuBean.getValueWhiteLevel());
                mSeekBar.setOnSeekChangeListener(mPortraitSkinSeekChangeListener);
            } else if (v.getTag().toString().equals(mPortraitSkinMenuBean.getItemArray()[2])) {
                mSeekBar.setOnSeekChangeListener(null);
                mSeekBar.reset();
                mSeekBar.setSeekLength(Math.round(mPortraitSkinMenuBean.getMinSkinColor()), Math.round(mPortraitSkinMenuBean.getMaxSkinColor()),
                        Math.round(mPortraitSkinMenuBean.getDefSkinColor()), mPortraitSkinMenuBean.getStepSkinColor());
                mSeekBar.setValue(mPortraitSkinMenuBean.getValueSkinColor());
                mSeekBar.setOnSeekChangeListener(mPortraitSkinSeekChangeListener);
            }
            // Only one tab stays selected: the previous one is cleared before the clicked one is
            // marked.
            if (null != mLastSelectedView) {
                mLastSelectedView.setSelected(false);
            }
            v.setSelected(true);
            mLastSelectedView = v;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel restores the menu bean's slider values from the snapshot. It then draws with
            // a new renderer bound to the caller's bean, because the preview proxy reads the
            // scratch bean and its bitmap was cleared in hideSeekLayout. The return keeps the
            // confirm branch from running.
            if (mCancelBtn == v) {
                isFinish = true;
                hideSeekLayout();
                mShowPointIV.setVisibility(View.VISIBLE);
                mPortraitSkinMenuBean.setValueStrong(mLastStrong);
                mPortraitSkinMenuBean.setValueWhiteLevel(mLastWhiteLevel);
                mPortraitSkinMenuBean.setValueSkinColor(mLastSkinColor);

                BaseRendererMethod targetBaseRendererMethod = new BaseRendererMethod();
                FaceGLSurfaceViewInputBitmapRendererMethodProxy targetProxy = new FaceGLSurfaceViewInputBitmapRendererMethodProxy();
                targetBaseRendererMethod.setRendererMethodProxy(targetProxy);
                targetProxy.setBitmap(mBitmapManager.showBitmap);
                targetProxy.setShowWidthHeight(mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
                targetProxy.setFaceMakePhotoBean(mFaceMakePhotoBean);

                mSDKManager.showPhoto(targetBaseRendererMethod);
                return;
            }

            // Confirm copies the scratch GPU commands, first-pass size and any of the three
            // parameters that exist. A parameter missing from the scratch bean leaves the caller's
            // value as it was. This branch does not redraw.
            if (mConfirmBtn == v) {
                isFinish = true;
                hideSeekLayout();
                mShowPointIV.setVisibility(View.VISIBLE);

                mFaceMakePhotoBean.mPortraitSkinPhotoBean.setFirstGpuCmd(mTempMakePhotoBean.mPortraitSkinPhotoBean.getFirstGpuCmd());
                mFaceMakePhotoBean.mPortraitSkinPhotoBean.setGpuCmd(mTempMakePhotoBean.mPortraitSkinPhotoBean.getGpuCmd());
                mFaceMakePhotoBean.mPortraitSkinPhotoBean.setFirstMakeWidthAndHeight(mTempMakePhotoBean.mPortraitSkinPhotoBean.getFirstMakeWidth(), mTempMakePhotoBean.mPortraitSkinPhotoBean.getFirstMakeHeight());
                ParamsBean targetParamsBean = mTempMakePhotoBean.mPortraitSkinPhotoBean.getParamsBean(mPortraitSkinMenuBean.getEffectKey(), mPortraitSkinMenuBean.getStrongKey());
                if (null != targetParamsBean) {
                    mFaceMakePhotoBean.mPortraitSkinPhotoBean.setParams(mPortraitSkinMenuBean.getEffectKey(), mPortraitSkinMenuBean.getStrongKey(), targetParamsBean);
                }
                targetParamsBean = mTempMakePhotoBean.mPortraitSkinPhotoBean.getParamsBean(mPortraitSkinMenuBean.getEffectKey(), mPortraitSkinMenuBean.getWhiteLevelKey());
                if (null != targetParamsBean) {
                    mFaceMakePhotoBean.mPortraitSkinPhotoBean.setParams(mPortraitSkinMenuBean.getEffectKey(), mPortraitSkinMenuBean.getWhiteLevelKey(), targetParamsBean);
                }
                targetParamsBean = mTempMakePhotoBean.mPortraitSkinPhotoBean.getParamsBean(mPortraitSkinMenuBean.getEffectKey(), mPortraitSkinMenuBean.getSkinColorKey());
                if (null != targetParamsBean) {
                    mFaceMakePhotoBean.mPortraitSkinPhotoBean.setParams(mPortraitSkinMenuBean.getEffectKey(), mPortraitSkinMenuBean.getSkinColorKey(), targetParamsBean);
                }
            }
        }
    };

    /**
     * Setters that supply the collaborators used by init, the listeners and keyBack.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setSDKManager(PGEditSDKManager manager) {
        mSDKManager = manager;
    }

    public void setShowPointIV(View showPointIV) {
        mShowPointIV = showPointIV;
    }

    public void setBitmapManager(PGEditBitmapManager bitmapManager) {
        mBitmapManager = bitmapManager;
    }

    public void setPGEditPhotoSizeManager(PGEditPhotoSizeManager manager) {
        mPhotoSizeManager = manager;
    }

    public void setPortraitSkinMenuBean(PGEditMenuBean.PGEditFacePortraitSkinMenuBean portraitSkinMenuBean) {
        mPortraitSkinMenuBean = portraitSkinMenuBean;
    }

    /**
     * The two assignments make the scratch bean share the caller's face-effect and face-lift
     * objects, so the preview renders with them too.
     */
    public void setFaceMakePhotoBean(FaceMakePhotoBean photoBean) {
        mFaceMakePhotoBean = photoBean;
        mTempMakePhotoBean.mFaceEffectPhotoBean = mFaceMakePhotoBean.mFaceEffectPhotoBean;
        mTempMakePhotoBean.mFaceLiftMakePhotoBean = mFaceMakePhotoBean.mFaceLiftMakePhotoBean;
    }

    public void setValueAutoHideTextView(PGEditAutoHideTextView valueAutoHideTextView) {
        mValueAutoHideTextView = valueAutoHideTextView;
    }

    public void setNameAutoHideTextView(PGEditAutoHideTextView nameAutoHideTextView) {
        mNameAutoHideTextView = nameAutoHideTextView;
    }
}

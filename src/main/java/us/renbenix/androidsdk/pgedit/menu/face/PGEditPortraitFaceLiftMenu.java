/*
 * Runs a face-editing panel with up to three slider tabs: moulding contrast, eye, and thin-face
 * level. Edits are previewed on a working FaceMakePhotoBean, then either committed into the
 * caller's bean or rolled back. The caller must inject the context, activity, menu bean, bitmap,
 * size and SDK managers, face info rate, target bean and views through the setters before init.
 * init builds the slider layout, seeds the working bean and the renderer, and creates the
 * thin-face analyser from face landmarks. Each slider move updates a stored value in the menu
 * bean, rebuilds the working bean's parameters and re-renders through the SDK manager; confirm
 * copies results out, while cancel or back restores the saved values.
 */
package us.renbenix.androidsdk.pgedit.menu.face;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;

import com.renbenix.camera360.IDPhoto.model.FaceInfoRate;
import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.ui.widget.SeekBar;

import us.renbenix.androidsdk.pgedit.PGEditSharedPreferences;
import us.renbenix.androidsdk.pgedit.PGEditThinFaceAnalyer;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.bean.FaceMakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;
import us.renbenix.androidsdk.pgedit.bean.ParamsBean;
import us.renbenix.androidsdk.pgedit.bean.PortraitSkinMakePhotoBean;
import us.renbenix.androidsdk.pgedit.manager.PGEditBitmapManager;
import us.renbenix.androidsdk.pgedit.manager.PGEditPhotoSizeManager;
import us.renbenix.androidsdk.pgedit.manager.PGEditSDKManager;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod;
import us.renbenix.androidsdk.pgedit.rendererMethod.FaceGLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.view.PGEditAutoHideTextView;
import us.renbenix.androidsdk.pgedit.view.PGEditThreeSeekbarLayout;

/**
 * Implements PGEditFaceBaseMenu, so the host drives this panel through init, reloadPhoto, keyBack
 * and isFinished.
 */
public class PGEditPortraitFaceLiftMenu implements PGEditFaceBaseMenu {

    /**
     * Shows the localized name of the tab being adjusted; onSeekChanged updates it on every slider
     * move.
     */
    protected PGEditAutoHideTextView mNameAutoHideTextView;

    /**
     * Shows the rounded slider value next to the name text view.
     */
    protected PGEditAutoHideTextView mValueAutoHideTextView;

    private Activity mActivity;

    private Context mContext;

    private PGEditBitmapManager mBitmapManager;

    /**
     * Hidden elsewhere while the panel is open; both confirm and cancel make it visible again.
     */
    private View mShowPointIV;

    /**
     * Last tapped tab, kept so it can be deselected on the next tap and when the panel hides.
     */
    private View mLastSelectedView;

    private View mConfirmBtn;

    private View mCancelBtn;

    /**
     * Committed bean owned by the caller: init reads existing skin parameters from it, confirm
     * writes into it, and cancel renders from it.
     */
    private FaceMakePhotoBean mFaceMakePhotoBean;

    private PGEditSDKManager mSDKManager;

    /**
     * Tag of the last tapped tab. onSeekChanged matches it against item tags 0 to 2; while it is
     * null or matches none, slider moves change nothing.
     */
    private String mCurrentTag;

    private PGEditPhotoSizeManager mPhotoSizeManager;

    private PGEditMenuBean.PGEditFacePortraitFaceLiftMenuBean
            mPortraitFaceLiftMenuBean;

    /**
     * Set to true by both confirm and cancel and reported through isFinished.
     */
    private boolean isFinish;

    /**
     * Reconfigures the single shared SeekBar for the tapped tab, using that tab's range, default,
     * step and stored value from the menu bean.
     */
    private OnClickListener mOnSkinClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Recorded first so later slider moves are routed to this tab's branch in
            // onSeekChanged.
            mCurrentTag = view.getTag().toString();
            if (view.getTag().toString().equals(
                    mPortraitFaceLiftMenuBean.getItemArray()[0])) {
                // The listener is detached while the bar is reset and re-ranged, which keeps these
                // programmatic changes out of onSeekChanged; it is reattached afterwards.
                mSeekBar.setOnSeekChangeListener(null);
                mSeekBar.reset();
                mSeekBar.setSeekLength(
                        Math.round(mPortraitFaceLiftMenuBean.getMinContrast()),
                        Math.round(mPortraitFaceLiftMenuBean.getMaxContrast()),
                        Math.round(mPortraitFaceLiftMenuBean.getDefContrast()),
                        mPortraitFaceLiftMenuBean.getStepContrast());
                // The stored contrast is kept in scaled units, so it is divided by the step here;
                // onSeekChanged multiplies by the step again. For example, stored 40 with step 2
                // sets the bar to 20.
                mSeekBar.setValue(
                        mPortraitFaceLiftMenuBean.getValueContrast()
                                / mPortraitFaceLiftMenuBean.getStepContrast());
                mSeekBar.setOnSeekChangeListener(mPortraitSkinSeekChangeListener);
            } else if (view.getTag().toString().equals(
                    mPortraitFaceLiftMenuBean.getItemArray()[1])) {
                // The eye and thin-face tabs reset the working face-lift GPU command from the menu
                // bean; the contrast tab leaves it as it is.
                mTempFaceMakePhotoBean.mFaceLiftMakePhotoBean.setGpuCmd(
                        mPortraitFaceLiftMenuBean.getGpuCmd());
                mSeekBar.setOnSeekChangeListener(null);
                mSeekBar.reset();
                mSeekBar.setSeekLength(
                        Math.round(mPortraitFaceLiftMenuBean.getMinEye()),
                        Math.round(mPortraitFaceLiftMenuBean.getMaxEye()),
                        Math.round(mPortraitFaceLiftMenuBean.getDefEye()),
                        mPortraitFaceLiftMenuBean.getStepEye());
                mSeekBar.setValue(
                        mPortraitFaceLiftMenuBean.getValueEye()
                                / mPortraitFaceLiftMenuBean.getStepEye());
                mSeekBar.setOnSeekChangeListener(mPortraitSkinSeekChangeListener);
            } else if (view.getTag().toString().equals(
                    mPortraitFaceLiftMenuBean.getItemArray()[2])) {
                mTempFaceMakePhotoBean.mFaceLiftMakePhotoBean.setGpuCmd(
                        mPortraitFaceLiftMenuBean.getGpuCmd());
                mSeekBar.setOnSeekChangeListener(null);
                mSeekBar.reset();
                mSeekBar.setSeekLength(
                        Math.round(mPortraitFaceLiftMenuBean.getMinThinLevel()),
                        Math.round(mPortraitFaceLiftMenuBean.getMaxThinLevel()),
                        Math.round(mPortraitFaceLiftMenuBean.getDefThinLevel()),
                        mPortraitFaceLiftMenuBean.getStepThinLevel());
                // Unlike the other two tabs, the thin level is passed to the bar unscaled,
                // matching how onSeekChanged stores it raw.
                mSeekBar.setValue(
                        mPortraitFaceLiftMenuBean.getValueThinLevel());
                mSeekBar.setOnSeekChangeListener(mPortraitSkinSeekChangeListener);
            }
            // Keeps at most one tab visually selected.
            if (null != mLastSelectedView) {
                mLastSelectedView.setSelected(false);
            }
            view.setSelected(true);
            mLastSelectedView = view;
        }
    };

    /**
     * Working copy that every preview renders from; it reaches the caller's bean only through
     * confirm.
     */
    private FaceMakePhotoBean mTempFaceMakePhotoBean = new FaceMakePhotoBean();

    /**
     * Turns slider moves into effect parameters on the working bean and re-renders after each
     * move.
     */
    private SeekBar.OnSeekChangeListener mPortraitSkinSeekChangeListener = new SeekBar
            .OnSeekChangeListener() {
        @Override
        public void onSeekStarted(float v, float stepf) {

        }

        @Override
        public void onSeekChanged(float value, float stepf) {
            // Contrast tab: stores value times step, then re-applies the eye parameter and the
            // thin-face command so all three effects stay in the working bean.
            if (mPortraitFaceLiftMenuBean.getItemArray()[0]
                    .equals(mCurrentTag)) {
                mPortraitFaceLiftMenuBean.setValueContrast(value * stepf);
                mTempFaceMakePhotoBean.mPortraitSkinPhotoBean
                        .setParams(mPortraitFaceLiftMenuBean.getMouldingEffectKey(),
                                mPortraitFaceLiftMenuBean.getMouldingKey(), String.valueOf(
                                        mPortraitFaceLiftMenuBean.getValueContrast()));
                mTempFaceMakePhotoBean.mFaceLiftMakePhotoBean.setParams(
                        mPortraitFaceLiftMenuBean.getEffectKey(),
                        mPortraitFaceLiftMenuBean.getEyeKey(),
                        String.valueOf(mPortraitFaceLiftMenuBean.getValueEye())
                );
                // The analyser is fed the current thin level and recomputes its GPU command on
                // every move, even when only contrast or eye changed.
                mPGEditThinFaceAnalyer.setThinFaceLevel(mPortraitFaceLiftMenuBean.getValueThinLevel());
                String gpuCmd = mPGEditThinFaceAnalyer.execCalc();
                mTempFaceMakePhotoBean.mFaceLiftMakePhotoBean.setParams(gpuCmd);
                showEffectPhoto();

                mNameAutoHideTextView.setTextForShow(
                        mContext.getString(
                                PGEditTools.getString(mContext, mPortraitFaceLiftMenuBean.getItemArray()[0])
                        )
                );
                // Displays the rounded bar position, not the scaled stored value.
                mValueAutoHideTextView.setTextForShow(String.valueOf(Math.round(value)));
            } else if (mPortraitFaceLiftMenuBean.getItemArray()[1]
                    .equals(mCurrentTag)) {
                // Eye tab: stores value times step; for example, bar 15 with step 0.5 stores 7.5.
                // It then re-applies the thin-face command before rendering.
                mPortraitFaceLiftMenuBean.setValueEye(value * stepf);
                mTempFaceMakePhotoBean.mFaceLiftMakePhotoBean.setParams(
                        mPortraitFaceLiftMenuBean.getEffectKey(),
                        mPortraitFaceLiftMenuBean.getEyeKey(),
                        String.valueOf(mPortraitFaceLiftMenuBean.getValueEye())
                );
                mPGEditThinFaceAnalyer.setThinFaceLevel(mPortraitFaceLiftMenuBean.getValueThinLevel());
                String gpuCmd = mPGEditThinFaceAnalyer.execCalc();
                mTempFaceMakePhotoBean.mFaceLiftMakePhotoBean.setParams(gpuCmd);
                showEffectPhoto();

                mNameAutoHideTextView.setTextForShow(
                        mContext.getString(
                                PGEditTools.getString(mContext, mPortraitFaceLiftMenuBean.getItemArray()[1])
                        )
                );
                mValueAutoHideTextView.setTextForShow(String.valueOf(Math.round(value)));
            } else if (mPortraitFaceLiftMenuBean.getItemArray()[2]
                    .equals(mCurrentTag)) {
                // Thin-face tab: the raw bar value is stored and sent to the analyser without
                // scaling.
                mPortraitFaceLiftMenuBean.setValueThinLevel(value);
                mPGEditThinFaceAnalyer.setThinFaceLevel(value);
                String gpuCmd = mPGEditThinFaceAnalyer.execCalc();
                mTempFaceMakePhotoBean.mFaceLiftMakePhotoBean.setParams(gpuCmd);
                showEffectPhoto();

                mNameAutoHideTextView.setTextForShow(
                        mContext.getString(
                                PGEditTools.getString(mContext, mPortraitFaceLiftMenuBean.getItemArray()[2])
                        )
                );
                // Displays the value divided by the step; for example, 6 with step 2 shows 3.
                mValueAutoHideTextView.setTextForShow(String.valueOf(Math.round(value / stepf)));
            }
        }

        @Override
        public void onSeekStopped(float v, float stepf) {

        }
    };

    private FaceInfoRate mFaceInfoRate;

    private PGEditThinFaceAnalyer mPGEditThinFaceAnalyer;

    private BaseRendererMethod mBaseRendererMethod;

    private FaceGLSurfaceViewInputBitmapRendererMethodProxy mProxy;

    private PGEditThreeSeekbarLayout mThreeSeekbarLayout;

    private SeekBar mSeekBar;

    /**
     * Values at the time init ran, which cancel writes back into the menu bean. This is the
     * moulding contrast value.
     */
    private float mLastMoulding;

    /**
     * Eye value captured at init for cancel to restore.
     */
    private float mLastEye;

    /**
     * Thin level captured at init for cancel to restore.
     */
    private float mLastThinLevel;

    @Override
    public boolean isFinished() {
        return isFinish;
    }

    @Override
    public void init() {
        // Requires every setter to have run first. It uses the menu bean, showBitmap, the
        // committed bean's skin bean, the photo size manager and the face info rate.
        mThreeSeekbarLayout = (PGEditThreeSeekbarLayout) mActivity.findViewById(
                PGEditTools.getId(mContext, "three_seekbar_layout"));
        mCancelBtn = mThreeSeekbarLayout.findViewById(PGEditTools.getId(mContext, "cancel"));
        mCancelBtn.setOnClickListener(mOnClickListener);
        mConfirmBtn = mThreeSeekbarLayout.findViewById(PGEditTools.getId(mContext, "confirm"));
        mConfirmBtn.setOnClickListener(mOnClickListener);
        mSeekBar = (SeekBar) mThreeSeekbarLayout.findViewById(PGEditTools.getId(mContext, "seek_bar"));

        // With this preference on, all three tabs are offered; otherwise only the contrast tab
        // (item 0) is wired up.
        if (PGEditSharedPreferences.isUseHighForThinFace(mContext)) {
            mThreeSeekbarLayout.setTextName(
                    mContext.getString(
                            PGEditTools.getString(mContext, mPortraitFaceLiftMenuBean.getItemArray()[0])
                    ),
                    mContext.getString(
                            PGEditTools.getString(mContext, mPortraitFaceLiftMenuBean.getItemArray()[1])
                    ),
                    mContext.getString(
                            PGEditTools.getString(mContext, mPortraitFaceLiftMenuBean.getItemArray()[2])
                    )
            );
            mThreeSeekbarLayout.setTextClickListener(
                    mOnSkinClickListener,
                    mPortraitFaceLiftMenuBean.getItemArray()[0],
                    mPortraitFaceLiftMenuBean.getItemArray()[1],
                    mPortraitFaceLiftMenuBean.getItemArray()[2]
            );
        } else {
            mThreeSeekbarLayout.setTextNameForWithoutThinFaceBigEye(
                    mContext.getString(
                            PGEditTools.getString(mContext, mPortraitFaceLiftMenuBean.getItemArray()[0])
                    )
            );
            mThreeSeekbarLayout.setTextClickListenerForWithoutThinFaceBigEye(
                    mOnSkinClickListener,
                    mPortraitFaceLiftMenuBean.getItemArray()[0]
            );
        }

        mThreeSeekbarLayout.setVisibility(View.VISIBLE);
        mThreeSeekbarLayout.showWithAnimation();
        // Preselects the first tab in the layout.
        mThreeSeekbarLayout.selectedFirstText();

        // Gives the working bean a fresh skin bean loaded with the moulding GPU commands.
        mTempFaceMakePhotoBean.mPortraitSkinPhotoBean = new PortraitSkinMakePhotoBean();
        mTempFaceMakePhotoBean.mPortraitSkinPhotoBean.setGpuCmd(mPortraitFaceLiftMenuBean.getMouldingGpuCmd());
        mTempFaceMakePhotoBean.mPortraitSkinPhotoBean.setFirstGpuCmd(mPortraitFaceLiftMenuBean.getMouldingFirstGpuCmd());
        int makeWidth;
        int makeHeight;
        // Fits the longer side of showBitmap to the moulding max size and scales the other side to
        // keep the aspect ratio. For example, 1200x800 with max 640 gives 640x427 (640/1200*800 =
        // 426.67, rounded); a square image takes this branch, giving 640x640.
        if (mBitmapManager.showBitmap.getWidth() >= mBitmapManager.showBitmap.getHeight()) {
            makeWidth = mPortraitFaceLiftMenuBean.getMouldingFirstMaxSize();
            makeHeight = Math.round(makeWidth / (float) mBitmapManager.showBitmap.getWidth() * mBitmapManager.showBitmap.getHeight());
        } else {
            makeHeight = mPortraitFaceLiftMenuBean.getMouldingFirstMaxSize();
            makeWidth = Math.round(makeHeight / (float) mBitmapManager.showBitmap.getHeight() * mBitmapManager.showBitmap.getWidth());

        }
        mTempFaceMakePhotoBean.mPortraitSkinPhotoBean.setFirstMakeWidthAndHeight(makeWidth, makeHeight);

        // Snapshots the stored values so cancel can restore them.
        mLastMoulding = mPortraitFaceLiftMenuBean.getValueContrast();
        mLastEye = mPortraitFaceLiftMenuBean.getValueEye();
        mLastThinLevel = mPortraitFaceLiftMenuBean.getValueThinLevel();

        mCancelBtn.setOnClickListener(mOnClickListener);
        mConfirmBtn.setOnClickListener(mOnClickListener);

        // Copies Strong, whiteLevel and skinColor skin parameters already in the committed bean,
        // when present, so the preview keeps earlier skin settings.
        ParamsBean strong = mFaceMakePhotoBean.mPortraitSkinPhotoBean.getParamsBean("Portrait_Skin", "Strong");
        if (strong != null) {
            mTempFaceMakePhotoBean.mPortraitSkinPhotoBean.setParams("Portrait_Skin",
                    "Strong", strong);
        }
        ParamsBean white = mFaceMakePhotoBean.mPortraitSkinPhotoBean.getParamsBean("Portrait_Skin", "whiteLevel");
        if (white != null) {
            mTempFaceMakePhotoBean.mPortraitSkinPhotoBean.setParams("Portrait_Skin",
                    "whiteLevel", white);
        }
        ParamsBean skinColor = mFaceMakePhotoBean.mPortraitSkinPhotoBean.getParamsBean("Portrait_Skin", "skinColor");
        if (skinColor != null) {
            mTempFaceMakePhotoBean.mPortraitSkinPhotoBean.setParams("Portrait_Skin",
                    "skinColor", skinColor);
        }

        // Prepares the working face-lift bean with the menu bean's effect key and GPU command.
        mTempFaceMakePhotoBean.mFaceLiftMakePhotoBean.setEffectKey(
                mPortraitFaceLiftMenuBean.getEffectKey());
        mTempFaceMakePhotoBean.mFaceLiftMakePhotoBean.setGpuCmd(
                mPortraitFaceLiftMenuBean.getGpuCmd());

        // This renderer and proxy draw showBitmap at the photo show size using the working bean;
        // showEffectPhoto reuses them for every preview.
        mBaseRendererMethod = new BaseRendererMethod();

        mProxy = new FaceGLSurfaceViewInputBitmapRendererMethodProxy();
        mBaseRendererMethod.setRendererMethodProxy(mProxy);
        mProxy.setBitmap(mBitmapManager.showBitmap);
        mProxy.setShowWidthHeight(mPhotoSizeManager.getPhotoShowWidth(),
                mPhotoSizeManager.getPhotoShowHeight());
        mProxy.setFaceMakePhotoBean(mTempFaceMakePhotoBean);

        // Built last, from showBitmap's pixel size. The seek listener calls this analyser, so
        // slider moves before init has finished would find it unset.
        mPGEditThinFaceAnalyer = setFaceInfo(
                mFaceInfoRate,
                mBitmapManager.showBitmap.getWidth(),
                mBitmapManager.showBitmap.getHeight()
        );
    }

    /**
     * Converts the face info rate's normalized eye and mouth positions to pixel points by
     * multiplying by width and height. For example, leftEyeX 0.25 with width 800 gives x 200. It
     * then builds an analyser from those three points.
     */
    public static PGEditThinFaceAnalyer setFaceInfo(FaceInfoRate faceInfoRate, int width, int height) {
        PGEditThinFaceAnalyer.PointType leftPoint = new PGEditThinFaceAnalyer.PointType();
        leftPoint.x = faceInfoRate.leftEyeX * width;
        leftPoint.y = faceInfoRate.leftEyeY * height;
        PGEditThinFaceAnalyer.PointType rightPoint = new PGEditThinFaceAnalyer.PointType();
        rightPoint.x = faceInfoRate.rightEyeX * width;
        rightPoint.y = faceInfoRate.rightEyeY * height;
        PGEditThinFaceAnalyer.PointType mouthPoint = new PGEditThinFaceAnalyer.PointType();
        mouthPoint.x = faceInfoRate.mouthCenterX * width;
        mouthPoint.y = faceInfoRate.mouthCenterY * height;

        return new PGEditThinFaceAnalyer(
                leftPoint,rightPoint,mouthPoint
        );
    }

    /**
     * Asks the SDK manager to render with the working-bean renderer.
     */
    private void showEffectPhoto() {
        mSDKManager.showPhoto(mBaseRendererMethod);
    }

    /**
     * Redraws the current preview with the working bean's present state.
     */
    @Override
    public void reloadPhoto() {
        showEffectPhoto();
    }

    /**
     * Handles both panel buttons; each one closes the panel, marks it finished and restores the
     * point view.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCancelBtn == view) {
                // Cancel path: restores the snapshot values into the menu bean and renders the
                // committed bean, leaving the caller's data untouched.
                mShowPointIV.setVisibility(View.VISIBLE);
                isFinish = true;

                hideSeekLayout();
                // 显示原图
                mPortraitFaceLiftMenuBean.setValueContrast(mLastMoulding);
                mPortraitFaceLiftMenuBean.setValueEye(mLastEye);
                mPortraitFaceLiftMenuBean.setValueThinLevel(mLastThinLevel);

                // A new proxy is built here because hideSeekLayout has just cleared mProxy's
                // bitmap, and this render must use the committed bean instead of the working one.
                BaseRendererMethod baseRendererMethod = new BaseRendererMethod();

                FaceGLSurfaceViewInputBitmapRendererMethodProxy proxy = new FaceGLSurfaceViewInputBitmapRendererMethodProxy();
                baseRendererMethod.setRendererMethodProxy(proxy);
                proxy.setBitmap(mBitmapManager.showBitmap);
                proxy.setShowWidthHeight(mPhotoSizeManager.getPhotoShowWidth(),
                        mPhotoSizeManager.getPhotoShowHeight());
                proxy.setFaceMakePhotoBean(mFaceMakePhotoBean);
                mSDKManager.showPhoto(baseRendererMethod);

            } else if (mConfirmBtn == view) {
                // Confirm path: no new render is requested here.
                mShowPointIV.setVisibility(View.VISIBLE);
                isFinish = true;

                hideSeekLayout();

                // After this assignment both beans share the same face-lift object, and the thin
                // level is copied as a number.
                mFaceMakePhotoBean.mFaceLiftMakePhotoBean = mTempFaceMakePhotoBean.mFaceLiftMakePhotoBean;
                mFaceMakePhotoBean.thinFaceLevel = mPortraitFaceLiftMenuBean.getValueThinLevel();
                // Skin commands, make size and the Contrast parameter are copied only when the
                // working skin bean holds a Portrait_Skin/Contrast entry; otherwise the committed
                // skin bean is left as it was.
                if (mTempFaceMakePhotoBean.mPortraitSkinPhotoBean
                        .getParamsBean("Portrait_Skin"
                                , "Contrast")
                        != null) {
                    mFaceMakePhotoBean.mPortraitSkinPhotoBean.setFirstGpuCmd(
                            mTempFaceMakePhotoBean.mPortraitSkinPhotoBean.getFirstGpuCmd()
                    );
                    mFaceMakePhotoBean.mPortraitSkinPhotoBean.setGpuCmd(
                            mTempFaceMakePhotoBean.mPortraitSkinPhotoBean.getGpuCmd()
                    );
                    mFaceMakePhotoBean.mPortraitSkinPhotoBean.setFirstMakeWidthAndHeight(
                            mTempFaceMakePhotoBean.mPortraitSkinPhotoBean.getFirstMakeWidth(),
                            mTempFaceMakePhotoBean.mPortraitSkinPhotoBean.getFirstMakeHeight()
                    );
                    mFaceMakePhotoBean.mPortraitSkinPhotoBean.setParams(
                            "Portrait_Skin", "Contrast",
                            mTempFaceMakePhotoBean.mPortraitSkinPhotoBean.getParamsBean(
                                    "Portrait_Skin"
                                    , "Contrast")
                    );
                }

            }
        }
    };

    /**
     * Deselects the active tab, animates the layout out, and clears the live proxy's bitmap.
     */
    private void hideSeekLayout() {
        if (null != mLastSelectedView) {
            mLastSelectedView.setSelected(false);
        }
        mThreeSeekbarLayout.hideWithAnimation(
                new AnimationAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The GONE change is posted to the UI thread from the animation end
                        // callback.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mThreeSeekbarLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
        );
        // Runs right away, before the hide animation ends; any preview rendered after this through
        // mProxy has no bitmap.
        mProxy.setBitmap(null);
    }

    public void setPortraitFaceLiftMenuBean(PGEditMenuBean.PGEditFacePortraitFaceLiftMenuBean
                                                    portraitFaceLiftMenuBean) {
        mPortraitFaceLiftMenuBean = portraitFaceLiftMenuBean;
    }

    public void setPGEditPhotoSizeManager(PGEditPhotoSizeManager photoSizeManager) {
        mPhotoSizeManager = photoSizeManager;
    }

    public void setSDKManager(PGEditSDKManager sdkManager) {
        mSDKManager = sdkManager;
    }

    /**
     * Besides storing the target, shares its effect bean with the working bean so previews include
     * that effect.
     */
    public void setFaceMakePhotoBean(FaceMakePhotoBean faceMakePhotoBean) {
        mFaceMakePhotoBean = faceMakePhotoBean;
        mTempFaceMakePhotoBean.mFaceEffectPhotoBean = mFaceMakePhotoBean.mFaceEffectPhotoBean;
    }

    public void setFaceInfoRate(FaceInfoRate faceInfoRate) {
        mFaceInfoRate = faceInfoRate;
    }

    public void setShowPointIV(View view) {
        mShowPointIV = view;
    }

    public void setBitmapManager(PGEditBitmapManager bitmapManager) {
        mBitmapManager = bitmapManager;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Back acts like cancel, but only while the slider layout is visible; it needs init to have
     * run.
     */
    @Override
    public void keyBack() {
        if (mThreeSeekbarLayout.getVisibility() == View.VISIBLE) {
            mOnClickListener.onClick(mCancelBtn);
        }
    }

    public void setNameAutoHideTextView(PGEditAutoHideTextView layout) {
        mNameAutoHideTextView = layout;
    }

    public void setValueAutoHideTextView(PGEditAutoHideTextView layout) {
        mValueAutoHideTextView = layout;
    }
}

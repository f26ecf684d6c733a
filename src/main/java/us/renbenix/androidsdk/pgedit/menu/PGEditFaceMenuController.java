/*
 * Runs the face-editing second-level menu: on entry it draws a scanning line over the photo and
 * runs face detection on a background thread against the current preview bitmap. It then either
 * keeps the detected eye and mouth positions, or falls back to default proportions and lets the
 * user drag them in a position view. The resulting FaceInfoRate and one shared FaceMakePhotoBean
 * are handed to whichever portrait sub-menu (skin, face lift or art) the user taps, and that
 * sub-menu receives keyBack and reloadPhoto while it is unfinished. Saving renders the full-size
 * photo through MakePhotoProcess, stores it as a new step, swaps in the new preview bitmap and
 * quits the menu. Quitting restores the compare view and removes every overlay added on entry.
 */
package us.renbenix.androidsdk.pgedit.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.camera360.IDPhoto.model.FaceDetector;
import com.renbenix.camera360.IDPhoto.model.FaceInfoRate;
import com.renbenix.camera360.adapter.AnimationAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.bean.FaceMakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;
import us.renbenix.androidsdk.pgedit.manager.PGEditStepManager;
import us.renbenix.androidsdk.pgedit.menu.face.PGEditFaceBaseMenu;
import us.renbenix.androidsdk.pgedit.menu.face.PGEditPortraitArtMenu;
import us.renbenix.androidsdk.pgedit.menu.face.PGEditPortraitFaceLiftMenu;
import us.renbenix.androidsdk.pgedit.menu.face.PGEditPortraitSkinMenu;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod;
import us.renbenix.androidsdk.pgedit.rendererMethod.FaceGLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.rendererMethod.MakePhotoProcess;
import us.renbenix.androidsdk.pgedit.view.PGEditFacePositionView;
import us.renbenix.androidsdk.pgedit.view.PGEditFaceSearchLine;

/**
 * Face-specific controller; the layouts, managers and animation helpers it uses without declaring
 * them are inherited from PGEditBaseMenuController.
 */
public class PGEditFaceMenuController extends PGEditBaseMenuController {

    /**
     * Duration in milliseconds for every fade in this class except the position-view fade, which
     * uses 400.
     */
    protected static final long ANIMATION_TIME = 250;
    /**
     * 保存成功后暂存旧的缩略图，用于回收
     */
    private Bitmap mTempBitmap;

    /**
     * 用于查询五官的View
     */
    protected View mFaceCheckView;
    /**
     * 调整五官位置的提示
     */
    protected TextView mMoveTipsTV;
    /**
     * Replaced by a new instance on each addPositionView call; the cancel button relies on it
     * being non-null before resetting it.
     */
    private PGEditFacePositionView mPositionView;
    protected View mFaceConfirmTV;
    protected View mFaceCancelTV;
    /**
     * 查询五官时的搜索线
     */
    protected PGEditFaceSearchLine mFaceSearchLine;
    /**
     * Created lazily on the first getSecondClickListener call and reused after that.
     */
    private OnClickListener mOnSecondClickListener;
    /**
     * Eye and mouth positions as fractions of the shown photo (the fallback puts the left eye at
     * 0.3, 0.3). Written by the detection thread or the UI thread, then read by the position view,
     * the face-lift sub-menu and makeBigPhoto.
     */
    private FaceInfoRate mFaceInfoRate;
    /**
     * Recreated on every entrySecondMenu call and shared by all sub-menus, so their settings
     * accumulate into one bean that reloadPhoto and makeBigPhoto render.
     */
    private FaceMakePhotoBean mFaceMakePhotoBean;
    protected ImageView mShowPointIV;
    /**
     * 当前子菜单
     */
    private PGEditFaceBaseMenu mCurrentFaceBaseMenu;
    /**
     * 人脸菜单专属的监听器
     */
    protected OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mFaceConfirmTV) {
                endFacePosition();
            } else if (mShowPointIV == v) {
                showPoint();
            } else if (mFaceCancelTV == v) {
                if (mPositionView != null) {
                    // Resetting must come before endFacePosition, because that method copies the
                    // view's current rates into mFaceInfoRate.
                    mPositionView.reSetPosition();
                    endFacePosition();
                }
            }
        }
    };
    protected ImageView mBackgroundView;

    /**
     * Creates a new single-thread executor for each call and shuts it down right after submitting,
     * so the one queued task still runs and the thread then ends. Results reach the UI only
     * through runOnUiThread.
     */
    private void checkFace() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Serializes detection with any other code that locks mMenusBean.
                synchronized (mMenusBean) {
                    // Skips detection if the menu has already finished or the preview bitmap was
                    // recycled. In that case mFaceInfoRate keeps its previous value, which is null
                    // on a first entry, so the fallback branch below runs.
                    if (!isFinished() && !mBitmapManager.showBitmap.isRecycled()) {
                        FaceDetector faceDetector = new FaceDetector();
                        faceDetector.create(mContext);
                        // 这两种机型上先复制一份ARGB_8888的Bitmap再识别
                        if ("GT-I9100G".equals(Build.MODEL) || "SHW-M250S".equals(Build.MODEL)) {
                            Bitmap tempBitmap = mBitmapManager.showBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            mFaceInfoRate = faceDetector.detect(tempBitmap);
                            tempBitmap.recycle();
                        } else {
                            mFaceInfoRate = faceDetector.detect(mBitmapManager.showBitmap);
                        }
                        // Releases the detector created above; each run creates and destroys its
                        // own instance.
                        faceDetector.destory();
                    }
                    // If the menu finished while detecting, no UI change is posted at all.
                    if (!isFinished()) {
                        if (mFaceInfoRate != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The detector supplies the mouth corners, and the center is
                                    // their midpoint: corners at x 0.4 and 0.6 give a center x of
                                    // 0.5.
                                    mFaceInfoRate.mouthCenterX = (mFaceInfoRate.mouthLeftX + mFaceInfoRate.mouthRightX) / 2;
                                    mFaceInfoRate.mouthCenterY = (mFaceInfoRate.mouthLeftY + mFaceInfoRate.mouthRightY) / 2;
                                    checkSuccessShowView();
                                }
                            });
                        } else {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Fallback layout: both eyes at 30% of the height, at 30% and
                                    // 70% of the width, and the mouth centered at 60% of the
                                    // height. The user then corrects these in the position view.
                                    mFaceInfoRate = new FaceInfoRate();
                                    mFaceInfoRate.leftEyeX = 0.3f;
                                    mFaceInfoRate.leftEyeY = 0.3f;
                                    mFaceInfoRate.rightEyeX = 0.7f;
                                    mFaceInfoRate.rightEyeY = 0.3f;
                                    mFaceInfoRate.mouthCenterX = 0.5f;
                                    mFaceInfoRate.mouthCenterY = 0.6f;
                                    checkFailShowView();
                                }
                            });
                        }
                    }
                }
            }
        });
        executor.shutdown();
    }

    /**
     * 计算并设置人脸检测五官位置成功后的样式展示
     */
    private void checkSuccessShowView() {
        mSecondHorizontalLayout.setVisibility(View.VISIBLE);
        mSecondMenusLayout.findViewById(PGEditTools.getId(mContext, "second_bottom_top_color")).setVisibility(View.VISIBLE);
        mFaceCheckView.setVisibility(View.GONE);
        mFaceSearchLine.recycle();
        mCompareGLSurfaceView.removeView(mFaceSearchLine);
        // Builds the position view from the detected rates and fades it straight out
        // (hidePositionView), so the user sees the points only briefly. The show-point button
        // later rebuilds it.
        addPositionView();
        hidePositionView();
        showSaveEffectView();
        // Fades the title out first; its end listener sets the menu name and fades the title back
        // in, so the text never changes while it is visible.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(ANIMATION_TIME);
        alphaAnimation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSecondBottomName.setText(mMenusBean.getName());
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(ANIMATION_TIME);
                        mSecondBottomName.startAnimation(alphaAnimation);
                    }
                });
            }
        });
        mSecondBottomName.startAnimation(alphaAnimation);
        mShowPointIV.setVisibility(View.VISIBLE);
    }

    /**
     * 修改完五官位置，使用结束时的Button样式
     */
    private void endFacePosition() {
        mSecondMenusLayout.findViewById(PGEditTools.getId(mContext, "second_bottom_top_color")).setVisibility(View.VISIBLE);
        mMoveTipsTV.setVisibility(View.GONE);
        mSecondHorizontalLayout.setVisibility(View.VISIBLE);
        mShowPointIV.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(ANIMATION_TIME);
        alphaAnimation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSecondBottomName.setText(mMenusBean.getName());
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(ANIMATION_TIME);
                        mSecondBottomName.startAnimation(alphaAnimation);
                    }
                });
            }
        });
        mSecondBottomName.startAnimation(alphaAnimation);
        hideFaceCancelConfirm();
        hidePositionView();
        //记录位置信息
        mFaceInfoRate.leftEyeX = mPositionView.getLeftEyeXRate();
        mFaceInfoRate.leftEyeY = mPositionView.getLeftEyeYRate();
        mFaceInfoRate.rightEyeX = mPositionView.getRightEyeXRate();
        mFaceInfoRate.rightEyeY = mPositionView.getRightEyeYRate();
        mFaceInfoRate.mouthCenterX = mPositionView.getCenterMouthXRate();
        mFaceInfoRate.mouthCenterY = mPositionView.getCenterMouthYRate();
    }

    /**
     * 在位置调整完毕后，将它移除掉
     */
    private void hidePositionView() {
        // Captures the view in a local so the removal at animation end targets the view that was
        // faded, even if mPositionView has been replaced by then.
        final PGEditFacePositionView positionView = mPositionView;
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        // Slower than ANIMATION_TIME: 400 ms.
        animation.setDuration(400);
        animation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCenterLayout.removeView(positionView);
                    }
                });
            }
        });
        mPositionView.startAnimation(animation);
    }

    /**
     * 生成大图并保存为新的步骤
     *
     * @param stepManager       历史管理器
     * @param menuActionListener 对菜单的事件监听器
     */
    private void makeBigPhoto(final PGEditStepManager stepManager, final PGEditMenuActionListener menuActionListener) {
        final String dst = stepManager.getStepJPGPhotoName();
        // The rotation of the original big photo is put into the bean, so the renderer can take it
        // into account.
        int degree = PGEditTools.getRotatedDegree(stepManager.getNowStep().getBigPhoto());
        mFaceMakePhotoBean.rotate = degree;
        BaseRendererMethod rendererMethod = MakePhotoProcess.getMakeFaceBigPhotoRendererMethod(stepManager.getNowStep().getBigPhoto(), dst, mFaceMakePhotoBean
                , mFaceInfoRate, new BaseRendererMethod.OutputRendererMethodActionListener() {
            @Override
            public void fail() {
                //如果保存失败，那么就隐藏ProgressBar,提示保存失败
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialogView.setVisibility(View.GONE);
                        Toast.makeText(mContext, PGEditTools.getString(mContext, "pg_sdk_edit_make_photo_fail"), Toast.LENGTH_LONG).show();
                    }
                });

            }

            @Override
            public void success() {
                // The saved JPG is decoded back, limited to the photo size manager's maximum, to
                // become the new preview bitmap.
                Bitmap nowBitmap = PGEditTools.getBitmap(dst, mPhotoSizeManager.getMaxSize());
                PGEditManifestEnum.firstMenu fpMenu = null;
                // The step is tagged with the menu's effect only when it is a firstMenu value;
                // otherwise null is passed.
                if (mMenusBean.getEffect() instanceof PGEditManifestEnum.firstMenu) {
                    fpMenu = (PGEditManifestEnum.firstMenu) mMenusBean.getEffect();
                }
                // A failed step save is reported as a storage problem: "no free space" when an SD
                // card is present, "no storage" otherwise.
                boolean isSaveSuccess = stepManager.saveStep(nowBitmap, dst, fpMenu, null);
                if (isSaveSuccess) {
                    // Called from the renderer callback thread; saveEffectPhotoSuccess posts its
                    // own UI work.
                    saveEffectPhotoSuccess(nowBitmap, menuActionListener);
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialogView.setVisibility(View.GONE);
                            if (PGEditTools.hasSD()) {
                                Toast.makeText(mContext, PGEditTools.getString(mContext, "pg_sdk_edit_no_free_space"), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mContext, PGEditTools.getString(mContext, "pg_sdk_edit_no_storage"), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });
        mSDKManager.makePhoto(rendererMethod);
    }

    /**
     * 生成调整五官位置的View
     */
    protected void addPositionView() {
        mPositionView = new PGEditFacePositionView(mContext);
        mPositionView.setSize(mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
        mPositionView.setLeftEyeRate(mFaceInfoRate.leftEyeX, mFaceInfoRate.leftEyeY);
        mPositionView.setOffset(mPhotoSizeManager.getOffsetX(), mPhotoSizeManager.getOffsetY());
        mPositionView.setRightEyeRate(mFaceInfoRate.rightEyeX, mFaceInfoRate.rightEyeY);
        mPositionView.setCenterMouthRate(mFaceInfoRate.mouthCenterX, mFaceInfoRate.mouthCenterY);
        mPositionView.setBitmap(mBitmapManager.showBitmap);
        mPositionView.initData();
        mCenterLayout.addView(mPositionView);
    }

    /**
     * 计算五官位置失败后，进入修改位置状态的View
     */
    protected void checkFailShowView() {
        //底部五官定位View隐藏
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(ANIMATION_TIME);
        // The same fade-out animation object drives both the detection view and the back button.
        mFaceCheckView.startAnimation(alphaAnimation);
        mFaceCheckView.setVisibility(View.GONE);
        //渐变隐藏底部导航按钮
        mBackMainView.startAnimation(alphaAnimation);
        mBackMainView.setVisibility(View.GONE);
        //确定View显示
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
        alphaAnimation2.setDuration(ANIMATION_TIME);
        mFaceConfirmTV.setVisibility(View.VISIBLE);
        mFaceConfirmTV.startAnimation(alphaAnimation2);
        mFaceCancelTV.setVisibility(View.VISIBLE);
        mFaceCancelTV.startAnimation(alphaAnimation2);
        AlphaAnimation alphaAnimation3 = new AlphaAnimation(1, 0);
        alphaAnimation3.setDuration(ANIMATION_TIME);
        alphaAnimation3.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // PGEditTools.getString yields a resource id here, which
                        // mContext.getString resolves to the text.
                        mSecondBottomName.setText(mContext.getString(PGEditTools.getString(mContext, "pg_sdk_edit_face_feature")));
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(ANIMATION_TIME);
                        mSecondBottomName.startAnimation(alphaAnimation);
                    }
                });
            }
        });
        mSecondBottomName.startAnimation(alphaAnimation3);
        // The scanning line is recycled before removal. quitMenu checks whether it is still
        // attached, because this path has already removed it.
        mFaceSearchLine.recycle();
        mCompareGLSurfaceView.removeView(mFaceSearchLine);
        mMoveTipsTV.setVisibility(View.VISIBLE);
        addPositionView();
    }

    @Override
    public void entrySecondMenu() {
        mFaceMakePhotoBean = new FaceMakePhotoBean();
        mFaceSearchLine = new PGEditFaceSearchLine(mContext);
        // The line spans the photo's vertical extent and is narrowed by the margin on each side.
        // For example, a center width of 1080 with a 40 margin gives 1000.
        mFaceSearchLine.setDrawHeight(mPhotoSizeManager.getOffsetY(), mPhotoSizeManager.getOffsetY() + mPhotoSizeManager.getPhotoShowHeight());
        float searchWidth = mContext.getResources().getDimension(PGEditTools.getDimen(mContext, "pg_sdk_edit_center_margin_bottom"));
        mFaceSearchLine.setWidth(mPhotoSizeManager.getCenterWidth() - searchWidth - searchWidth);
        mFaceSearchLine.init();
        mCompareGLSurfaceView.addView(mFaceSearchLine);
        moveTopAndCenterToUpWithAnimation();
        showBottomSecondMenuWithAnimation();
        mSecondHorizontalLayout.setVisibility(View.GONE);
        mSecondMenusLayout.findViewById(PGEditTools.getId(mContext, "second_bottom_top_color")).setVisibility(View.GONE);
        mSecondBottomName.setText(mContext.getString(PGEditTools.getString(mContext, "pg_sdk_edit_face_discriminate")));
        mSaveEffectView.setVisibility(View.GONE);
        mFaceCheckView.setVisibility(View.VISIBLE);
        // Returns at once; the success or failure view appears later on the UI thread.
        checkFace();
        //在GLSurfaceView下面垫一张当前图片
        mBackgroundView = new ImageView(mContext);
        mBackgroundView.setLayoutParams(mCompareGLSurfaceView.getImageView().getLayoutParams());
        mBackgroundView.setImageBitmap(mBitmapManager.showBitmap);
        // Index 0 places the static preview beneath the other children, so the photo stays visible
        // until the GL view is shown.
        mCompareGLSurfaceView.addView(mBackgroundView, 0);
        showGLSurfaceView(mBitmapManager.showBitmap, new BaseRendererMethod.OutputRendererMethodActionListener() {
            @Override
            public void fail() {

            }

            @Override
            public void success() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The render callback can arrive after the menu has been left, so the GL
                        // view is only resized and shown while the menu is still active.
                        if (!isFinished()) {
                            mCompareGLSurfaceView.setGLSurfaceViewLayoutParam(mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
                            mCompareGLSurfaceView.showPGGLSurfaceView();
                            mCompareGLSurfaceView.setGlSurfaceViewDownHideTouchListener();
                        }
                    }
                });
            }
        }, mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
    }

    @Override
    protected PGRendererMethod getPGRendererMethod() {
        return null;
    }

    @Override
    protected OnClickListener getSecondClickListener() {
        if (mOnSecondClickListener == null) {
            mOnSecondClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves compare mode before a sub-menu opens, if the compare image is
                    // currently showing.
                    if (mCompareGLSurfaceView.getImageView().getVisibility() == View.VISIBLE && !isFinished()) {
                        mCompareGLSurfaceView.hideCompareView();
                    }

                    PGEditMenuBean facePortraitBean = (PGEditMenuBean) v.getTag();
                    if (facePortraitBean.getEffect() == PGEditManifestEnum.secondMenu.portraitSkin) {
                        PGEditPortraitSkinMenu portraitSkinMenu = new PGEditPortraitSkinMenu();
                        portraitSkinMenu.setContext(mContext);
                        portraitSkinMenu.setPortraitSkinMenuBean((PGEditMenuBean.PGEditFacePortraitSkinMenuBean) facePortraitBean);
                        portraitSkinMenu.setActivity(mActivity);
                        portraitSkinMenu.setSDKManager(mSDKManager);
                        portraitSkinMenu.setBitmapManager(mBitmapManager);
                        portraitSkinMenu.setPGEditPhotoSizeManager(mPhotoSizeManager);
                        portraitSkinMenu.setNameAutoHideTextView(mNameAutoHideTextView);
                        portraitSkinMenu.setValueAutoHideTextView(mValueAutoHideTextView);
                        portraitSkinMenu.setFaceMakePhotoBean(mFaceMakePhotoBean);
                        portraitSkinMenu.setShowPointIV(mShowPointIV);
                        mCurrentFaceBaseMenu = portraitSkinMenu;
                        mCurrentFaceBaseMenu.init();
                    } else if (facePortraitBean.getEffect() == PGEditManifestEnum.secondMenu.portraitFaceLift) {
                        PGEditPortraitFaceLiftMenu portraitFaceLiftMenu = new PGEditPortraitFaceLiftMenu();
                        portraitFaceLiftMenu.setContext(mContext);
                        portraitFaceLiftMenu.setPortraitFaceLiftMenuBean((PGEditMenuBean.PGEditFacePortraitFaceLiftMenuBean) facePortraitBean);
                        portraitFaceLiftMenu.setActivity(mActivity);
                        portraitFaceLiftMenu.setSDKManager(mSDKManager);
                        portraitFaceLiftMenu.setBitmapManager(mBitmapManager);
                        portraitFaceLiftMenu.setPGEditPhotoSizeManager(mPhotoSizeManager);
                        portraitFaceLiftMenu.setNameAutoHideTextView(mNameAutoHideTextView);
                        portraitFaceLiftMenu.setValueAutoHideTextView(mValueAutoHideTextView);
                        // Only the face-lift sub-menu receives the face positions.
                        portraitFaceLiftMenu.setFaceInfoRate(mFaceInfoRate);
                        portraitFaceLiftMenu.setFaceMakePhotoBean(mFaceMakePhotoBean);
                        portraitFaceLiftMenu.setShowPointIV(mShowPointIV);
                        mCurrentFaceBaseMenu = portraitFaceLiftMenu;
                        mCurrentFaceBaseMenu.init();
                    } else if (facePortraitBean.getEffect() == PGEditManifestEnum.secondMenu.portraitArt) {
                        PGEditPortraitArtMenu portraitArtMenu = new PGEditPortraitArtMenu();
                        portraitArtMenu.setContext(mContext);
                        portraitArtMenu.setArtMenuBean((PGEditMenuBean.PGEditFacePortraitArtMenuBean) facePortraitBean);
                        // Only the art sub-menu receives the second and third horizontal layouts.
                        portraitArtMenu.setThirdHorizontalLayout(mThirdHorizontalLayout);
                        portraitArtMenu.setSecondHorizontalLayout(mSecondHorizontalLayout);
                        portraitArtMenu.setSDKManager(mSDKManager);
                        portraitArtMenu.setBitmapManager(mBitmapManager);
                        portraitArtMenu.setPGEditPhotoSizeManager(mPhotoSizeManager);
                        portraitArtMenu.setActivity(mActivity);
                        portraitArtMenu.setFaceMakePhotoBean(mFaceMakePhotoBean);
                        portraitArtMenu.setNameAutoHideTextView(mNameAutoHideTextView);
                        portraitArtMenu.setValueAutoHideTextView(mValueAutoHideTextView);
                        portraitArtMenu.setShowPointIV(mShowPointIV);
                        mCurrentFaceBaseMenu = portraitArtMenu;
                        mCurrentFaceBaseMenu.init();
                    }
                    // Point adjustment is not offered while a sub-menu is open.
                    mShowPointIV.setVisibility(View.GONE);
                }
            };
        }
        return mOnSecondClickListener;
    }

    @Override
    protected float getShowCount() {
        return 3;
    }

    @Override
    protected void hideBottomSecondMenuWithAnimationFinish() {
        super.hideBottomSecondMenuWithAnimationFinish();
        // Once the bottom menu is hidden, back navigation returns and the confirm and cancel
        // buttons are removed.
        mBackMainView.setVisibility(View.VISIBLE);
        mFaceConfirmTV.setVisibility(View.GONE);
        mFaceCancelTV.setVisibility(View.GONE);
    }

    /**
     * Fades out confirm and cancel, then fades in the save button once that fade ends, while the
     * back button fades back in at the same time.
     */
    protected void hideFaceCancelConfirm() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(ANIMATION_TIME);
        alphaAnimation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(ANIMATION_TIME);
                        mSaveEffectView.setVisibility(View.VISIBLE);
                        mSaveEffectView.startAnimation(alphaAnimation);
                    }
                });
            }
        });
        mFaceConfirmTV.startAnimation(alphaAnimation);
        mFaceConfirmTV.setVisibility(View.GONE);
        mFaceCancelTV.startAnimation(alphaAnimation);
        mFaceCancelTV.setVisibility(View.GONE);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
        alphaAnimation2.setDuration(ANIMATION_TIME);
        mBackMainView.setVisibility(View.VISIBLE);
        mBackMainView.startAnimation(alphaAnimation2);
    }

    @Override
    public void keyBack() {
        if (mCurrentFaceBaseMenu != null && !mCurrentFaceBaseMenu.isFinished()) {
            mCurrentFaceBaseMenu.keyBack();
        } else if (mProgressDialogView.getVisibility() != View.VISIBLE) {
            quitMenu();
        }
    }

    @Override
    public void quitMenu() {
        super.quitMenu();
        backTopAndCenterWithAnimation();
        hideBottomSecondMenuWithAnimation();
        mCompareGLSurfaceView.removeView(mBackgroundView);
        mBackgroundView.setImageBitmap(null);
        mCompareGLSurfaceView.showCompareView();
        mCompareGLSurfaceView.setGlSurfaceViewDownShowTouchListener();
        mCompareGLSurfaceView.hidePGGLSurfaceView();
        // The result is read as {width, height} for the original bitmap's display size. The GL
        // view is resized to it and re-rendered with no listener.
        int[] temp = mPhotoSizeManager.getShowPhotoSize(mBitmapManager.orgBitmap.getWidth(), mBitmapManager.orgBitmap.getHeight());
        mCompareGLSurfaceView.setGLSurfaceViewLayoutParam(temp[0], temp[1]);
        showGLSurfaceView(mBitmapManager.orgBitmap, null, temp[0], temp[1]);
        mShowPointIV.setVisibility(View.GONE);
        // The scanning line is still attached only when detection never finished, because both
        // result paths remove it.
        if (mCompareGLSurfaceView.indexOfChild(mFaceSearchLine) >= 0) {
            mFaceSearchLine.recycle();
            mCompareGLSurfaceView.removeView(mFaceSearchLine);
        }
        mMoveTipsTV.setVisibility(View.GONE);
        mFaceCheckView.setVisibility(View.GONE);
        if (mPositionView != null && mCenterLayout.indexOfChild(mPositionView) >= 0) {
            mCenterLayout.removeView(mPositionView);
        }
        mSaveEffectView.setVisibility(View.VISIBLE);
    }

    @Override
    public void reloadPhoto() {
        if (mCurrentFaceBaseMenu != null && !mCurrentFaceBaseMenu.isFinished()) {
            mCurrentFaceBaseMenu.reloadPhoto();
        } else if (mFaceMakePhotoBean != null) {
            BaseRendererMethod rendererMethod = new BaseRendererMethod();
            FaceGLSurfaceViewInputBitmapRendererMethodProxy proxy = new FaceGLSurfaceViewInputBitmapRendererMethodProxy();
            rendererMethod.setRendererMethodProxy(proxy);
            proxy.setBitmap(mBitmapManager.showBitmap);
            proxy.setShowWidthHeight(mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
            proxy.setFaceMakePhotoBean(mFaceMakePhotoBean);
            mSDKManager.showPhoto(rendererMethod);
        }
    }

    @Override
    protected MakePhotoBean getMakePhotoBean() {
        return null;
    }

    @Override
    public void saveEffectPhoto(final PGEditStepManager stepManager, final PGEditMenuActionListener menuActionListener) {
        if (needMakePhoto()) {
            mProgressDialogView.setVisibility(View.VISIBLE);
            mSDKManager.makePhoto(new PGRendererMethod() {
                @Override
                public void rendererAction() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            makeBigPhoto(stepManager, menuActionListener);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void saveEffectPhotoSuccess(final Bitmap showBitmap, final PGEditMenuActionListener menuActionListener) {
        //回收缩略图的内存，使用新的缩略图显示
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
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        mFaceCheckView = mActivity.findViewById(PGEditTools.getId(mContext, "face_check"));
        mMoveTipsTV = (TextView) mActivity.findViewById(PGEditTools.getId(mContext, "move_tips_tv"));
        mFaceConfirmTV = mActivity.findViewById(PGEditTools.getId(mContext, "face_confirm"));
        mFaceCancelTV = mActivity.findViewById(PGEditTools.getId(mContext, "face_cancel"));
        mShowPointIV = (ImageView) mActivity.findViewById(PGEditTools.getId(mContext, "show_point_iv"));
        mShowPointIV.setOnClickListener(mOnClickListener);
        mFaceConfirmTV.setOnClickListener(mOnClickListener);
        mFaceCancelTV.setOnClickListener(mOnClickListener);
    }

    /**
     * 显示五官参数，让用户调整的状态View
     */
    protected void showPoint() {
        mSaveEffectView.setVisibility(View.GONE);
        mShowPointIV.setVisibility(View.GONE);
        mSecondHorizontalLayout.setVisibility(View.GONE);
        checkFailShowView();
    }

    /**
     * 渐显保存效果的View
     */
    protected void showSaveEffectView() {
        mSaveEffectView.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(ANIMATION_TIME);
        mSaveEffectView.startAnimation(alphaAnimation);
    }
}

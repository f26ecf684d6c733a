package us.renbenix.androidsdk.pgedit.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.androidsdk.pgedit.PGEditConstants;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.adapter.PGEditBaseHoriScrollItemAdapter;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;
import us.renbenix.androidsdk.pgedit.manager.PGEditBitmapManager;
import us.renbenix.androidsdk.pgedit.manager.PGEditPhotoSizeManager;
import us.renbenix.androidsdk.pgedit.manager.PGEditSDKManager;
import us.renbenix.androidsdk.pgedit.manager.PGEditStepManager;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod;
import us.renbenix.androidsdk.pgedit.rendererMethod.GLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.rendererMethod.MakePhotoProcess;
import us.renbenix.androidsdk.pgedit.view.PGEditAutoHideTextView;
import us.renbenix.androidsdk.pgedit.view.PGEditCompareGLSurfaceView;
import us.renbenix.androidsdk.pgedit.view.PGEditHorizontalLayout;

/**
 * One first-level menu of the editor. PGEditController hands it the shared views and managers
 * through the setters, then calls entrySecondMenu: the top bar goes, the photo moves up and the
 * second-level menu (the children of the menu bean) slides in over the first one. A subclass
 * previews its effect (showEffectPhoto, on the GL view), and saveEffectPhoto renders the step's
 * big photo with getMakePhotoBean into a new step; quitMenu (and keyBack) leave the menu.
 */
public abstract class PGEditBaseMenuController {

    /**
     * Told when a saved effect has become the current step.
     */
    public interface PGEditMenuActionListener {
        void saveEffectEnd();
    }

    protected Activity mActivity;
    protected Context mContext;
    protected PGEditMenuBean mMenusBean;
    protected DisplayMetrics mDisplayMetrics;
    protected PGEditHorizontalLayout mFirstHorizontalLayout;
    protected LinearHoriScrollView mSecondHorizontalLayout;
    protected LinearHoriScrollView mThirdHorizontalLayout;
    protected View mTopFirstView;
    protected ViewGroup mCenterLayout;
    protected View mCenterLayoutParent;
    protected PGEditCompareGLSurfaceView mCompareGLSurfaceView;
    protected PGEditSDKManager mSDKManager;
    protected PGEditBitmapManager mBitmapManager;
    protected PGEditPhotoSizeManager mPhotoSizeManager;
    protected View mProgressDialogView;
    protected PGEditAutoHideTextView mNameAutoHideTextView;
    protected PGEditAutoHideTextView mValueAutoHideTextView;
    protected View mSecondMenusLayout;
    protected TextView mSecondBottomName;
    protected View mStepLayout;
    protected View mEffectBackView;
    protected View mBackMainView;
    protected View mSaveEffectView;
    /**
     * The chosen item of the third-level strip, kept across rebuilds of that strip.
     */
    protected View mLastSelectedThirdView;

    private boolean isFinished;
    private boolean isMovedUp;

    /**
     * How the chosen menu previews and renders; null when the menu renders otherwise.
     */
    protected abstract PGRendererMethod getPGRendererMethod();

    /**
     * What saveEffectPhoto renders onto the big photo.
     */
    protected abstract MakePhotoBean getMakePhotoBean();

    /**
     * Handles taps on the second-level items.
     */
    protected abstract View.OnClickListener getSecondClickListener();

    /**
     * The new step's shown bitmap after a save; the menu puts it on screen and tells the listener.
     */
    protected abstract void saveEffectPhotoSuccess(Bitmap showBitmap, PGEditMenuActionListener menuActionListener);

    /**
     * Draws the menu's preview again (the GL view was made anew).
     */
    public abstract void reloadPhoto();

    /**
     * Called when the second-level menu has slid in.
     */
    protected void showSecondAnimationEnd() {
    }

    /**
     * False when there is nothing to save; the menu then leaves by itself.
     */
    protected boolean needMakePhoto() {
        return true;
    }

    /**
     * How many second-level items fill the screen's width.
     */
    protected float getShowCount() {
        return 4.5f;
    }

    protected PGEditBaseHoriScrollItemAdapter getHoriScrollItemAdapter() {
        return new PGEditBaseHoriScrollItemAdapter();
    }

    /**
     * Fills the second-level strip with the menu bean's children.
     */
    protected void addSecondChildViews() {
        PGEditBaseHoriScrollItemAdapter adapter = getHoriScrollItemAdapter();
        adapter.setItemWidth(Math.round(mDisplayMetrics.widthPixels / getShowCount()));
        adapter.setOnItemViewClickListener(getSecondClickListener());
        adapter.setData(mMenusBean.getChildList());
        mSecondHorizontalLayout.setItemCountOnScreen(0);
        mSecondHorizontalLayout.setAdapter(adapter);
        mSecondHorizontalLayout.setVisibility(View.VISIBLE);
    }

    public void entrySecondMenu() {
        isFinished = false;
        moveTopAndCenterToUpWithAnimation();
        showBottomSecondMenuWithAnimation();
    }

    public void quitMenu() {
        isFinished = true;
    }

    public void keyBack() {
        quitMenu();
    }

    public boolean isFinished() {
        return isFinished;
    }

    /**
     * Previews the menu's effect on the GL view.
     */
    protected void showEffectPhoto() {
        mSDKManager.showPhoto(getPGRendererMethod());
    }

    /**
     * Draws the bitmap as it is on the GL view at the given size.
     */
    protected void showGLSurfaceView(Bitmap bitmap, BaseRendererMethod.OutputRendererMethodActionListener listener,
                                     int width, int height) {
        MakePhotoBean makePhotoBean = new MakePhotoBean();
        makePhotoBean.setGpuCmd("Effect=Normal");
        BaseRendererMethod rendererMethod = new BaseRendererMethod();
        GLSurfaceViewInputBitmapRendererMethodProxy proxy = new GLSurfaceViewInputBitmapRendererMethodProxy();
        rendererMethod.setRendererMethodProxy(proxy);
        proxy.setBitmap(bitmap);
        proxy.setMakePhotoBean(makePhotoBean);
        proxy.setShowWidthHeight(width, height);
        proxy.setActionListener(listener);
        mSDKManager.showPhoto(rendererMethod);
    }

    /**
     * The turn of the big photo (its EXIF orientation) goes into the bean.
     */
    protected void setMakePhotoBeanRotate(String rotateValue, MakePhotoBean makePhotoBean) {
        makePhotoBean.setRotate(PGEditTools.getRotatedDegree(rotateValue));
    }

    /**
     * Renders the current step's big photo with getMakePhotoBean into a new step file, reloads it
     * at show size and keeps it as the new step.
     */
    public void saveEffectPhoto(final PGEditStepManager stepManager, final PGEditMenuActionListener menuActionListener) {
        if (!needMakePhoto()) {
            return;
        }
        mProgressDialogView.setVisibility(View.VISIBLE);
        final String bigPhoto = stepManager.getNowStep().getBigPhoto();
        final String dstPath = stepManager.getStepJPGPhotoName();
        MakePhotoBean makePhotoBean = getMakePhotoBean();
        setMakePhotoBeanRotate(bigPhoto, makePhotoBean);
        BaseRendererMethod rendererMethod = MakePhotoProcess.getMakeBigPhotoRendererMethodWithNormal(bigPhoto, dstPath,
                makePhotoBean, PGEditConstants.TEMP_PHOTO_QUALITY, new BaseRendererMethod.OutputRendererMethodActionListener() {
                    @Override
                    public void success() {
                        Bitmap bitmap = PGEditTools.getBitmap(dstPath, mPhotoSizeManager.getMaxSize());
                        PGEditManifestEnum.firstMenu firstMenu = null;
                        if (mMenusBean.getEffect() instanceof PGEditManifestEnum.firstMenu) {
                            firstMenu = (PGEditManifestEnum.firstMenu) mMenusBean.getEffect();
                        }
                        if (stepManager.saveStep(bitmap, dstPath, firstMenu, null)) {
                            saveEffectPhotoSuccess(bitmap, menuActionListener);
                        } else {
                            showFail(PGEditTools.hasSD() ? "pg_sdk_edit_no_free_space" : "pg_sdk_edit_no_storage");
                        }
                    }

                    @Override
                    public void fail() {
                        showFail("pg_sdk_edit_make_photo_fail");
                    }
                }, null, null);
        mSDKManager.makePhoto(rendererMethod);
    }

    private void showFail(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialogView.setVisibility(View.GONE);
                Toast.makeText(mContext, PGEditTools.getString(mContext, message), Toast.LENGTH_LONG).show();
            }
        });
    }

    private int getMoveTopHeight() {
        return Math.round(mContext.getResources().getDimension(
                PGEditTools.getDimen(mContext, "pg_sdk_edit_center_move_top_height")));
    }

    /**
     * The top bar and the undo/redo buttons go, and the photo moves up into their place.
     */
    protected void moveTopAndCenterToUpWithAnimation() {
        if (isMovedUp) {
            return;
        }
        isMovedUp = true;
        int moveTop = getMoveTopHeight();
        AlphaAnimation hide = new AlphaAnimation(1, 0);
        hide.setDuration(PGEditConstants.EFFECT_ANIMATION_TIME);
        mTopFirstView.startAnimation(hide);
        mTopFirstView.setVisibility(View.INVISIBLE);
        mStepLayout.setVisibility(View.INVISIBLE);
        mCenterLayoutParent.setTranslationY(-moveTop);
        TranslateAnimation up = new TranslateAnimation(0, 0, moveTop, 0);
        up.setDuration(PGEditConstants.EFFECT_ANIMATION_TIME);
        mCenterLayoutParent.startAnimation(up);
    }

    /**
     * Undoes moveTopAndCenterToUpWithAnimation.
     */
    protected void backTopAndCenterWithAnimation() {
        if (!isMovedUp) {
            return;
        }
        isMovedUp = false;
        int moveTop = getMoveTopHeight();
        mTopFirstView.setVisibility(View.VISIBLE);
        AlphaAnimation show = new AlphaAnimation(0, 1);
        show.setDuration(PGEditConstants.EFFECT_ANIMATION_TIME);
        mTopFirstView.startAnimation(show);
        mStepLayout.setVisibility(View.VISIBLE);
        mCenterLayoutParent.setTranslationY(0);
        TranslateAnimation down = new TranslateAnimation(0, 0, -moveTop, 0);
        down.setDuration(PGEditConstants.EFFECT_ANIMATION_TIME);
        mCenterLayoutParent.startAnimation(down);
    }

    /**
     * Fills the second-level menu and slides it up over the first-level one; showSecondAnimationEnd
     * follows when it is in place.
     */
    protected void showBottomSecondMenuWithAnimation() {
        addSecondChildViews();
        mSecondBottomName.setText(mMenusBean.getName());
        mSecondMenusLayout.setVisibility(View.VISIBLE);
        mFirstHorizontalLayout.setVisibility(View.INVISIBLE);
        TranslateAnimation up = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        up.setDuration(PGEditConstants.EFFECT_ANIMATION_TIME);
        up.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isFinished) {
                    showSecondAnimationEnd();
                }
            }
        });
        mSecondMenusLayout.startAnimation(up);
    }

    /**
     * Slides the second-level menu down and brings the first-level one back;
     * hideBottomSecondMenuWithAnimationFinish follows.
     */
    protected void hideBottomSecondMenuWithAnimation() {
        TranslateAnimation down = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        down.setDuration(PGEditConstants.EFFECT_ANIMATION_TIME);
        down.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideBottomSecondMenuWithAnimationFinish();
                    }
                });
            }
        });
        mSecondMenusLayout.startAnimation(down);
        mFirstHorizontalLayout.setVisibility(View.VISIBLE);
        AlphaAnimation show = new AlphaAnimation(0, 1);
        show.setDuration(PGEditConstants.EFFECT_ANIMATION_TIME);
        mFirstHorizontalLayout.startAnimation(show);
    }

    /**
     * The second-level menu is down: it is hidden and emptied, unless another menu has been opened
     * in the meantime (the first-level strip is hidden again then).
     */
    protected void hideBottomSecondMenuWithAnimationFinish() {
        if (mFirstHorizontalLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        mSecondMenusLayout.setVisibility(View.GONE);
        mSecondHorizontalLayout.setAdapter(null);
        mThirdHorizontalLayout.setVisibility(View.GONE);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
    }

    public void setMenuBean(PGEditMenuBean menuBean) {
        mMenusBean = menuBean;
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        mDisplayMetrics = displayMetrics;
    }

    public void setFirstHorizontalLayout(PGEditHorizontalLayout firstHorizontalLayout) {
        mFirstHorizontalLayout = firstHorizontalLayout;
    }

    public void setSecondHorizontalLayout(LinearHoriScrollView secondHorizontalLayout) {
        mSecondHorizontalLayout = secondHorizontalLayout;
    }

    public void setThirdHorizontalLayout(LinearHoriScrollView thirdHorizontalLayout) {
        mThirdHorizontalLayout = thirdHorizontalLayout;
    }

    public void setTopFirstView(View topFirstView) {
        mTopFirstView = topFirstView;
    }

    public void setCenterLayout(ViewGroup centerLayout) {
        mCenterLayout = centerLayout;
    }

    public void setCenterLayoutParent(View centerLayoutParent) {
        mCenterLayoutParent = centerLayoutParent;
    }

    public void setCompareGLSurfaceView(PGEditCompareGLSurfaceView compareGLSurfaceView) {
        mCompareGLSurfaceView = compareGLSurfaceView;
    }

    public void setSDKManager(PGEditSDKManager sdkManager) {
        mSDKManager = sdkManager;
    }

    public void setPGEditBitmapManager(PGEditBitmapManager bitmapManager) {
        mBitmapManager = bitmapManager;
    }

    public void setPhotoSizeManager(PGEditPhotoSizeManager photoSizeManager) {
        mPhotoSizeManager = photoSizeManager;
    }

    public void setProgressDialogView(View progressDialogView) {
        mProgressDialogView = progressDialogView;
    }

    public void setNameAutoHideTextView(PGEditAutoHideTextView nameAutoHideTextView) {
        mNameAutoHideTextView = nameAutoHideTextView;
    }

    public void setValueAutoHideTextView(PGEditAutoHideTextView valueAutoHideTextView) {
        mValueAutoHideTextView = valueAutoHideTextView;
    }

    public void setSecondMenusLayout(View secondMenusLayout) {
        mSecondMenusLayout = secondMenusLayout;
    }

    public void setSecondBottomName(TextView secondBottomName) {
        mSecondBottomName = secondBottomName;
    }

    public void setStepLayout(View stepLayout) {
        mStepLayout = stepLayout;
    }

    public void setEffectBackView(View effectBackView) {
        mEffectBackView = effectBackView;
    }

    public void setBackMainView(View backMainView) {
        mBackMainView = backMainView;
    }

    public void setSaveEffectView(View saveEffectView) {
        mSaveEffectView = saveEffectView;
    }
}

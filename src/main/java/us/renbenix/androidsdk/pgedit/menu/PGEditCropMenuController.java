/*
 * Runs the crop step of the photo editor. Entering the menu adds a crop overlay, sized from the
 * centre area and the shown photo, to the centre layout. Taps on the ratio items change the
 * overlay's aspect ratio. Saving sends the overlay's rectangle with a normal effect command as the
 * photo request. On success the cropped bitmap replaces the shown one, the display is resized to
 * it, the old bitmap is recycled and the menu is left.
 */
package us.renbenix.androidsdk.pgedit.menu;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import com.renbenix.ui.widget.MenuItemWithValueView;

import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;
import us.renbenix.androidsdk.pgedit.view.PGEditCropView;

public class PGEditCropMenuController extends PGEditBaseMenuController {

    // 二级菜单剪切按钮控件
    private PGEditCropView mCropView;

    // 保存上一次的剪切菜单ItemView
    private View mLastSelectedView;

    /**
     * Created on first use and then reused, so every ratio item shares one listener and the
     * mLastSelectedView state it updates.
     */
    private View.OnClickListener mSecondClickListener;

    // 保存上次大小的Bitmap
    private Bitmap mTempBitmap;

    /**
     * After the base class adds the item views, a click on item 0 is simulated so a ratio is
     * active and marked selected from the start. mCropView must already exist here, because the
     * listener calls into it.
     */
    @Override
    protected void addSecondChildViews() {
        super.addSecondChildViews();
        // 默认选中第一个剪切项
        getSecondClickListener().onClick(mSecondHorizontalLayout.getItemView(0));
    }

    @Override
    public void entrySecondMenu() {
        // The overlay is built before super.entrySecondMenu() so it exists when the item views and
        // their default click need it.
        mCropView = new PGEditCropView(mContext);
        mCropView.setWidthHeight(mPhotoSizeManager.getCenterWidth(), mPhotoSizeManager.getCenterHeight(), mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight(), mPhotoSizeManager.getDisplayMetrics());
        mCenterLayout.addView(mCropView);
        super.entrySecondMenu();
    }

    /**
     * A null crop rectangle means there is nothing to cut, so the menu is closed and no photo is
     * made.
     */
    @Override
    protected boolean needMakePhoto() {
        if (mCropView.getCropRectF() == null) {
            quitMenu();
            return false;
        }
        return true;
    }

    @Override
    protected void showSecondAnimationEnd() {
    }

    /**
     * Supplies no renderer method; the crop request carries only the normal effect command and the
     * rectangle.
     */
    @Override
    protected PGRendererMethod getPGRendererMethod() {
        return null;
    }

    /**
     * The crop rectangle's edges are copied in left, top, right, bottom order. For example, a
     * RectF of (10, 20, 110, 220) becomes PGRect(10, 20, 110, 220). A null rectangle gives a null
     * bean.
     */
    @Override
    protected MakePhotoBean getMakePhotoBean() {
        MakePhotoBean makePhotoBean = new MakePhotoBean();
        makePhotoBean.setGpuCmd("Effect=Normal");
        RectF cropRectF = mCropView.getCropRectF();
        if (cropRectF == null) {
            return null;
        }
        makePhotoBean.setPGRect(new PGRect(cropRectF.left, cropRectF.top, cropRectF.right, cropRectF.bottom));
        return makePhotoBean;
    }

    @Override
    public void reloadPhoto() {
    }

    @Override
    public void quitMenu() {
        // After the base quit, the overlay is taken out of the centre layout and the top, centre
        // and second menu are animated back.
        super.quitMenu();
        mCenterLayout.removeView(mCropView);
        backTopAndCenterWithAnimation();
        hideBottomSecondMenuWithAnimation();
    }

    @Override
    public void keyBack() {
        // Back is ignored while the progress view is showing, so the menu cannot be left in the
        // middle of a save.
        if (mProgressDialogView.getVisibility() != View.VISIBLE) {
            quitMenu();
        }
    }

    @Override
    protected void saveEffectPhotoSuccess(Bitmap showBitmap, final PGEditBaseMenuController.PGEditMenuActionListener menuActionListener) {
        // 初始化剪切后的图

        mTempBitmap = mBitmapManager.showBitmap;
        // The new bitmap becomes the shown one at once on the calling thread, and the old one is
        // held in mTempBitmap until the view has switched away from it.
        mBitmapManager.showBitmap = showBitmap;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The display size is recomputed from the new bitmap. A 600x800 crop, for example,
                // is laid out at its own ratio rather than the old photo's.
                mPhotoSizeManager.countPhotoSize(mBitmapManager.showBitmap.getWidth(), mBitmapManager.showBitmap.getHeight());
                mCompareGLSurfaceView.setImageViewLayoutParam(mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
                mCompareGLSurfaceView.setImageViewPhoto(mBitmapManager.showBitmap);
                // The old bitmap is recycled only after the image view has been given the new one.
                mTempBitmap.recycle();
                mTempBitmap = null;

                // 跳出该菜单
                quitMenu();
                mProgressDialogView.setVisibility(View.GONE);
                // The listener hears of the end only after the menu is closed and the progress
                // view is hidden.
                menuActionListener.saveEffectEnd();
            }
        });

    }

    @Override
    protected View.OnClickListener getSecondClickListener() {
        if (mSecondClickListener == null) {
            mSecondClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuItemWithValueView itemView = ((MenuItemWithValueView) v);
                    final PGEditMenuBean.PGEditCropMenuBean cropMenuBean = (PGEditMenuBean.PGEditCropMenuBean) v.getTag();
                    Enum effect = cropMenuBean.getEffect();
                    if (effect == PGEditManifestEnum.secondMenu.cropFree) {
                        mCropView.showCropFree();
                    } else if (effect == PGEditManifestEnum.secondMenu.crop11) {
                        mCropView.showCrop11();
                    } else if (effect == PGEditManifestEnum.secondMenu.crop23) {
                        // A tap on an item that is already selected and not flipped shows the
                        // swapped ratio with the flip icon and name. Any other tap shows the base
                        // ratio and clears the flip. Tapping the 2:3 item three times, for
                        // example, gives 2:3, then 3:2, then 2:3.
                        if (!cropMenuBean.isFlip() && v.isSelected()) {
                            cropMenuBean.setFlip(true);
                            mCropView.showCrop32();
                            itemView.setIcon(cropMenuBean.getFlipIcon());
                            itemView.setNameText(cropMenuBean.getFlipName());
                        } else {
                            mCropView.showCrop23();
                            cropMenuBean.setFlip(false);
                            itemView.setIcon(cropMenuBean.getIcon());
                            itemView.setNameText(cropMenuBean.getName());
                        }
                    } else if (effect == PGEditManifestEnum.secondMenu.crop34) {
                        if (!cropMenuBean.isFlip() && v.isSelected()) {
                            cropMenuBean.setFlip(true);
                            mCropView.showCrop43();
                            itemView.setIcon(cropMenuBean.getFlipIcon());
                            itemView.setNameText(cropMenuBean.getFlipName());
                        } else {
                            mCropView.showCrop34();
                            cropMenuBean.setFlip(false);
                            itemView.setIcon(cropMenuBean.getIcon());
                            itemView.setNameText(cropMenuBean.getName());
                        }
                    } else if (effect == PGEditManifestEnum.secondMenu.crop916) {
                        if (!cropMenuBean.isFlip() && v.isSelected()) {
                            cropMenuBean.setFlip(true);
                            mCropView.showCrop169();
                            itemView.setIcon(cropMenuBean.getFlipIcon());
                            itemView.setNameText(cropMenuBean.getFlipName());
                        } else {
                            mCropView.showCrop916();
                            cropMenuBean.setFlip(false);
                            itemView.setIcon(cropMenuBean.getIcon());
                            itemView.setNameText(cropMenuBean.getName());
                        }
                    }
                    // A repeat tap on the current item stops here. Its ratio change above has
                    // already been applied, and the selection state stays as it is.
                    if (v == mLastSelectedView) {
                        return;
                    }
                    v.setSelected(true);
                    // The previous item gets back its base icon and name. Its flip flag is cleared
                    // on its next tap, since by then it is no longer selected.
                    if (mLastSelectedView != null) {
                        mLastSelectedView.setSelected(false);
                        MenuItemWithValueView tempitemView = (MenuItemWithValueView) mLastSelectedView;
                        PGEditMenuBean.PGEditCropMenuBean tempcropMenuBean = (PGEditMenuBean.PGEditCropMenuBean) mLastSelectedView.getTag();
                        tempitemView.setIcon(tempcropMenuBean.getIcon());
                        tempitemView.setNameText(tempcropMenuBean.getName());
                    }
                    mLastSelectedView = v;
                }
            };
        }
        return mSecondClickListener;
    }
}

/*
 * Runs the frame (border) editing menu: entering the second menu puts a background image under the
 * compare view and renders the current photo into the GL surface. Clicking a frame item turns its
 * Effect into a new MakePhotoBean (GPU command plus the first texture item) and hands it to the
 * renderer proxy, which the base renderer method wraps, then previews it through showEffectPhoto.
 * mCurrentMakePhotoBean is the shared state: null means no frame is chosen, so saving just closes
 * the menu. A successful save swaps in the new showBitmap and recycles the old one, and quitMenu
 * re-renders orgBitmap and restores the compare view.
 */
package us.renbenix.androidsdk.pgedit.menu;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.effect.model.entity.texture.Texture;
import com.renbenix.camera360.photoedit.TextureManager;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.ui.widget.MenuItemView;

import java.util.List;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.androidsdk.pgedit.adapter.PGEditEffectHoriScrollItemAdapter;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod;
import us.renbenix.androidsdk.pgedit.rendererMethod.GLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.view.PGEditEffectMenuItemView;

/**
 * 边框菜单逻辑
 * <p/>
 */
public class PGEditFrameMenuController extends PGEditBaseMenuController {
    /**
     * Item last clicked through the second-level listener; its scroll view is hidden when a
     * different item is clicked.
     */
    private MenuItemView mLastSelectedView;
    /**
     * Created lazily on the first getSecondClickListener call, so each later call returns this
     * same instance.
     */
    private View.OnClickListener mSecondClickListener;

    /**
     * getPGRendererMethod 接口方法的实现
     */
    private BaseRendererMethod mBaseRendererMethod;
    /**
     * 渲染代理
     */
    private GLSurfaceViewInputBitmapRendererMethodProxy mRendererMethodProxy;


    /**
     * Null until an item is clicked, and each click replaces it with a new bean; needMakePhoto and
     * reloadPhoto treat null as "no frame selected".
     */
    private MakePhotoBean mCurrentMakePhotoBean;

    private Effect mCurrentEffect;


    /**
     * A new view is built on each entrySecondMenu and removed in quitMenu.
     */
    private ImageView mBackgroundView;

    /**
     * Holds the previous showBitmap only between saveEffectPhotoSuccess and the UI runnable that
     * recycles it.
     */
    private Bitmap mTempBitmap;

    // 单一边框分类时列表项的点击处理
    private View.OnClickListener mThirdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the static compare image so the GL preview of the chosen frame is what shows.
            if (mCompareGLSurfaceView.getImageView().getVisibility() == View.VISIBLE) {
                mCompareGLSurfaceView.hideCompareView();
            }

            // The item's tag must be an Effect, or this cast throws ClassCastException.
            mCurrentEffect = (Effect) view.getTag();

            mCurrentMakePhotoBean = new MakePhotoBean();
            mCurrentMakePhotoBean.setGpuCmd(EffectFactory.getGpuCmdForEdit(mCurrentEffect));
            Texture texture = mCurrentEffect.getTexture();
            // Only the first texture item is used; an effect without a texture gets a bean
            // carrying just the GPU command.
            if (texture != null && texture.items.get(0) != null) {
                mCurrentMakePhotoBean.setTextureIndex(texture.items.get(0).index);
                mCurrentMakePhotoBean.setTexturePath(TextureManager.getTexturePath(texture));
            }
            // The proxy must hold the new bean before showEffectPhoto, or the preview would render
            // the previous frame.
            mRendererMethodProxy.setMakePhotoBean(mCurrentMakePhotoBean);

            showEffectPhoto();

            // Centres the clicked item by its child index in the scroll container.
            mSecondHorizontalLayout.smoothScrollItemToCenter(mSecondHorizontalLayout.getLinearContainer()
                    .indexOfChild(view));
        }
    };

    public PGEditFrameMenuController() {
        super();


        mBaseRendererMethod = new BaseRendererMethod();
        mRendererMethodProxy = new GLSurfaceViewInputBitmapRendererMethodProxy();
        // getPGRendererMethod returns the base method, and rendering reaches the frame data
        // through this proxy.
        mBaseRendererMethod.setRendererMethodProxy(mRendererMethodProxy);
    }

    @Override
    protected void addSecondChildViews() {
        mSecondHorizontalLayout.setVisibility(View.VISIBLE);

        // 获取边框FrameModel
        List<EffectType> effectTypes = EffectModel.getInstance().getEffectTypes(Effect.Type.Frame,
                EffectModel.Filter.EFFECT_NONE);

        // With exactly one category its effects are listed directly through the adapter; with zero
        // or several, the else branch walks the categories.
        if (effectTypes.size() == 1) {
            // 只有一个分类时直接列出其中的边框
            EffectType effectType = effectTypes.get(0);
            List<Effect> data = effectType.getEffects();
            PGEditEffectHoriScrollItemAdapter adapter = new PGEditEffectHoriScrollItemAdapter(mSecondHorizontalLayout, effectType.getColor(),
                    -1);
            adapter.setColorInt(effectTypes.get(0).getColor());
            adapter.setContext(mContext);
            adapter.setMaskResource("pg_sdk_edit_effect_check");
            adapter.hideFirstPosition();
            mSecondHorizontalLayout.setItemCountOnScreen(0);
            adapter.setData(data);
            // Clicks in the flat list go to mThirdClickListener, which also centres the item but
            // does not track mLastSelectedView.
            adapter.setOnItemViewClickListener(mThirdClickListener);
            mSecondHorizontalLayout.setAdapter(adapter);
        } else {
            // 初始化边框
            for (EffectType effectType : effectTypes) {
                // Builds one item view per category with its icon, name and divider, tagged with
                // the EffectType.
                PGEditEffectMenuItemView editEffectMenuItemView = new PGEditEffectMenuItemView(mContext);
                editEffectMenuItemView.setIconForImageUrl(effectType.getIcon());
                editEffectMenuItemView.setNameText(effectType.getName());
                editEffectMenuItemView.enableDivider(true);
                editEffectMenuItemView.setTag(effectType);
            }
        }
    }


    @Override
    public void entrySecondMenu() {
        super.entrySecondMenu();

        // Set now and again in the render success callback after the GL surface is shown.
        mCompareGLSurfaceView.setGlSurfaceViewDownHideTouchListener();

        mBackgroundView = new ImageView(mContext);
        // Copies the compare image's layout params so the background matches the photo's area.
        mBackgroundView.setLayoutParams(mCompareGLSurfaceView.getImageView().getLayoutParams());
        mBackgroundView.setImageBitmap(mBitmapManager.showBitmap);
        // Index 0 puts the background behind the compare view's other children.
        mCompareGLSurfaceView.addView(mBackgroundView, 0);

        // Renders showBitmap at the photo's show size; fail is empty, so on failure this code
        // never shows the GL surface.
        showGLSurfaceView(mBitmapManager.showBitmap, new BaseRendererMethod.OutputRendererMethodActionListener() {
            @Override
            public void fail() {

            }

            @Override
            public void success() {
                // The view changes are posted to the UI thread with runOnUiThread rather than run
                // inside the callback.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCompareGLSurfaceView.setGLSurfaceViewLayoutParam(mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
                        mCompareGLSurfaceView.showPGGLSurfaceView();
                        mCompareGLSurfaceView.setGlSurfaceViewDownHideTouchListener();
                    }
                });
            }
        }, mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());

    }


    @Override
    protected MakePhotoBean getMakePhotoBean() {
        // Null when no frame has been chosen.
        return mCurrentMakePhotoBean;
    }

    @Override
    protected PGRendererMethod getPGRendererMethod() {
        return mBaseRendererMethod;
    }

    @Override
    protected View.OnClickListener getSecondClickListener() {
        if(mSecondClickListener == null){
            mSecondClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCompareGLSurfaceView.getImageView().getVisibility() == View.VISIBLE) {
                        mCompareGLSurfaceView.hideCompareView();
                    }

                    mCurrentEffect = (Effect) view.getTag();

                    mCurrentMakePhotoBean = new MakePhotoBean();
                    mCurrentMakePhotoBean.setGpuCmd(EffectFactory.getGpuCmdForEdit(mCurrentEffect));
                    Texture texture = mCurrentEffect.getTexture();
                    if (texture != null && texture.items.get(0) != null) {
                        mCurrentMakePhotoBean.setTextureIndex(texture.items.get(0).index);
                        mCurrentMakePhotoBean.setTexturePath(TextureManager.getTexturePath(texture));
                    }
                    mRendererMethodProxy.setMakePhotoBean(mCurrentMakePhotoBean);

                    showEffectPhoto();

                    // 隐藏上一个选中项的虚线框
                    if (mLastSelectedView != null) {
                        mLastSelectedView.hideScrollView();
                    }
                    mLastSelectedView = (MenuItemView) view;
                }
            };
        }
        return mSecondClickListener;
    }

    @Override
    public void keyBack() {
        // Back is ignored while the progress dialog is visible, such as during a save.
        if (mProgressDialogView.getVisibility() == View.VISIBLE) {
            return;
        }
        quitMenu();
    }


    @Override
    protected boolean needMakePhoto() {
        // A chosen frame lets the save go on; otherwise the menu closes and false is returned.
        if(mCurrentMakePhotoBean != null){
            return true;
        }

       quitMenu();
        return false;
    }

    @Override
    public void quitMenu() {
        super.quitMenu();
        backTopAndCenterWithAnimation();
        hideBottomSecondMenuWithAnimation();

        mCompareGLSurfaceView.removeView(mBackgroundView);
        // Clears the background view's bitmap reference after detaching it.
        mBackgroundView.setImageBitmap(null);

        mCompareGLSurfaceView.showCompareView();
        // Posted to the image view's queue so it runs after the view changes above; it sizes and
        // re-renders the GL surface from orgBitmap, where getShowPhotoSize gives {width, height}.
        mCompareGLSurfaceView.getImageView().post(new Runnable() {
            @Override
            public void run() {
                mCompareGLSurfaceView.setGlSurfaceViewDownShowTouchListener();
                mCompareGLSurfaceView.hidePGGLSurfaceView();

                int[] showSize = mPhotoSizeManager.getShowPhotoSize(mBitmapManager.orgBitmap.getWidth(), mBitmapManager.orgBitmap.getHeight());
                mCompareGLSurfaceView.setGLSurfaceViewLayoutParam(showSize[0], showSize[1]);
                showGLSurfaceView(mBitmapManager.orgBitmap, null, showSize[0], showSize[1]);
            }
        });

        // Cleared here; showSecondAnimationEnd sets the bitmap again on the next entry.
        mRendererMethodProxy.setBitmap(null);


    }

    @Override
    public void reloadPhoto() {
        // Re-renders the chosen frame if there is one, otherwise the plain showBitmap at the show
        // size.
        if(mCurrentMakePhotoBean != null){
            showEffectPhoto();
        }else{
            showGLSurfaceView(mBitmapManager.showBitmap, null, mPhotoSizeManager.getPhotoShowWidth(),
                    mPhotoSizeManager.getPhotoShowHeight());
        }
    }


    @Override
    protected void saveEffectPhotoSuccess(Bitmap bitmap,final PGEditMenuActionListener menuActionListener) {
        // Keeps the old bitmap so it can be recycled only after the image view has switched to the
        // new one.
        mTempBitmap = mBitmapManager.showBitmap;
        mBitmapManager.showBitmap = bitmap;


        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCompareGLSurfaceView.setImageViewPhoto(mBitmapManager.showBitmap);
                // Recycling comes after setImageViewPhoto, so the view no longer displays the old
                // bitmap.
                mTempBitmap.recycle();
                mTempBitmap = null;

                // Closes the menu, then hides the progress dialog, then tells the listener the
                // save ended.
                quitMenu();
                mProgressDialogView.setVisibility(View.GONE);

                menuActionListener.saveEffectEnd();
            }
        });
    }

    @Override
    protected void showSecondAnimationEnd() {
        // The proxy gets the bitmap and show size only once the second menu's animation has
        // finished.
        mRendererMethodProxy.setBitmap(mBitmapManager.showBitmap);
        mRendererMethodProxy.setShowWidthHeight(mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());

    }
}

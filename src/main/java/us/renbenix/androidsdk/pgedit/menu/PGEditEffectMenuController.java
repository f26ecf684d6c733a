/*
 * Runs the filter step of the photo editor. A second row lists effect categories plus a trailing
 * store entry, and tapping a category expands a third row of its effects. Tapping an effect builds
 * a MakePhotoBean, hands it to the input-bitmap renderer proxy and asks the SDK manager to render.
 * The result comes back through mActionListener, is posted to mHandler and shown in an ImageView
 * laid over the comparison view, whose alpha follows the effect opacity set with the seek bar.
 * entrySecondMenu must run before any effect tap, since it gives the proxy its input bitmap and
 * creates the overlay; quitMenu and a successful save remove the overlay again.
 */
package us.renbenix.androidsdk.pgedit.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.camera360.camera.view.EffectTypeMaskView;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.effect.model.entity.EffectTypeBean;
import com.renbenix.camera360.effect.model.entity.texture.Texture;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.photoedit.TextureManager;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.camera360.shop.activity.StoreActivity;
import com.renbenix.ui.widget.SeekBar;

import java.util.List;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.androidsdk.pgedit.PGEditCountManager;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.adapter.PGEditEffectHoriScrollItemAdapter;
import us.renbenix.androidsdk.pgedit.adapter.PGEditEffectTypeHoriScrollItemAdapter;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.manager.PGEditEffectDataManager;
import us.renbenix.androidsdk.pgedit.manager.PGEditStepManager;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod;
import us.renbenix.androidsdk.pgedit.rendererMethod.InputBitmapRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.view.PGEditSeekbarLayout;

import mineRio.Android.Camera360.R;

public class PGEditEffectMenuController extends PGEditBaseMenuController{

    /**
     * Mask view of the category whose effect row is open; it becomes mLastSelectedSecondView only
     * once an effect inside it is tapped.
     */
    private EffectTypeMaskView     mCurrentSelectedSecondView;
    private EffectTypeMaskView     mLastSelectedSecondView;
    /**
     * Set on every category tap, while mSelectedEffectType follows it only when an effect is
     * applied, so browsing a category without choosing keeps the old selection mark.
     */
    private EffectType             mCurrentEffectType;
    private EffectType             mSelectedEffectType;
    private Effect                 mCurrentEffect;
    /**
     * Null until the first effect tap; needMakePhoto relies on that to tell whether anything was
     * chosen.
     */
    private MakePhotoBean          mCurrentMakePhotoBean;

    private static final int       CHANGE_PHOTO    = 1;
    /**
     * Key in the bean's GPU params map holding the opacity as a whole-number string from 0 to 100.
     */
    private static final String    OPACITY         = "EffectOpacity";
    private EffectMenuActionListener mEffectMenuActionListener;
    /**
     * Holds the previous show bitmap during a save until the UI thread has shown the new one and
     * recycled it.
     */
    private Bitmap                 mTempBitmap;
    private BaseRendererMethod     mBaseRendererMethod;
    private InputBitmapRendererMethodProxy mInputBitmapRendererMethodProxy;

    /**
     * preShowEffect fires on an effect tap before the render is requested; sufShowEffect fires in
     * mHandler when the rendered bitmap arrives.
     */
    public interface EffectMenuActionListener{
        public void preShowEffect();
        public void sufShowEffect();
    }

    /**
     * The renderer delegates to the proxy, so later calls that set the bitmap, listener and bean
     * on the proxy decide what getPGRendererMethod renders.
     */
    public PGEditEffectMenuController(){
        mBaseRendererMethod = new BaseRendererMethod();
        mInputBitmapRendererMethodProxy = new InputBitmapRendererMethodProxy();
        mBaseRendererMethod.setRendererMethodProxy(mInputBitmapRendererMethodProxy);
        PGEditEffectDataManager.getInstance().init();
    }

    @Override
    protected void addSecondChildViews(){
        // Builds the category row from filter types, excluding the none entry and types without
        // GPU support, then appends a synthetic "ITEM_STORE" type last, which the click listener
        // checks for by key.
        mSecondHorizontalLayout.setVisibility(View.VISIBLE);
        PGEditEffectTypeHoriScrollItemAdapter adapter = new PGEditEffectTypeHoriScrollItemAdapter();
        adapter.setContext(mContext);
        mSecondHorizontalLayout.setItemCountOnScreen(0);
        List<EffectType> effectList = EffectModel.getInstance().getEffectTypes(Effect.Type.Filter,
                EffectModel.Filter.EFFECT_NONE, EffectModel.Filter.NO_SUPPORT_FOR_GPU);
        EffectTypeBean bean = new EffectTypeBean();
        bean.key = "ITEM_STORE";
        effectList.add(new EffectType(bean));
        adapter.setData(effectList);
        adapter.setOnItemViewClickListener(getSecondClickListener());
        mSecondHorizontalLayout.setAdapter(adapter);
    }

    /**
     * Rebuilds the category row after the store contents change; the new views carry no selection
     * mark, so the loop marks the first one whose key matches mSelectedEffectType and stops. With
     * no selection yet, nothing is marked.
     */
    public void effectProductChangeEvent(){
        addSecondChildViews();
        int size = mSecondHorizontalLayout.getLinearContainer().getChildCount();
        for(int i=0;i<size;i++){
            View v = mSecondHorizontalLayout.getLinearContainer().getChildAt(i);
            EffectType effectType = ((EffectType)v.getTag());
            if(effectType != null && mSelectedEffectType != null && effectType.getKey().equals(mSelectedEffectType.getKey())){
                // The new view replaces the stale one so the next effect tap clears the mark on a
                // view that is still shown.
                mLastSelectedSecondView = (EffectTypeMaskView)v.findViewById(R.id.effect_type_mask);
                mLastSelectedSecondView.showEffectTypeMask(true);
                return;
            }
        }
    }

    @Override
    public void entrySecondMenu() {
        super.entrySecondMenu();
        // The proxy renders from the current show bitmap, and its results flow to mActionListener.
        mInputBitmapRendererMethodProxy.setBitmap(mBitmapManager.showBitmap);
        mInputBitmapRendererMethodProxy.setActionListener(mActionListener);
        mEffectImageView = new ImageView(mContext);
        // The overlay gets its own mutable copy, because swapping or removing the overlay recycles
        // the bitmap it holds, and that must never be showBitmap itself.
        mEffectImageView.setImageBitmap(mBitmapManager.showBitmap.copy(Bitmap.Config.ARGB_8888, true));
        // Same layout params as the comparison image, so the overlay covers exactly the same area.
        mEffectImageView.setLayoutParams(mCompareGLSurfaceView.getImageView().getLayoutParams());
        mCompareGLSurfaceView.addView(mEffectImageView);
        // Hide the effect overlay while pressed, restore its alpha on release
        mEffectImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case  MotionEvent.ACTION_DOWN:
                        // A zero-duration animation from 0 to 0 with fillAfter hides the overlay
                        // at once and keeps it hidden, exposing the unfiltered image below;
                        // returning true consumes the press so ACTION_UP is delivered.
                        AlphaAnimation downAnim = new AlphaAnimation(0, 0);
                        downAnim.setDuration(0);
                        downAnim.setFillAfter(true);
                        downAnim.setFillBefore(false);
                        mEffectImageView.startAnimation(downAnim);
                        return true;
                    case  MotionEvent.ACTION_UP:
                        // On release the overlay returns to the last applied opacity: on the two
                        // listed models it is this animation's alpha; elsewhere the drawable keeps
                        // it, so the view itself goes back to full alpha.
                        AlphaAnimation upAnim = new AlphaAnimation(0,
                                isAnimationAlphaModel() ? mLastAlphaRate : 1f);
                        upAnim.setDuration(0);
                        upAnim.setFillAfter(true);
                        upAnim.setFillBefore(false);
                        mEffectImageView.startAnimation(upAnim);
                        return true;
                    default:
                        return true;
                }
            }
        });
    }

    @Override
    protected View.OnClickListener getSecondClickListener() {
        // Created once and reused by each rebuilt category adapter, so every rebuild shares one
        // listener.
        if(mSecondClickListener == null){
            mSecondClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EffectType effectType = ((EffectType)v.getTag());
                    // The store entry only opens the store; no selection or menu state changes.
                    if(effectType.getKey().equals("ITEM_STORE")){
                        UmengStatistics.Effect.effectShowShowFrom(0);
                        StoreActivity.startEffectStroeActivity(mActivity, 2);
                        return;
                    }
                    mCurrentEffectType = ((EffectType)v.getTag());
                    // The back button and the bottom bar change before the effect row is shown, so
                    // both fade while the row expands.
                    showEffectBackWithAnimation();
                    changeSecondBottomLayoutWithAnimation();
                    List<Effect> effectList = EffectModel.getInstance().getEffects(mCurrentEffectType);
                    // A fresh effect adapter for each category tap, given the last applied effect
                    // view so that view can carry its mark.
                    PGEditEffectHoriScrollItemAdapter adapter = new PGEditEffectHoriScrollItemAdapter(mThirdHorizontalLayout, mCurrentEffectType.getColor(), -1);
                    adapter.setOnItemViewClickListener(mOnThirdClickListener);
                    adapter.setOnScrollClickListener(mOnScrollClickListener);
                    adapter.setColorInt(mCurrentEffectType.getColor());
                    adapter.setMaskResource("pg_sdk_edit_effect_scroll");
                    adapter.setData(effectList);
                    adapter.setContext(mContext);
                    adapter.setLastSelectedView(mLastSelectedThirdView);
                    mThirdHorizontalLayout.setItemCountOnScreen(0);
                    mThirdHorizontalLayout.setAdapter(adapter);
                    mThirdHorizontalLayout.setVisibility(View.VISIBLE);
                    mSecondHorizontalLayout.hide(true);
                    // The tapped item's index and width give its horizontal place. For example,
                    // index 3 and width 120 with the category row scrolled to 200 and the effect
                    // row at 0 give an offset of 200, so the expansion starts at 3*120-200 = 160
                    // px, where the item is on screen.
                    final int position = mSecondHorizontalLayout.getLinearContainer().indexOfChild(v);
                    final int width = v.getRootView().findViewById(R.id.effect_type_item_root).getWidth();
                    // Waits until the effect row has laid out its new adapter, then removes itself
                    // so the expansion runs only once.
                    mThirdHorizontalLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            int offset = mSecondHorizontalLayout.getScrollX() -  mThirdHorizontalLayout.getScrollX();
                            mThirdHorizontalLayout.startExpandAnim(position * width - offset);
                            mThirdHorizontalLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                    // While set, keyBack collapses the effect row instead of quitting the menu.
                    isThird = true;
                    mCurrentSelectedSecondView = (EffectTypeMaskView)v.findViewById(R.id.effect_type_mask);
                }
            };
        }
        return mSecondClickListener;
    }

    public void setEffectMenuActionListener(EffectMenuActionListener mEffectMenuActionListener) {
        this.mEffectMenuActionListener = mEffectMenuActionListener;
    }

    /**
     * Opens the opacity bar for the current effect, so an effect must have been tapped first. The
     * stored opacity, 100 if none, is kept in mLastOpacity for cancel. The seek listener is
     * detached while the bar is reset and set, so setValue does not write into the bean, and it is
     * attached again at the end.
     */
    private View.OnClickListener mOnScrollClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showValueSeekLayout();
            mLastOpacity = PGEditEffectDataManager.getInstance().getEffectOpacity(mCurrentEffect.getKey(), 100);
            mSeekBar.setOnSeekChangeListener(null);
            int opacity = PGEditEffectDataManager.getInstance().getEffectOpacity(mCurrentEffect.getKey(), 100);
            mSeekBar.reset();
            mSeekBar.setSeekLength(0, 100, 0, 1);
            mSeekBar.setValue(opacity);
            setAlphaForImageView(opacity / 100f);
            mSeekBar.setOnSeekChangeListener(mOnSeekChangeListener);
        }
    };

    private SeekBar.OnSeekChangeListener mOnSeekChangeListener = new SeekBar.OnSeekChangeListener() {
        @Override
        public void onSeekStopped(float v, float v2) {
        }

        @Override
        public void onSeekStarted(float v, float v2) {
        }

        @Override
        public void onSeekChanged(float v, float v2) {
            // The slider value is rounded before storing; for example 73.6 is stored as "74" and
            // the overlay alpha becomes 0.736.
            mCurrentMakePhotoBean.setGpuParams(OPACITY, String.valueOf(Math.round(v)));
            mNameAutoHideTextView.setTextForShow(mCurrentEffect.getName());
            mValueAutoHideTextView.setTextForShow(Math.round(1.0f * v / v2) + "%");
            setAlphaForImageView(v / 100.0f);
        }
    };

    /**
     * Records the alpha for the touch-release restore. On the listed models it applies the alpha
     * as a fill-after animation; elsewhere it scales 0..1 to the drawable's 0..255 with
     * truncation, so 0.5 becomes 127. The drawable path leaves the view alpha untouched, which is
     * why release restores 1f there.
     */
    private void setAlphaForImageView(float alpha){
        mLastAlphaRate = alpha;
        if (isAnimationAlphaModel()) {
            AlphaAnimation animation = new AlphaAnimation(0, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            animation.setFillBefore(false);
            mEffectImageView.startAnimation(animation);
        } else {
            int alphaInt = (int) (alpha * 255);
            mEffectImageView.getDrawable().setAlpha(alphaInt);
        }
    }

    /** The two models on which the overlay alpha is applied as an animation, not to the drawable. */
    private static boolean isAnimationAlphaModel() {
        return "X10i".equals(Build.MODEL) || "GT-I9100G".equals(Build.MODEL);
    }

    private ImageView           mEffectImageView;
    private View.OnClickListener mSecondClickListener;
    private SeekBar             mSeekBar;
    private View                mCancelBtn;
    private View                mConfirmBtn;
    /**
     * Opacity saved when the bar opened; cancel puts both the overlay and the bean back to it.
     */
    private int mLastOpacity;
    private PGEditSeekbarLayout mSeekLayout;
    
    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        mSeekLayout = (PGEditSeekbarLayout) activity.findViewById(PGEditTools.getId(mContext, "seekbar_layout"));
        mSeekBar = (SeekBar) mSeekLayout.findViewById(PGEditTools.getId(mContext, "seek_bar"));
        mCancelBtn = mSeekLayout.findViewById(PGEditTools.getId(mContext, "cancel"));
        mCancelBtn.setOnClickListener(mOnClickListener);
        mConfirmBtn = mSeekLayout.findViewById(PGEditTools.getId(mContext, "confirm"));
        mConfirmBtn.setOnClickListener(mOnClickListener);
    }

    private boolean isThird;
    /**
     * Starts at full opacity, so a release before any effect leaves the overlay fully visible.
     */
    private float             mLastAlphaRate = 1.0f;
    /**
     * One listener shared by the cancel and confirm buttons and the effect back view, told apart
     * by identity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mCancelBtn == v){
                // Cancel touches only the overlay and the bean; the stored opacity keeps its
                // value.
                setAlphaForImageView(mLastOpacity/100f);
                hideValueSeekLayout();
                mCurrentMakePhotoBean.setGpuParams(OPACITY, String.valueOf(mLastOpacity));
            }else if(mConfirmBtn == v){
                hideValueSeekLayout();
                // Confirm stores the bean's value, which is always an integer string because only
                // onSeekChanged, cancel and the effect tap write it.
                PGEditEffectDataManager.getInstance().setEffectOpacity(mCurrentEffect.getKey(),
                        Integer.parseInt(mCurrentMakePhotoBean.getGpuParamsMap().get(OPACITY)));
            }else if((mEffectBackView == v)){
                // Disabled at once so repeated taps cannot start several collapses;
                // showEffectBackWithAnimation sets a listener again, which makes the view
                // clickable once more.
                mEffectBackView.setClickable(false);
                keyBack();
            }
        }
    };

    /**
     * The bean is built, passed to the proxy and given the stored opacity before showEffectPhoto
     * starts the render, so the render sees the complete parameters.
     */
    private View.OnClickListener mOnThirdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mEffectMenuActionListener != null){
                mEffectMenuActionListener.preShowEffect();
            }
            mCurrentEffect = (Effect)v.getTag();
            mCurrentMakePhotoBean = new MakePhotoBean();
            mCurrentMakePhotoBean.setGpuCmd(EffectFactory.getGpuCmdForEdit(mCurrentEffect));
            Texture texture = mCurrentEffect.getTexture();
            // Texture index and path are set only when the effect has a texture with a first item.
            if (texture != null && texture.items != null &&  texture.items.get(0) != null) {
                mCurrentMakePhotoBean.setTextureIndex(texture.items.get(0).index);
                mCurrentMakePhotoBean.setTexturePath(TextureManager.getTexturePath(texture));
            }
            mInputBitmapRendererMethodProxy.setMakePhotoBean(mCurrentMakePhotoBean);
            mCurrentMakePhotoBean.setGpuParams(OPACITY, String.valueOf(PGEditEffectDataManager.getInstance().getEffectOpacity(mCurrentEffect.getKey(), 100)));
            showEffectPhoto();
            int index = mThirdHorizontalLayout.getLinearContainer().indexOfChild(v);
            mThirdHorizontalLayout.smoothScrollItemToCenter(index);
            // Marks the category of the applied effect and clears the previous mark only when it
            // belongs to a different category view.
            mLastSelectedThirdView = v;
            mSelectedEffectType = mCurrentEffectType;
            mCurrentSelectedSecondView.showEffectTypeMask(true);
            if(mLastSelectedSecondView != null && mLastSelectedSecondView != mCurrentSelectedSecondView){
                mLastSelectedSecondView.showEffectTypeMask(false);
            }
            mLastSelectedSecondView = mCurrentSelectedSecondView;
        }
    };

    private void showEffectBackWithAnimation(){
        // Setting the listener again also restores clickability after the back tap turned it off.
        mEffectBackView.setOnClickListener(mOnClickListener);
        mEffectBackView.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(250);
        mEffectBackView.startAnimation(alphaAnimation);
    }

    /**
     * The listener is cleared at once so taps during the 250 ms fade do nothing; the view becomes
     * GONE only when the fade ends.
     */
    private void hideEffectBackWithAnimation(){
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(250);
        alphaAnimation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mEffectBackView.setVisibility(View.GONE);
                    }
                });
            }
        });
        mEffectBackView.startAnimation(alphaAnimation);
        mEffectBackView.setOnClickListener(null);
    }

    /**
     * Every step lasts 125 ms: the main back view fades out and becomes GONE, the title fades out,
     * switches to the category name and fades back in, and the save view fades out and in without
     * changing.
     */
    private void changeSecondBottomLayoutWithAnimation(){
        AlphaAnimation mainAnim = new AlphaAnimation(1, 0);
        mainAnim.setDuration(125);
        mainAnim.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBackMainView.setVisibility(View.GONE);
                    }
                });
            }
        });
        mBackMainView.startAnimation(mainAnim);
        AlphaAnimation nameOutAnim = new AlphaAnimation(1,0);
        nameOutAnim.setDuration(125);
        nameOutAnim.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSecondBottomName.setText(mCurrentEffectType.getName());
                        AlphaAnimation nameInAnim = new AlphaAnimation(0,1);
                        nameInAnim.setDuration(125);
                        mSecondBottomName.startAnimation(nameInAnim);
                    }
                });
            }
        });
        mSecondBottomName.startAnimation(nameOutAnim);
        AlphaAnimation saveOutAnim = new AlphaAnimation(1, 0);
        saveOutAnim.setDuration(125);
        saveOutAnim.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlphaAnimation saveInAnim = new AlphaAnimation(0,1);
                        saveInAnim.setDuration(125);
                        mSaveEffectView.startAnimation(saveInAnim);
                    }
                });
            }
        });
        mSaveEffectView.startAnimation(saveOutAnim);
    }

    /**
     * Reverses the category change: the main back view reappears over 250 ms and the title returns
     * to the menu's own name midway.
     */
    private void resetSecondBottomLayoutWithAnimation(){
        mBackMainView.setVisibility(View.VISIBLE);
        AlphaAnimation mainAnim = new AlphaAnimation(0, 1);
        mainAnim.setDuration(250);
        mBackMainView.startAnimation(mainAnim);
        AlphaAnimation nameOutAnim = new AlphaAnimation(1,0);
        nameOutAnim.setDuration(125);
        nameOutAnim.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSecondBottomName.setText(mMenusBean.getName());
                        AlphaAnimation nameInAnim = new AlphaAnimation(0,1);
                        nameInAnim.setDuration(125);
                        mSecondBottomName.startAnimation(nameInAnim);
                    }
                });
            }
        });
        mSecondBottomName.startAnimation(nameOutAnim);
        AlphaAnimation saveOutAnim = new AlphaAnimation(1, 0);
        saveOutAnim.setDuration(125);
        saveOutAnim.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlphaAnimation saveInAnim = new AlphaAnimation(0,1);
                        saveInAnim.setDuration(125);
                        mSaveEffectView.startAnimation(saveInAnim);
                    }
                });
            }
        });
        mSaveEffectView.startAnimation(saveOutAnim);
    }

    private void showValueSeekLayout(){
        mSeekLayout.setVisibility(View.VISIBLE);
        mSeekLayout.showWithAnimation();
    }

    /**
     * The layout becomes GONE only after its hide animation ends, so it stays visible while it
     * fades.
     */
    private void hideValueSeekLayout(){
        mSeekLayout.hideWithAnimation(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSeekLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @Override
    protected void showEffectPhoto() {
        mSDKManager.makePhoto(getPGRendererMethod());
    }

    /**
     * A no-argument Handler uses the Looper of the thread that creates the controller, so overlay
     * updates run there and not on the render thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                case CHANGE_PHOTO:
                    if(mEffectMenuActionListener != null){
                        mEffectMenuActionListener.sufShowEffect();
                    }
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // Clearing obj drops the message's hold on the bitmap once it is taken.
                    msg.obj = null;
                    if(mEffectImageView != null){
                        // The old drawable's bitmap is recycled only after the new one is set, so
                        // the view never draws a recycled bitmap.
                        Drawable olderDraw = mEffectImageView.getDrawable();
                        mEffectImageView.setImageBitmap(bitmap);
                        if (olderDraw instanceof BitmapDrawable) {
                            Bitmap older = ((BitmapDrawable) olderDraw).getBitmap();
                            if (older != null)
                                older.recycle();
                        }
                        // The new drawable starts at full alpha, so the stored opacity is applied
                        // again; this needs mCurrentEffect to be set.
                        setAlphaForImageView(PGEditEffectDataManager.getInstance().getEffectOpacity(mCurrentEffect.getKey(), 100) / 100f);
                    }
            }
        }
    };

    /**
     * success only posts the bitmap to mHandler, and fail does nothing, so a failed render leaves
     * the overlay as it was.
     */
    private BaseRendererMethod.OutputBitmapRendererMethodActionListener mActionListener = new BaseRendererMethod.OutputBitmapRendererMethodActionListener() {

        @Override
        public void success(Bitmap bitmap) {
            mHandler.obtainMessage(CHANGE_PHOTO, bitmap).sendToTarget();
        }

        @Override
        public void fail() {
        }
    };

    /**
     * With no effect chosen, saving just leaves the menu and no render runs.
     */
    @Override
    protected boolean needMakePhoto() {
        if(mCurrentMakePhotoBean == null){
            quitMenu();
            return false;
        }
        return true;
    }

    /**
     * The overlay is taken out of the view tree first, then its bitmap is detached and recycled.
     */
    private void removeEffectImageView(){
        mCompareGLSurfaceView.removeView(mEffectImageView);
        if (mEffectImageView != null) {
            Drawable olderDraw = mEffectImageView.getDrawable();
            mEffectImageView.setImageBitmap(null);
            if (olderDraw instanceof BitmapDrawable) {
                Bitmap older = ((BitmapDrawable) olderDraw).getBitmap();
                if (older != null)
                    older.recycle();
            }
        }
    }

    @Override
    public void quitMenu() {
        super.quitMenu();
        backTopAndCenterWithAnimation();
        hideBottomSecondMenuWithAnimation();
        removeEffectImageView();
        mThirdHorizontalLayout.setVisibility(View.GONE);
        mEffectBackView.setVisibility(View.GONE);
        mBackMainView.setVisibility(View.VISIBLE);
        mSecondHorizontalLayout.setVisibility(View.VISIBLE);
        mInputBitmapRendererMethodProxy.setBitmap(null);
    }

    @Override
    public void keyBack() {
        if(mSeekLayout.getVisibility() == View.VISIBLE){
            mOnClickListener.onClick(mCancelBtn);
            return;
        }
        if(isThird){
            if(mProgressDialogView.getVisibility() != View.VISIBLE){
                backSecondMenuWithAnimation();
                hideEffectBackWithAnimation();
                resetSecondBottomLayoutWithAnimation();
            }
            return;
        }
        if(mProgressDialogView.getVisibility() != View.VISIBLE){
            quitMenu();
        }
    }

    /**
     * The collapse aims at where the row last expanded, minus its scroll since then; expanded at
     * 160 with last scroll 0 and current scroll 40, it collapses towards 120.
     */
    private void backSecondMenuWithAnimation(){
        isThird = false;
        int offset = mThirdHorizontalLayout.getLastScrollX() - mThirdHorizontalLayout.getScrollX();
        mThirdHorizontalLayout.startCollapseAnim(mThirdHorizontalLayout.getLastExpandPosition() - offset);
        mSecondHorizontalLayout.show(true);
    }

    @Override
    protected PGRendererMethod getPGRendererMethod() {
        return mBaseRendererMethod;
    }

    @Override
    protected MakePhotoBean getMakePhotoBean() {
        return mCurrentMakePhotoBean;
    }

    /**
     * 重置原图显示
     */
    @Override
    public void reloadPhoto() {
        // The GL view is sized from the original bitmap's dimensions as mapped by the photo size
        // manager before the original is drawn into it.
        int[] showRect = mPhotoSizeManager.getShowPhotoSize(mBitmapManager.orgBitmap.getWidth(), mBitmapManager.orgBitmap.getHeight());
        mCompareGLSurfaceView.setGLSurfaceViewLayoutParam(showRect[0], showRect[1]);
        showGLSurfaceView(mBitmapManager.orgBitmap, null, showRect[0], showRect[1]);
    }

    @Override
    public void saveEffectPhoto(PGEditStepManager stepManager, PGEditMenuActionListener menuActionListener) {
        if(mSeekLayout.getVisibility() == View.VISIBLE){
            mOnClickListener.onClick(mConfirmBtn);
        }
        super.saveEffectPhoto(stepManager, menuActionListener);
    }

    @Override
    protected void saveEffectPhotoSuccess(Bitmap bitmap, final PGEditMenuActionListener menuActionListener){
        mTempBitmap = mBitmapManager.showBitmap;
        mBitmapManager.showBitmap = bitmap;
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            	PGEditCountManager.countEditUseChildEffect(mCurrentEffect.getKey());
                mCompareGLSurfaceView.setImageViewPhoto(mBitmapManager.showBitmap);
                mTempBitmap.recycle();
                mTempBitmap = null;
                quitMenu();
                mProgressDialogView.setVisibility(View.GONE);
                menuActionListener.saveEffectEnd();
            }
        });
    }

    /**
     * Acts like a tap on the category whose key matches; if no category matches, nothing happens.
     * The row must already be built.
     */
    public void showEffectFromShop(String effectKey){
        int size = mSecondHorizontalLayout.getLinearContainer().getChildCount();
        for(int i=0;i<size;i++){
            View v = mSecondHorizontalLayout.getLinearContainer().getChildAt(i);
            EffectType effectType = ((EffectType)v.getTag());
            if(effectType != null && effectType.getKey().equals(effectKey)){
                getSecondClickListener().onClick(v);
                return;
            }
        }

    }

}

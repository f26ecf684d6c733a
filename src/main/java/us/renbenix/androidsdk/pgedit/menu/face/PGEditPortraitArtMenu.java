/*
 * Drives the art-effect step of portrait editing: it swaps the second-level scroller for a
 * third-level list of effects, previews a tapped effect and lets the user tune its opacity on a
 * seek bar. Collaborators arrive through setters, and init() must run after them. Preview edits go
 * into mMakePhotoBean, which is wrapped in mTempFaceMakePhotoBean together with the committed lift
 * and skin beans. The third confirm button makes that bean the committed effect, while the third
 * cancel button renders the committed bean again. Closing the third level raises the flag that
 * isFinished() reports.
 */
package us.renbenix.androidsdk.pgedit.menu.face;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;
import com.renbenix.ui.widget.SeekBar;

import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.adapter.PGEditFaceArtHoriScrollItemAdapter;
import us.renbenix.androidsdk.pgedit.bean.FaceMakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;
import us.renbenix.androidsdk.pgedit.manager.PGEditBitmapManager;
import us.renbenix.androidsdk.pgedit.manager.PGEditPhotoSizeManager;
import us.renbenix.androidsdk.pgedit.manager.PGEditSDKManager;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod;
import us.renbenix.androidsdk.pgedit.rendererMethod.FaceGLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.view.PGEditAutoHideTextView;
import us.renbenix.androidsdk.pgedit.view.PGEditFaceThirdButtomLayout;
import us.renbenix.androidsdk.pgedit.view.PGEditSeekbarLayout;

/**
 *  人像美化菜单中的艺术菜单
 */
public class PGEditPortraitArtMenu implements PGEditFaceBaseMenu{
    /**
     * Used to find the bottom bar and seek-bar layouts, and to post the seek bar's GONE change to
     * the UI thread.
     */
    private Activity mActivity;
    private FaceMakePhotoBean mFaceMakePhotoBean;
    /**
     * Preview renderer built in init(); showEffectPhoto() and reloadPhoto() hand this same
     * instance to the SDK manager each time.
     */
    private BaseRendererMethod mBaseRendererMethod;
    /**
     * Feeds the preview renderer the display bitmap, the show size and mTempFaceMakePhotoBean; its
     * bitmap is cleared when the third level closes.
     */
    private FaceGLSurfaceViewInputBitmapRendererMethodProxy mProxy;

    /**
     * Holds the command and parameters of the item being previewed; a fresh instance is made on
     * each init().
     */
    private MakePhotoBean mMakePhotoBean;

    private LinearHoriScrollView mSecondHorizontalLayout;
    private View mShowPointIV;

    private PGEditSDKManager mSDKManager;
    private PGEditBitmapManager mBitmapManager;
    private PGEditPhotoSizeManager mPhotoSizeManager;

    private Context mContext;
    protected PGEditAutoHideTextView mNameAutoHideTextView;
    private LinearHoriScrollView mThirdHorizontalLayout;

    private boolean isFinish;

    private PGEditFaceThirdButtomLayout mThirdButtomLayout;
    private View mThirdCancelBtn;
    private View mThirdConfirmBtn;

    private PGEditSeekbarLayout mSeekLayout;
    private View mConfirmBtn;
    private View mCancelBtn;

    /**
     * 最后调整的数据
     */
    private int mLastOpacity;

    private PGEditMenuBean.PGEditFacePortraitArtMenuBean mArtMenuBean;

    protected PGEditAutoHideTextView mValueAutoHideTextView;

    /**
     * The preview bean shares the lift and skin beans of mFaceMakePhotoBean (see
     * setFaceMakePhotoBean) but carries mMakePhotoBean as its effect, so the preview shows the new
     * art effect over the other committed edits.
     */
    private FaceMakePhotoBean mTempFaceMakePhotoBean = new FaceMakePhotoBean();

    private SeekBar mSeekBar;

    public void setContext(Context context) {
        this.mContext = context;
    }


    public void setValueAutoHideTextView(PGEditAutoHideTextView valueAutoHideTextView) {
        this.mValueAutoHideTextView = valueAutoHideTextView;
    }

    @Override
    public void reloadPhoto() {
        // Re-renders with the preview renderer, so the art effect being previewed stays on screen.
        showEffectPhoto();
    }

    /**
     * 选中了第三级菜单的具体选项
     */
    private PGEditMenuBean.PGEditFacePortraitArtChildMenuBean mCurrentBean;

    private View.OnClickListener mOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The four buttons share this listener and are told apart by identity; the seek-bar
            // buttons can only be reached after mOnScrollClickListener has set mCurrentBean and
            // mLastOpacity.
            if(mCancelBtn == v){
                //点击了调节工具条的取消按纽
                hideValueSeekLayout();

                //恢复数据
                mCurrentBean.setValueOpacity(mLastOpacity);
                // The restored opacity is written back into the GPU params before re-rendering;
                // otherwise the preview would keep the value last dragged to.
                mMakePhotoBean.setGpuParams(mCurrentBean.getEffectOpacity(),String.valueOf(mCurrentBean.getValueOpacity()));
                showEffectPhoto();
                return;
            }else if(mConfirmBtn == v){
                // Confirm keeps the opacity the seek listener already wrote and only closes the
                // bar.
                hideValueSeekLayout();
                return;
            }else if(mThirdCancelBtn == v){
                hideThirdButtomLayout();

                //在渲染线程中再次复位到原图
                BaseRendererMethod baseRendererMethod = new BaseRendererMethod();
                // This throwaway renderer is built on mFaceMakePhotoBean rather than the temp
                // bean, so the render shows the committed effect without the previewed one; mProxy
                // is left alone and loses its bitmap in hideThirdButtomLayout().
                FaceGLSurfaceViewInputBitmapRendererMethodProxy proxy = new FaceGLSurfaceViewInputBitmapRendererMethodProxy();
                baseRendererMethod.setRendererMethodProxy(proxy);
                proxy.setBitmap(mBitmapManager.showBitmap);
                proxy.setShowWidthHeight(mPhotoSizeManager.getPhotoShowWidth(),mPhotoSizeManager.getPhotoShowHeight());
                proxy.setFaceMakePhotoBean(mFaceMakePhotoBean);
                mSDKManager.showPhoto(baseRendererMethod);

                return;
            }else if(mThirdConfirmBtn == v){
                // Closing sets the finished flag; the preview MakePhotoBean then becomes the
                // committed effect by reference, not as a copy.
                hideThirdButtomLayout();

                //将当前效果加到数据中
                mFaceMakePhotoBean.mFaceEffectPhotoBean = mMakePhotoBean;
                return;
            }

        }
    };

    /**
     * Each drag change updates the current item's opacity and redraws live, while the value from
     * before the drag waits in mLastOpacity for cancel.
     */
    private SeekBar.OnSeekChangeListener mOnSeekChangeListener = new SeekBar.OnSeekChangeListener(){

        @Override
        public void onSeekChanged(float progress, float stepValue) {
            //调节工具条效果变化

            //重新设置进度条中的效果参数
            mCurrentBean.setValueOpacity(Math.round(progress));
            // The rounded progress becomes the GPU parameter. For example, progress 37.6 stores
            // 38, while with a step of 2 the label below shows round(37.6 / 2) = 19, a count of
            // steps rather than the raw value.
            mMakePhotoBean.setGpuParams(mCurrentBean.getEffectOpacity(),String.valueOf(mCurrentBean.getValueOpacity()));
            showEffectPhoto();
            mNameAutoHideTextView.setTextForShow(mCurrentBean.getName());

            //显示进度
            mValueAutoHideTextView.setTextForShow(String.valueOf(Math.round(progress / stepValue)));

        }

        // Only the change callback matters here; starting or stopping a drag does nothing extra.
        @Override
        public void onSeekStopped(float progress, float stepValue) {

        }

        @Override
        public void onSeekStarted(float progress, float stepValue) {

        }
    };

    private View.OnClickListener mOnThirdClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Each item view's tag holds its child menu bean. That bean becomes the current
            // selection, which the seek bar and the cancel restore both use.
            mCurrentBean = (PGEditMenuBean.PGEditFacePortraitArtChildMenuBean) v.getTag();

            int childIndex = mThirdHorizontalLayout.getLinearContainer().indexOfChild(v);
            mThirdHorizontalLayout.smoothScrollItemToCenter(childIndex);

            // mMakePhotoBean is created in init(). The command and the current opacity are both
            // rewritten, so switching items never keeps the previous item's parameters.
            if (mMakePhotoBean != null) {
                mMakePhotoBean.setGpuCmd(mCurrentBean.getGpuCmd());
                mMakePhotoBean.setGpuParams(mCurrentBean.getEffectOpacity(),String.valueOf(mCurrentBean.getValueOpacity()));

                //显示预览图
                showEffectPhoto();
            }
        }
    };


    private View.OnClickListener mOnScrollClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // A tap here opens the opacity bar only when an item is selected and its command is
            // not exactly Effect=Normal; with nothing selected it does nothing.
            if (mCurrentBean == null || mCurrentBean.getGpuCmd().equals("Effect=Normal")) {
                return;
            }

            showValueSeekLayout();

            //记录最后的参数
            mLastOpacity = mCurrentBean.getValueOpacity();

            // The listener is detached while the bar is reset and given the item's range,
            // no-effect value, step and current opacity. Any callbacks from these programmatic
            // changes therefore reach nothing, so they neither re-render nor overwrite the bean.
            // The listener is attached again last.
            mSeekBar.setOnSeekChangeListener(null);
            mSeekBar.reset();
            mSeekBar.setSeekLength(mCurrentBean.getMinOpacity(),mCurrentBean.getMaxOpacity(),mCurrentBean.getNoEffectOpacity(),mCurrentBean.getStepOpacity());
            mSeekBar.setValue(mCurrentBean.getValueOpacity());
            mSeekBar.setOnSeekChangeListener(mOnSeekChangeListener);
        }
    };

    private void showEffectPhoto() {
        // Renders through the preview renderer, whose proxy reads mTempFaceMakePhotoBean and so
        // picks up any change made to mMakePhotoBean.
        mSDKManager.showPhoto(mBaseRendererMethod);
    }

    private void showThirdButtomLayout(){
        mThirdButtomLayout.setVisibility(View.VISIBLE);
        mThirdButtomLayout.showWithAnimation();

        // Fades the third-level list in over 300 ms while the bottom bar animates in.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mThirdHorizontalLayout.startAnimation(alphaAnimation);
    }


    private void hideThirdButtomLayout() {
        mThirdButtomLayout.hideWithAnimation(null);
        mThirdButtomLayout.setVisibility(View.GONE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mThirdHorizontalLayout.startAnimation(alphaAnimation);
        // The list's fade-out is started and the view hidden at once; the second-level scroller
        // and the point view then come back.
        mThirdHorizontalLayout.setVisibility(View.GONE);

        mSecondHorizontalLayout.setVisibility(View.VISIBLE);
        mShowPointIV.setVisibility(View.VISIBLE);

        // Marks the submenu finished for isFinished(); both third-level buttons and keyBack()
        // reach this line.
        isFinish = true;

        // Drops the proxy's reference to the display bitmap once the submenu closes.
        mProxy.setBitmap(null);
    }

    private void showValueSeekLayout() {
        mSeekLayout.setVisibility(View.VISIBLE);
        mSeekLayout.showWithAnimation();
    }

    private void hideValueSeekLayout(){
        mSeekLayout.hideWithAnimation(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is posted only after the slide-out ends, so the bar stays VISIBLE until
                // then and keyBack() still treats it as open.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSeekLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }



    @Override
    public void init() {
       // The second-level list becomes INVISIBLE rather than GONE while the third level shows;
       // hideThirdButtomLayout() makes it visible again.
       mSecondHorizontalLayout.setVisibility(View.INVISIBLE);
       mThirdHorizontalLayout.setVisibility(View.VISIBLE);

        //加载第三级菜单数据到第三级水平控件中
        PGEditFaceArtHoriScrollItemAdapter art = new PGEditFaceArtHoriScrollItemAdapter();
        art.setContext(mContext);
        art.setData(mArtMenuBean.getChildList());
        mThirdHorizontalLayout.setItemCountOnScreen(0);
        //第三级按纽添加点击监听，点击后改变菜单数据，同时调用效果处理
        art.setOnItemViewClickListener(mOnThirdClickListener);
        art.setOnScrollClickListener(mOnScrollClickListener);
        //查看当前效果是否为本菜单中的一个项
        final String gpuCmd = mFaceMakePhotoBean.mFaceEffectPhotoBean.getGpuCmdWithoutValue();
        mThirdHorizontalLayout.setAdapter(art);

        // Item views only exist after layout, so selecting the committed effect waits for a global
        // layout; the listener then removes itself so that it runs once.
        mThirdHorizontalLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                int count = mThirdHorizontalLayout.getLinearContainer().getChildCount();
                for(int i = 0; i < count;i++){
                    // If the committed command is a real effect, the child whose command equals it
                    // is tapped through the adapter's listener. With gpuCmd null or Effect=Normal,
                    // the loop taps child 0 and stops. When no child matches, nothing is selected.
                    if(!"Effect=Normal".equals(gpuCmd) && gpuCmd != null){
                        // 点击对应按纽来显示效果
                        if(((PGEditMenuBean)mThirdHorizontalLayout.getLinearContainer().getChildAt(i).getTag()).getGpuCmd().equals(gpuCmd)){
                            //匹配则做跟第一级一样的处理,其主要功能实际上是因为adapter执行的，所以我们调用adapter的click接口，有兴趣可查看adapter
                            art.getOnClickListener().onClick(mThirdHorizontalLayout.getLinearContainer().getChildAt(i));
                            break;
                        }
                    }else if(i == 0){
                        //匹配则做跟第一级一样的处理,其主要功能实际上是因为adapter执行的，所以我们调用adapter的click接口，有兴趣可查看adapter
                        art.getOnClickListener().onClick(mThirdHorizontalLayout.getLinearContainer().getChildAt(i));
                        break;
                    }
                }
                mThirdHorizontalLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        //预览需要用到的参数
        mMakePhotoBean = new MakePhotoBean();
        //由于原有的FaceMakePhotoBean中的所有FaceEffectPhotoBean不能换为最新的MakePhotoBean,所以为预览新建一个feceMakePhotoBean，多做一步拷贝而已
        mTempFaceMakePhotoBean.mFaceEffectPhotoBean = mMakePhotoBean;
        //获得预览出图回调
        mBaseRendererMethod = new BaseRendererMethod();
        // A new renderer and proxy are made on each init(), so a reopened menu does not reuse the
        // proxy whose bitmap hideThirdButtomLayout() cleared.
        mProxy = new FaceGLSurfaceViewInputBitmapRendererMethodProxy();
        mBaseRendererMethod.setRendererMethodProxy(mProxy);
        //给予预览所需的输入参数
        mProxy.setBitmap(mBitmapManager.showBitmap);
        mProxy.setShowWidthHeight(mPhotoSizeManager.getPhotoShowWidth(),mPhotoSizeManager.getPhotoShowHeight());
        mProxy.setFaceMakePhotoBean(mTempFaceMakePhotoBean);


        // The bottom bar and the seek layout each hold views with the ids cancel and confirm, so
        // every lookup is scoped to its own parent layout.
        mThirdButtomLayout = (PGEditFaceThirdButtomLayout) mActivity.findViewById(PGEditTools.getId(mContext,"face_third_buttom_layout"));
        mThirdCancelBtn = mThirdButtomLayout.findViewById(PGEditTools.getId(mContext,"cancel"));
        mThirdCancelBtn.setOnClickListener(mOnClickListener);
        mThirdConfirmBtn = mThirdButtomLayout.findViewById(PGEditTools.getId(mContext,"confirm"));
        mThirdConfirmBtn.setOnClickListener(mOnClickListener);

        showThirdButtomLayout();

        mSeekLayout = (PGEditSeekbarLayout) mActivity.findViewById(PGEditTools.getId(mContext,"seekbar_layout"));
        mSeekBar = (SeekBar) mSeekLayout.findViewById(PGEditTools.getId(mContext,"seek_bar"));
        mCancelBtn = mSeekLayout.findViewById(PGEditTools.getId(mContext,"cancel"));
        mCancelBtn.setOnClickListener(mOnClickListener);
        mConfirmBtn = mSeekLayout.findViewById(PGEditTools.getId(mContext,"confirm"));
        mConfirmBtn.setOnClickListener(mOnClickListener);
    }

    @Override
    public boolean isFinished() {
        // This is false until either third-level button or keyBack() closes the third level;
        // init() never sets it back to false.
        return isFinish;
    }

    @Override
    public void keyBack() {
        //点击了调节工具条的取消按纽
        if(mSeekLayout.getVisibility() == View.VISIBLE){
            // With the bar open, Back acts as its cancel and restores mLastOpacity; once the bar
            // is hidden, a later Back closes the third level.
            mOnClickListener.onClick(mCancelBtn);
        }else {
            // Behaves like the third cancel button and redraws the committed bean.
            mOnClickListener.onClick(mThirdCancelBtn);
        }
    }

    /**
     * The SDK manager renders every preview, so it has to be set before init(), any item tap or
     * reloadPhoto().
     */
    public void setSDKManager(PGEditSDKManager SDKManager) {
        this.mSDKManager = SDKManager;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setBitmapManager(PGEditBitmapManager bitmapManager) {
        this.mBitmapManager = bitmapManager;
    }

    public void setFaceMakePhotoBean(FaceMakePhotoBean faceMakePhotoBean) {
        // Shares, not copies, the committed lift and skin beans with the preview bean. Call this
        // before init(), which reads this bean's effect.
        this.mFaceMakePhotoBean = faceMakePhotoBean;
        mTempFaceMakePhotoBean.mFaceLiftMakePhotoBean = mFaceMakePhotoBean.mFaceLiftMakePhotoBean;
        mTempFaceMakePhotoBean.mPortraitSkinPhotoBean = mFaceMakePhotoBean.mPortraitSkinPhotoBean;
    }

    public void setShowPointIV(View showPointIV) {
        this.mShowPointIV = showPointIV;
    }

    public void setSecondHorizontalLayout(LinearHoriScrollView secondHorizontalLayout) {
        this.mSecondHorizontalLayout = secondHorizontalLayout;
    }

    public void setThirdHorizontalLayout(LinearHoriScrollView thirdHorizontalLayout) {
        this.mThirdHorizontalLayout = thirdHorizontalLayout;
    }

    public void setArtMenuBean(PGEditMenuBean.PGEditFacePortraitArtMenuBean pgEditFacePortraitMenuBean) {
        this.mArtMenuBean = pgEditFacePortraitMenuBean;
    }

    /**
     * Supplies the show width and height given to both the preview proxy and the cancel renderer.
     */
    public void setPGEditPhotoSizeManager(PGEditPhotoSizeManager photoSizeManager) {
        this.mPhotoSizeManager = photoSizeManager;
    }

    public void setNameAutoHideTextView(PGEditAutoHideTextView nameAutoHideTextView) {
        this.mNameAutoHideTextView = nameAutoHideTextView;
    }
}

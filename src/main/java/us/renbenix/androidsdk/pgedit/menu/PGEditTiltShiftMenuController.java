/*
 * Drives a tilt-shift editing menu: the user picks a round, line or none variant from second-level
 * menu items, drags an overlay on the photo to place the sharp region, and picks a strength on a
 * seek bar. Each item view carries a PGEditTiltShiftMenuBean holding that variant's geometry and
 * strength, and mPGEditMenuBean points at the one in use. While dragging, geometry goes into the
 * shared mMakePhotoBean for a quick preview. When a drag stops, the preview frame is captured as a
 * mask image, a fuller render runs under it, and the mask then fades out. Saving renders the
 * full-size photo to the step file, records the step and restores the plain compare view.
 */
package us.renbenix.androidsdk.pgedit.menu;

import static us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean.PGEditTiltShiftMenuBean.Tags;
import static us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean.PGEditTiltShiftMenuBean.Values;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.renbenix.camera360.adapter.AnimationAdapter;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum.firstMenu;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum.secondMenu;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean.PGEditTiltShiftMenuBean;
import us.renbenix.androidsdk.pgedit.bean.TiltShiftMakePhotoBean;
import us.renbenix.androidsdk.pgedit.manager.PGEditStepManager;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod.BaseRendererMethodActionListener;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod.OutputBitmapRendererMethodActionListener;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod.OutputRendererMethodActionListener;
import us.renbenix.androidsdk.pgedit.rendererMethod.GLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.rendererMethod.GLSurfaceViewOutputBitmapRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.rendererMethod.GetRendererMethod;
import us.renbenix.androidsdk.pgedit.rendererMethod.MakePhotoProcess;
import us.renbenix.androidsdk.pgedit.rendererMethod.TiltShiftGLSurfaceViewRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.view.PGEditMenuItemWithValueView;
import us.renbenix.androidsdk.pgedit.view.PGEditSeekbarLayout;
import us.renbenix.androidsdk.pgedit.view.PGEditTiltShiftSeekBar;
import us.renbenix.androidsdk.pgedit.view.PGEditTiltShiftView;
import us.renbenix.androidsdk.pgedit.view.PGEditTiltShiftView.TiltShiftViewListener;

/**
 * Uses base-class state (mSDKManager, mCompareGLSurfaceView, mBitmapManager, mPhotoSizeManager)
 * throughout. setActivity must run before any click or back handling, since it looks up the seek
 * bar and buttons those handlers touch.
 */
public class PGEditTiltShiftMenuController extends PGEditBaseMenuController{

    /**
     * Wires the preview pipeline once: one renderer method and one input-bitmap proxy sharing a
     * single mMakePhotoBean instance, which the drag listener and item clicks keep editing in
     * place. The proxy gets its bitmap and size later, in showSecondAnimationEnd.
     */
    public PGEditTiltShiftMenuController() {
        mBaseRendererMethod = new BaseRendererMethod();
        mRendererMethodProxy = new GLSurfaceViewInputBitmapRendererMethodProxy();
        mBaseRendererMethod.setRendererMethodProxy(mRendererMethodProxy);
        mMakePhotoBean = new MakePhotoBean();
        mRendererMethodProxy.setMakePhotoBean(mMakePhotoBean);
    }

    /**
     * Bean of the variant in use. addSecondChildViews first sets it from the first item; item taps
     * and Cancel replace it.
     */
    private PGEditTiltShiftMenuBean mPGEditMenuBean;
    private PGEditTiltShiftView mTiltShiftView;
    private PGEditSeekbarLayout mSeekLayout;
    private PGEditTiltShiftSeekBar mSeekBar;
    private View mCancelBtn;
    private View mConfirmBtn;
    /**
     * mCurrentSelectedView is the item just tapped, and mLastSelectedView is the one showing the
     * underline and value label. Confirm moves the underline and label from the latter to the
     * former.
     */
    private PGEditMenuItemWithValueView mCurrentSelectedView;
    private PGEditMenuItemWithValueView mLastSelectedView;
    /**
     * Holds the previous show bitmap between swapping it out and recycling it on the UI thread in
     * saveEffectPhotoSuccess.
     */
    private Bitmap mTempBitmap;
    /**
     * Effect of the item that was active before the latest tap; Cancel looks for an item with this
     * effect to switch back to.
     */
    private Enum mLastEffect;
    /**
     * Message codes for mHandler: the first shows the captured mask and starts the fuller render,
     * and the second fades the mask out.
     */
    private static final int MAKE_TILT_SHIFT_PHOTO = 1;
    private static final int SHOW_MASK_ANIMATION = 2;
    /**
     * In milliseconds, measured from the moment the mask is shown.
     */
    private static final long MIN_MASK_SHOW_TIME = 400;
    private ImageView mMaskImageView;
    /**
     * Last geometry from a drag stop or from reloadPhoto. Round uses {{centerX, centerY, insideR,
     * outsideR}} and line uses {{x, y}, {degree, width, progress}}. It is null until one arrives,
     * and strength-only renders then skip the geometry.
     */
    private float[][] mCurrentValues;
    private MakePhotoBean mMakePhotoBean;
    /**
     * Snapshot of the round variant's circle, taken on tap and written back by Cancel.
     */
    private float mLastCenterX;
    private float mLastCenterY;
    private float mLastOutsideCircleR;
    private float mLastInsideCircleR;
    /**
     * Strength value and label as they were on tap, restored by Cancel.
     */
    private String mLastStrongValue;
    private String mLastStrongTag;
    /**
     * Snapshot of the line variant's geometry, taken on tap and written back by Cancel.
     */
    private float mParam1X;
    private float mParam1Y;
    private float mParam2Degree;
    private float mParam2Width;
    private float mParam2Progress;
    private BaseRendererMethod mBaseRendererMethod;
    private GLSurfaceViewInputBitmapRendererMethodProxy mRendererMethodProxy;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the controller, so
     * render callbacks post here before touching views. dispatchMessage is overridden directly, so
     * any Handler callback or handleMessage would be bypassed.
     */
    private Handler mHandler = new Handler(){
        public void dispatchMessage(Message msg) {
            if(msg.what == MAKE_TILT_SHIFT_PHOTO){
                // The map comes either from the drag listener's stop (with "bitmap" and "values")
                // or from reloadPhoto (with "values" only). The bitmap can therefore be null,
                // which leaves the mask empty.
                Map<String,Object> map = (Map<String, Object>) msg.obj;
                Bitmap bitmap = (Bitmap) map.get("bitmap");
                // Drops the message's reference to the map once its entries are read.
                msg.obj = null;
                // The captured frame covers the GL view while the render below runs. The previous
                // mask bitmap is recycled.
                resetMaskImageViewBitmap(bitmap);
                mMaskImageView.setVisibility(View.VISIBLE);
                mCurrentValues = (float[][]) map.get("values");
                final long startTime = System.currentTimeMillis();
                // Renders with the captured geometry plus the current strength. Both outcomes
                // queue SHOW_MASK_ANIMATION, so the mask is removed even when the render fails.
                showTiltShiftPhoto(mCurrentValues,new OutputRendererMethodActionListener() {

                    @Override
                    public void fail() {
                        mHandler.sendEmptyMessage(SHOW_MASK_ANIMATION);
                    }

                    @Override
                    public void success() {
                        // Example: the render ends 150 ms after the mask appears, so the fade is
                        // delayed 250 ms; if it ends at 500 ms, the fade is sent at once.
                        long curTime = System.currentTimeMillis();
                        // keep the mask visible for at least MIN_MASK_SHOW_TIME
                        if(curTime - startTime < MIN_MASK_SHOW_TIME)
                            mHandler.sendEmptyMessageDelayed(SHOW_MASK_ANIMATION, MIN_MASK_SHOW_TIME - (curTime - startTime));
                        else
                            mHandler.sendEmptyMessage(SHOW_MASK_ANIMATION);
                    }
                });
            }else if(msg.what == SHOW_MASK_ANIMATION){
                // Fades from opaque to transparent over 200 ms. GONE is set right away, but a
                // parent keeps drawing a child with a running animation, so the fade still plays.
                AlphaAnimation aa = new AlphaAnimation(1,0);
                aa.setDuration(200);
                mMaskImageView.startAnimation(aa);
                mMaskImageView.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Handles the seek layout's Cancel and Confirm buttons; keyBack also routes here as a Cancel
     * while the layout is shown.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mCancelBtn == v){
                // Cancel first puts the tapped variant's strength back to its tap-time snapshot,
                // then switches back to the item whose effect matches mLastEffect.
                hideValueSeekLayout();
                mPGEditMenuBean.setStrongValue(mLastStrongValue);
                mPGEditMenuBean.setStrongTag(mLastStrongTag);
                // Only geometry for the bean's own effect is restored; the none variant has no
                // geometry snapshot.
                if(mPGEditMenuBean.getEffect() == secondMenu.round){
                    mPGEditMenuBean.setCircleValue(mLastCenterX,mLastCenterY,mLastInsideCircleR,mLastOutsideCircleR);
                }else if(mPGEditMenuBean.getEffect() == secondMenu.line){
                    mPGEditMenuBean.setLineValue(mParam1X,mParam1Y,mParam2Degree,mParam2Width,mParam2Progress);
                }
                int childCount = mSecondHorizontalLayout.getLinearContainer().getChildCount();
                // Clears the drag preview params before loading the earlier variant's pre-pass
                // command.
                mMakePhotoBean.clearAllParams();
                for (int i = 0; i < childCount; i ++) {
                    PGEditMenuItemWithValueView child = (PGEditMenuItemWithValueView) mSecondHorizontalLayout.getLinearContainer().getChildAt(i);
                    PGEditTiltShiftMenuBean tag = (PGEditTiltShiftMenuBean) child.getTag();
                    // The first item with a matching effect wins, so if two items share an effect
                    // the earlier one in the row is chosen.
                    if(tag.getEffect() == mLastEffect){
                        if(mLastEffect == secondMenu.round){
                            mPGEditMenuBean = tag;
                            mMakePhotoBean.setGpuCmd(mPGEditMenuBean.getPreGpuCmd());
                            // Round and line reattach the drag listener and redraw the overlay
                            // from the bean's stored geometry. The none branch below instead shows
                            // the plain effect and detaches the listener, so drags no longer
                            // preview.
                            mTiltShiftView.setTilfShiftViewListener(mTiltShiftViewListener);
                            mTiltShiftView.initCircleTiltShift(mPGEditMenuBean.getCenterX(),mPGEditMenuBean.getCenterY(),mPGEditMenuBean.getInsideCircleR(),mPGEditMenuBean.getOutsideCircleR());
                            break;
                        }else if(mLastEffect == secondMenu.line){
                            mPGEditMenuBean = tag;
                            mMakePhotoBean.setGpuCmd(mPGEditMenuBean.getPreGpuCmd());
                            mTiltShiftView.setTilfShiftViewListener(mTiltShiftViewListener);
                            mTiltShiftView.initLineTiltShift(new float[]{mPGEditMenuBean.getParam1X(),mPGEditMenuBean.getParam1Y()},new float[]{mPGEditMenuBean.getParam2Degree(),mPGEditMenuBean.getParam2Width(),mPGEditMenuBean.getParam2Progress()});
                            break;
                        }else if(mLastEffect == secondMenu.none){
                            mPGEditMenuBean = tag;
                            mMakePhotoBean.setGpuCmd(mPGEditMenuBean.getPreGpuCmd());
                            showEffectPhoto();
                            if(mTiltShiftView != null){
                                mTiltShiftView.setTilfShiftViewListener(null);
                            }
                            break;
                        }
                    }
                }
            }else if(mConfirmBtn == v){
                // Confirm keeps the new settings. The old item loses its underline and label, the
                // tapped item shows its strength tag, and it becomes the last-selected item for
                // the next tap.
                hideValueSeekLayout();
                if(mLastSelectedView != null){
                    mLastSelectedView.hideDownLine();
                    mLastSelectedView.setValue(null);
                }
                if(mCurrentSelectedView != null){
                    mCurrentSelectedView.showDownLine();
                    mCurrentSelectedView.setValue(mPGEditMenuBean.getStrongTag());

                }
                mLastSelectedView = mCurrentSelectedView;

            }
        }
    };

    /**
     * Appends each value followed by a comma and then cuts the final comma; e.g. (0.5f, 0.25f)
     * gives "0.5,0.25". Every call here passes two to four values, so there is always a trailing
     * comma to cut.
     */
    private String getValueString(float... params) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0;i < params.length;i ++){
            sb.append(params[i]).append(",");
        }
        sb.delete(sb.length() - 1,sb.length());
        return sb.toString();
    }

    /**
     * GONE is set only when the exit animation ends, and through runOnUiThread, so the change
     * happens on the UI thread whichever thread reports the end.
     */
    private void hideValueSeekLayout() {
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

    /**
     * Builds params from the bean's stored values via getMakePhotoBean and adds the big photo's
     * rotation. It then queues a full-size tilt-shift render of the current step's big photo into
     * the step's JPG path, passing the bean's first max size.
     */
    private void makeBigPhoto(final PGEditStepManager stepManager, final PGEditMenuActionListener menuActionListener) {
        final String dstPath = stepManager.getStepJPGPhotoName();

        TiltShiftMakePhotoBean makeBean = (TiltShiftMakePhotoBean) getMakePhotoBean();
        makeBean.setRotate(PGEditTools.getRotatedDegree(stepManager.getNowStep().getBigPhoto()));
        BaseRendererMethod rendererMethod = MakePhotoProcess.getMakeTiltShiftBigPhotoRendererMethod(stepManager.getNowStep().getBigPhoto(),dstPath,makeBean,mPGEditMenuBean.getFirstMaxSize(),
                new OutputRendererMethodActionListener() {

                    @Override
                    public void fail() {
                        // On failure the progress view is hidden and a failure toast shown, both
                        // on the UI thread.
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
                        // Reloads the written JPG, scaled to the display max size, as the new show
                        // bitmap.
                        Bitmap bitmap = PGEditTools.getBitmap(dstPath, mPhotoSizeManager.getMaxSize());
                        // The step records the first-level effect only when the menu bean's effect
                        // is a firstMenu value; otherwise it records null.
                        firstMenu firstEffect = null;
                        if(mMenusBean.getEffect() instanceof firstMenu){
                            firstEffect =  (firstMenu) mMenusBean.getEffect();
                        }
                        if (stepManager.saveStep(bitmap, dstPath, firstEffect,null)) {
                            saveEffectPhotoSuccess(bitmap, menuActionListener);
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
     * Sets the new bitmap before recycling the old one, so the view never holds a recycled bitmap.
     * Passing null clears the view and recycles the old image.
     */
    private void resetMaskImageViewBitmap(Bitmap bitmap) {
        Drawable drawable =mMaskImageView.getDrawable();
        mMaskImageView.setImageBitmap(bitmap);
        if(drawable != null && drawable instanceof BitmapDrawable){
            Bitmap oldBitmap = ((BitmapDrawable) drawable).getBitmap();
            if( oldBitmap != null)
                oldBitmap.recycle();
        }
    }

    /**
     * Builds a fresh renderer on the tilt-shift proxy for each call, over the current show bitmap
     * at display size, and queues it with showPhoto. Geometry is set twice, under the first-pass
     * key and under the main key. Strength is added when it is set. Example: round with
     * {{0.5,0.5,0.2,0.4}} sends "0.5,0.5,0.2,0.4" under getKey for both passes.
     */
    private void showTiltShiftPhoto(float[][] values,BaseRendererMethodActionListener actionListener) {
        BaseRendererMethod rendererMethod = new BaseRendererMethod();
        TiltShiftGLSurfaceViewRendererMethodProxy rendererMethodProxy = new TiltShiftGLSurfaceViewRendererMethodProxy();
        rendererMethod.setRendererMethodProxy(rendererMethodProxy);
        rendererMethodProxy.setBitmap(mBitmapManager.showBitmap);
        rendererMethodProxy.setShowWidthHeight(mPhotoSizeManager.getPhotoShowWidth(),mPhotoSizeManager.getPhotoShowHeight());
        TiltShiftMakePhotoBean makePhotoBean = new TiltShiftMakePhotoBean();
        makePhotoBean.setFirstMaxMakeSize(mPGEditMenuBean.getFirstMaxSize());
        if(values != null){
            // mCurrentValues can still hold the other variant's shape after an item switch. A null
            // or mismatched array leaves geometry unset, and the render then carries only the
            // commands and strength.
            if(mPGEditMenuBean.getEffect() == secondMenu.round && values[0].length == 4 ){
                makePhotoBean.setFirstParams(mPGEditMenuBean.getFirstEffectKey(),mPGEditMenuBean.getKey(), getValueString(values[0][0],values[0][1],values[0][2],values[0][3]));
                makePhotoBean.setParams(mPGEditMenuBean.getEffectKey(),mPGEditMenuBean.getKey(), getValueString(values[0][0],values[0][1],values[0][2],values[0][3]));
            }else if(mPGEditMenuBean.getEffect() == secondMenu.line && values[0].length == 2 && values[1].length == 3 ){
                makePhotoBean.setFirstParams(mPGEditMenuBean.getFirstEffectKey(),mPGEditMenuBean.getParam1Key(), getValueString(values[0][0],values[0][1]));
                makePhotoBean.setFirstParams(mPGEditMenuBean.getFirstEffectKey(),mPGEditMenuBean.getParam2Key(), getValueString(values[1][0],values[1][1],values[1][2]));
                makePhotoBean.setParams(mPGEditMenuBean.getEffectKey(),mPGEditMenuBean.getParam1Key(), getValueString(values[0][0],values[0][1]));
                makePhotoBean.setParams(mPGEditMenuBean.getEffectKey(),mPGEditMenuBean.getParam2Key(), getValueString(values[1][0],values[1][1],values[1][2]));
            }
        }
        rendererMethodProxy.setMakePhotoBean(makePhotoBean);
        makePhotoBean.setFirstGpuCmd(mPGEditMenuBean.getFirstGpuCmd());
        // The main command is the fast command and the regular command joined by "|".
        makePhotoBean.setGpuCmd(mPGEditMenuBean.getFastGpuCmd() + "|" + mPGEditMenuBean.getGpuCmd());
        if(mPGEditMenuBean.getStrongValue() != null){
            makePhotoBean.setParams(mPGEditMenuBean.getEffectKey(),mPGEditMenuBean.getStrongKey(),mPGEditMenuBean.getStrongValue());
            makePhotoBean.setFirstParams(mPGEditMenuBean.getFirstEffectKey(),mPGEditMenuBean.getStrongKey(),mPGEditMenuBean.getStrongValue());
        }
        rendererMethodProxy.setActionListener(actionListener);
        mSDKManager.showPhoto(rendererMethod);
    }

    /**
     * Makes the layout visible first, since an animation on a GONE view would not be seen.
     */
    private void showValueSeekLayout() {
        mSeekLayout.setVisibility(View.VISIBLE);
        mSeekLayout.showWithAnimation();
    }

    /**
     * Receives overlay drags: move updates the quick preview, and stop starts the
     * capture-and-render cycle through mHandler.
     */
    private PGEditTiltShiftView.TiltShiftViewListener mTiltShiftViewListener = new TiltShiftViewListener() {
        @Override
        public void move(float[]... values) {
            // Writes the geometry under the pre-pass effect key of the shared preview bean and
            // also into the menu bean, so saving and later renders use the latest drag. The
            // preview is then re-rendered.
            if(mPGEditMenuBean.getEffect() == secondMenu.round){
                mMakePhotoBean.setParams(mPGEditMenuBean.getPreEffectKey(),mPGEditMenuBean.getKey(), getValueString(values[0][0],values[0][1],values[0][2],values[0][3]));
                mPGEditMenuBean.setCircleValue(values[0][0],values[0][1],values[0][2],values[0][3]);
            }else if(mPGEditMenuBean.getEffect() == secondMenu.line){
                mMakePhotoBean.setParams(mPGEditMenuBean.getPreEffectKey(),mPGEditMenuBean.getParam1Key(), getValueString(values[0][0],values[0][1]));
                mMakePhotoBean.setParams(mPGEditMenuBean.getPreEffectKey(),mPGEditMenuBean.getParam2Key(), getValueString(values[1][0],values[1][1],values[1][2]));
                mPGEditMenuBean.setLineValue(values[0][0],values[0][1],values[1][0],values[1][1],values[1][2]);
            }
            showEffectPhoto();
        }

        @Override
        public void stop(final float[]... values) {
            // Reads back the current GL frame as a bitmap at display size. On success it passes
            // that bitmap and the final geometry to mHandler as MAKE_TILT_SHIFT_PHOTO. A failed
            // read does nothing, so no fuller render follows that drag.
            GetRendererMethod rendererMethod = new GetRendererMethod();
            GLSurfaceViewOutputBitmapRendererMethodProxy rendererMethodProxy = new GLSurfaceViewOutputBitmapRendererMethodProxy();
            rendererMethod.setRendererMethodProxy(rendererMethodProxy);
            rendererMethodProxy.setSize(mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
            rendererMethodProxy.setActionListener(new OutputBitmapRendererMethodActionListener() {

                @Override
                public void fail() {

                }

                @Override
                public void success(Bitmap bitmap) {
                    Map<String,Object> map = new HashMap<String, Object>();
                    map.put("bitmap", bitmap);
                    map.put("values", values);
                    mHandler.obtainMessage(MAKE_TILT_SHIFT_PHOTO, map).sendToTarget();
                }
            });
            mSDKManager.showPhoto(rendererMethod);
        }
    };

    /**
     * After the base adds the items, the first one is underlined and its bean becomes current, so
     * a bean is in place before any item is tapped.
     */
    @Override
    protected void addSecondChildViews() {
        super.addSecondChildViews();
        int childCount = mSecondHorizontalLayout.getLinearContainer().getChildCount();
        for (int i = 0; i < childCount; i ++) {
            PGEditMenuItemWithValueView child = (PGEditMenuItemWithValueView) mSecondHorizontalLayout.getLinearContainer().getChildAt(i);
            // Only index 0 is acted on; the other iterations do nothing.
            if(i == 0){
                child.showDownLine();
                mLastSelectedView = child;
                mPGEditMenuBean = (PGEditTiltShiftMenuBean) mLastSelectedView.getTag();
            }
        }
    }

    /**
     * Adds the drag overlay, sized from the GL view and show bitmap, and a mask ImageView laid out
     * like the compare image view. It then renders the show bitmap into the GL view and, on
     * success, sizes and reveals that view on the UI thread with its touch listener. quitMenu
     * removes both added views.
     */
    @Override
    public void entrySecondMenu() {
        super.entrySecondMenu();

        mTiltShiftView = new PGEditTiltShiftView(mContext);
        mTiltShiftView.setWidthHeight(mCompareGLSurfaceView.getWidth(), mCompareGLSurfaceView.getHeight(), mBitmapManager.showBitmap.getWidth(), mBitmapManager.showBitmap.getHeight());
        mCompareGLSurfaceView.addView(mTiltShiftView);
        mMaskImageView = new ImageView(mContext);
        mMaskImageView.setLayoutParams(mCompareGLSurfaceView.getImageView().getLayoutParams());
        mCompareGLSurfaceView.addView(mMaskImageView);
        showGLSurfaceView(mBitmapManager.showBitmap, new OutputRendererMethodActionListener() {

            @Override
            public void fail() {

            }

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
        }, mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
    }


    /**
     * Returns the constructor's preview renderer, whose bean the drag listener and item taps edit.
     */
    @Override
    protected PGRendererMethod getPGRendererMethod() {
        return mBaseRendererMethod;
    }

    @Override
    protected float getShowCount() {
        return 3.0f;
    }

    /**
     * Back acts as Cancel while the seek layout is shown. It is ignored while the progress view is
     * up, which covers a save in flight. Otherwise it closes the menu.
     */
    @Override
    public void keyBack() {
        if(mSeekLayout.getVisibility() == View.VISIBLE){
            mOnClickListener.onClick(mCancelBtn);
        }else if(mProgressDialogView.getVisibility() == View.VISIBLE) {
        } else {
            quitMenu();
        }
    }

    /**
     * The none variant has nothing to render, so saving just closes the menu and returns false;
     * saveEffectPhoto then skips the render.
     */
    @Override
    protected boolean needMakePhoto() {
        if(mPGEditMenuBean.getEffect() == secondMenu.none){
            quitMenu();
            return false;
        }
        return true;
    }

    /**
     * Removes the overlay and mask, recycles the mask bitmap and shows the compare view. After the
     * image view's queue runs (post), it hides the GL view and re-renders the original bitmap at
     * that bitmap's own display size. Finally the preview proxy drops its bitmap reference.
     */
    @Override
    public void quitMenu() {
        super.quitMenu();

        backTopAndCenterWithAnimation();
        hideBottomSecondMenuWithAnimation();

        mCompareGLSurfaceView.removeView(mTiltShiftView);
        mCompareGLSurfaceView.removeView(mMaskImageView);
        resetMaskImageViewBitmap(null);
        mCompareGLSurfaceView.showCompareView();
        mCompareGLSurfaceView.getImageView().post(new Runnable() {
            @Override
            public void run() {
                mCompareGLSurfaceView.setGlSurfaceViewDownShowTouchListener();
                mCompareGLSurfaceView.hidePGGLSurfaceView();
                int size[] = mPhotoSizeManager.getShowPhotoSize(mBitmapManager.orgBitmap.getWidth(), mBitmapManager.orgBitmap.getHeight());
                mCompareGLSurfaceView.setGLSurfaceViewLayoutParam(size[0], size[1]);
                showGLSurfaceView(mBitmapManager.orgBitmap,null,size[0],size[1]);
            }
        });
        mRendererMethodProxy.setBitmap(null);
    }

    /**
     * Replays the bean's stored geometry through MAKE_TILT_SHIFT_PHOTO, in the same array shapes
     * the overlay reports. The map has no bitmap, so the mask is shown empty while the render
     * runs. The none variant just re-renders the plain effect.
     */
    @Override
    public void reloadPhoto() {
        if(mPGEditMenuBean.getEffect() == secondMenu.round){
            Map<String,Object> map = new HashMap<String, Object>();
            map.put("values", new float[][]{{mPGEditMenuBean.getCenterX(),mPGEditMenuBean.getCenterY(),mPGEditMenuBean.getInsideCircleR(),mPGEditMenuBean.getOutsideCircleR()}});
            mHandler.obtainMessage(MAKE_TILT_SHIFT_PHOTO, map).sendToTarget();
        }else if(mPGEditMenuBean.getEffect() == secondMenu.none){
            showEffectPhoto();
        }else if(mPGEditMenuBean.getEffect() == secondMenu.line){
            Map<String,Object> map = new HashMap<String, Object>();
            map.put("values", new float[][]{{mPGEditMenuBean.getParam1X(),mPGEditMenuBean.getParam1Y()},{mPGEditMenuBean.getParam2Degree(),mPGEditMenuBean.getParam2Width(),mPGEditMenuBean.getParam2Progress()}});
            mHandler.obtainMessage(MAKE_TILT_SHIFT_PHOTO, map).sendToTarget();
        }
    }

    /**
     * Shows the progress view and queues a job on the SDK manager whose only action is to call
     * makeBigPhoto on the UI thread; makeBigPhoto then queues the full-size render. Nothing is
     * queued when needMakePhoto returns false.
     */
    @Override
    public void saveEffectPhoto(final PGEditStepManager stepManager, final PGEditMenuActionListener menuActionListener) {
        if(needMakePhoto()){
            mProgressDialogView.setVisibility(View.VISIBLE);
            mSDKManager.makePhoto(new PGRendererMethod() {
                @Override
                public void rendererAction() {
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            makeBigPhoto(stepManager,menuActionListener);
                        }
                    });
                }
            });
        }
    }

    /**
     * Swaps in the new show bitmap and keeps the old one in mTempBitmap. On the UI thread the
     * image view receives the new bitmap before the old one is recycled; then the menu closes,
     * progress hides and the listener is told saveEffectEnd.
     */
    @Override
    protected void saveEffectPhotoSuccess(Bitmap showBitmap, final PGEditMenuActionListener menuActionListener) {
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

    private View.OnClickListener mSecondClickListener;

    /**
     * Built once and reused for every item.
     */
    @Override
    protected View.OnClickListener getSecondClickListener() {
        if(mSecondClickListener == null){
            mSecondClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any item tap first hides the compare view if its image is showing.
                    if(mCompareGLSurfaceView.getImageView().getVisibility() == View.VISIBLE)
                        mCompareGLSurfaceView.hideCompareView();
                    // Records the outgoing effect and the tapped bean's strength for Cancel. It
                    // also resets the preview bean to the tapped variant's pre-pass command with
                    // no params.
                    mLastEffect = mPGEditMenuBean.getEffect();
                    mPGEditMenuBean = (PGEditTiltShiftMenuBean) v.getTag();
                    mLastStrongValue = mPGEditMenuBean.getStrongValue();
                    mLastStrongTag = mPGEditMenuBean.getStrongTag();
                    mMakePhotoBean.clearAllParams();
                    mMakePhotoBean.setGpuCmd(mPGEditMenuBean.getPreGpuCmd());
                    if(mPGEditMenuBean.getEffect() == secondMenu.round){
                        // Snapshots the circle for Cancel, attaches the drag listener and draws
                        // the circle overlay from the bean.
                        mLastCenterX = mPGEditMenuBean.getCenterX();
                        mLastCenterY = mPGEditMenuBean.getCenterY();
                        mLastInsideCircleR = mPGEditMenuBean.getInsideCircleR();
                        mLastOutsideCircleR = mPGEditMenuBean.getOutsideCircleR();
                        mTiltShiftView.setTilfShiftViewListener(mTiltShiftViewListener);
                        mTiltShiftView.initCircleTiltShift(mPGEditMenuBean.getCenterX(),mPGEditMenuBean.getCenterY(),mPGEditMenuBean.getInsideCircleR(),mPGEditMenuBean.getOutsideCircleR());
                        // The old listener is removed before reset and setPosition, so no listener
                        // from an earlier tap is attached during those calls.
                        mSeekBar.setOnSeekChangeListener(null);
                        mSeekBar.reset();
                        mSeekBar.setPosition(mPGEditMenuBean.getStrongTag());
                        showValueSeekLayout();
                        mSeekBar.setOnSeekChangeListener(new PGEditTiltShiftSeekBar.OnSeekChangeListener() {

                            @Override
                            public void onSeekStopped(String value, int location) {
                                // location indexes the parallel Values and Tags arrays; e.g. a
                                // Values entry of 0.5f is stored as "0.5". The render reuses the
                                // last captured geometry in mCurrentValues.
                                float realValue = Values[location];
                                mPGEditMenuBean.setStrongValue(String.valueOf(realValue));
                                mPGEditMenuBean.setStrongTag(Tags[location]);
                                showTiltShiftPhoto(mCurrentValues,null);
                            }

                            @Override
                            public void onSeekChanged(String value, int location) {
                            }
                        });
                        // This item becomes the last-selected one only on Confirm; until then it
                        // is just the pending choice.
                        mCurrentSelectedView = (PGEditMenuItemWithValueView) v;
                    }else if(mPGEditMenuBean.getEffect() == secondMenu.none){
                        showEffectPhoto();
                        if(mTiltShiftView != null){
                            mTiltShiftView.setTilfShiftViewListener(null);
                        }
                        if(mLastSelectedView != null){
                            mLastSelectedView.hideDownLine();
                            mLastSelectedView.setValue(null);
                        }
                        mCurrentSelectedView = (PGEditMenuItemWithValueView) v;
                        mCurrentSelectedView.showDownLine();
                        mLastSelectedView = mCurrentSelectedView;
                    }else if(mPGEditMenuBean.getEffect() == secondMenu.line){

                        // Snapshots the line geometry for Cancel, then sets up the overlay and
                        // seek bar. The seek handler works like the round one.
                        mParam1X = mPGEditMenuBean.getParam1X();
                        mParam1Y = mPGEditMenuBean.getParam1Y();
                        mParam2Degree = mPGEditMenuBean.getParam2Degree();
                        mParam2Width = mPGEditMenuBean.getParam2Width();
                        mParam2Progress = mPGEditMenuBean.getParam2Progress();
                        mTiltShiftView.setTilfShiftViewListener(mTiltShiftViewListener);
                        mTiltShiftView.initLineTiltShift(new float[]{mPGEditMenuBean.getParam1X(),mPGEditMenuBean.getParam1Y()},new float[]{mPGEditMenuBean.getParam2Degree(),mPGEditMenuBean.getParam2Width(),mPGEditMenuBean.getParam2Progress()});
                        showValueSeekLayout();
                        mSeekBar.reset();
                        mSeekBar.setPosition(mPGEditMenuBean.getStrongTag());
                        mSeekBar.setOnSeekChangeListener(new PGEditTiltShiftSeekBar.OnSeekChangeListener() {

                            @Override
                            public void onSeekStopped(String value, int location) {
                                float realValue = Values[location];
                                mPGEditMenuBean.setStrongValue(String.valueOf(realValue));
                                mPGEditMenuBean.setStrongTag(Tags[location]);
                                showTiltShiftPhoto(mCurrentValues,null);
                            }

                            @Override
                            public void onSeekChanged(String value, int location) {
                            }
                        });
                        mCurrentSelectedView = (PGEditMenuItemWithValueView) v;
                    }
                }
            };
        }
        return mSecondClickListener;
    }

    /**
     * Looks up the seek layout, seek bar and buttons by resource name. It styles the bar with the
     * tag labels, text size and thumb, and routes both buttons to mOnClickListener.
     */
    @Override
    public void setActivity(final Activity activity) {
        super.setActivity(activity);
        mSeekLayout = (PGEditSeekbarLayout) activity.findViewById(PGEditTools.getId(mContext, "tiltshift_seekbar_layout"));
        mSeekBar = (PGEditTiltShiftSeekBar) mSeekLayout.findViewById(PGEditTools.getId(mContext, "seek_bar"));
        mSeekBar.setTextHeight(mContext.getResources().getDimension(PGEditTools.getDimen(mContext, "pg_sdk_edit_tilt_shift_seekbar_text_size")));
        mSeekBar.setTags(PGEditTiltShiftMenuBean.Tags);
        mSeekBar.setThumbDrawable(mContext.getResources().getDrawable(PGEditTools.getDrawable(mContext, "pg_sdk_edit_tilt_shift_seekbar_thumb")));
        mCancelBtn = mSeekLayout.findViewById(PGEditTools.getId(mContext, "cancel"));
        mCancelBtn.setOnClickListener(mOnClickListener);
        mConfirmBtn = mSeekLayout.findViewById(PGEditTools.getId(mContext, "confirm"));
        mConfirmBtn.setOnClickListener(mOnClickListener);
    }

    /**
     * Once the second menu has animated in, gives the preview proxy the current show bitmap and
     * display size so preview renders have input. It also stops the compare view's touch handling.
     */
    @Override
    protected void showSecondAnimationEnd() {
        mRendererMethodProxy.setBitmap(mBitmapManager.showBitmap);
        mRendererMethodProxy.setShowWidthHeight(mPhotoSizeManager.getPhotoShowWidth(),mPhotoSizeManager.getPhotoShowHeight());
        mCompareGLSurfaceView.setStopTouchListener();
    }

    /**
     * Builds a fresh make bean from the bean's stored geometry rather than from mCurrentValues,
     * with the same key layout as showTiltShiftPhoto. makeBigPhoto uses it for the full-size
     * render.
     */
    @Override
    protected MakePhotoBean getMakePhotoBean(){
        TiltShiftMakePhotoBean makePhotoBean = new TiltShiftMakePhotoBean();
        makePhotoBean.setFirstMaxMakeSize(mPGEditMenuBean.getFirstMaxSize());
        if(mPGEditMenuBean.getEffect() == secondMenu.round){
            makePhotoBean.setFirstParams(mPGEditMenuBean.getFirstEffectKey(),mPGEditMenuBean.getKey(), getValueString(mPGEditMenuBean.getCenterX(),mPGEditMenuBean.getCenterY(),mPGEditMenuBean.getInsideCircleR(),mPGEditMenuBean.getOutsideCircleR()));
            makePhotoBean.setParams(mPGEditMenuBean.getEffectKey(),mPGEditMenuBean.getKey(), getValueString(mPGEditMenuBean.getCenterX(),mPGEditMenuBean.getCenterY(),mPGEditMenuBean.getInsideCircleR(),mPGEditMenuBean.getOutsideCircleR()));
        }else if(mPGEditMenuBean.getEffect() == secondMenu.line){
            makePhotoBean.setFirstParams(mPGEditMenuBean.getFirstEffectKey(),mPGEditMenuBean.getParam1Key(), getValueString(mPGEditMenuBean.getParam1X(),mPGEditMenuBean.getParam1Y()));
            makePhotoBean.setFirstParams(mPGEditMenuBean.getFirstEffectKey(),mPGEditMenuBean.getParam2Key(), getValueString(mPGEditMenuBean.getParam2Degree(),mPGEditMenuBean.getParam2Width(),mPGEditMenuBean.getParam2Progress()));
            makePhotoBean.setParams(mPGEditMenuBean.getEffectKey(),mPGEditMenuBean.getParam1Key(), getValueString(mPGEditMenuBean.getParam1X(),mPGEditMenuBean.getParam1Y()));
            makePhotoBean.setParams(mPGEditMenuBean.getEffectKey(),mPGEditMenuBean.getParam2Key(), getValueString(mPGEditMenuBean.getParam2Degree(),mPGEditMenuBean.getParam2Width(),mPGEditMenuBean.getParam2Progress()));
        }
        makePhotoBean.setFirstGpuCmd(mPGEditMenuBean.getFirstGpuCmd());
        // Same "|" join of the fast and regular commands as in the preview path.
        makePhotoBean.setGpuCmd(mPGEditMenuBean.getFastGpuCmd() + "|" + mPGEditMenuBean.getGpuCmd());
        if(mPGEditMenuBean.getStrongValue() != null){
            makePhotoBean.setParams(mPGEditMenuBean.getEffectKey(),mPGEditMenuBean.getStrongKey(),mPGEditMenuBean.getStrongValue());
            makePhotoBean.setFirstParams(mPGEditMenuBean.getFirstEffectKey(),mPGEditMenuBean.getStrongKey(),mPGEditMenuBean.getStrongValue());
        }

        return makePhotoBean;
    }
}

/*
 * Works out the screen area where a tap may trigger a shot, and forwards touches on a child touch
 * view to an external gesture listener. Screen size comes from onLayout or setAllSize, preview
 * size only from setAllSize, minTop from the top bar height and maxBottom from the height minus
 * the bottom bar height. The tip view found at inflation gets this view as its
 * PreviewRectInterface, so it can ask getTouchTapRect for the area, which is null until every
 * value is valid. setHaveTouchScreen passes the touch-shot preference to the tip view and needs
 * onFinishInflate to have run.
 */
package com.renbenix.camera360.sony.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renbenix.camera360.base.BaseView;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.view.TapCaptureTipView;
import com.renbenix.camera360.camera.view.TapCaptureView;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.PreviewRectInterface;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.util.MathUtils;

import mineRio.Android.Camera360.R;

public class SonyTapCaptureView extends BaseView implements PreviewRectInterface {

    private boolean displayFrame = false;

    private TapCaptureTipView mTapCaptureTipView = null;

    private SizeInfo screenSize = null;
    private SizeInfo previewSize = null;

    //点拍区域的最小顶部位置
    private int minTop = -100;
    //最大显示高度 用来显示出点拍徽标
    private int maxBottom = -100;
    //底部栏高度
    private int bottomHeight = 0;


    //是否开启点拍点对焦
    private boolean haveTouchScreen = false;

    public SonyTapCaptureView(Context context) {
        super(context);
        minTop =  getContext().getResources().getDimensionPixelSize(R.dimen.top_menu_bar_height);
        bottomHeight = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_bar_def_height);
    }

    public SonyTapCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        minTop =  getContext().getResources().getDimensionPixelSize(R.dimen.top_menu_bar_height);
        bottomHeight = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_bar_def_height);
    }

    private GestureDetector mGestureDetector;
    private View mTouchView;

    /**
     * Landscape-ordered sizes: the larger side goes into pw or sw, the smaller into ph or sh.
     */
    private int pw = -1;
    private int ph = -1;
    private int sw = -1;
    private int sh = -1;

    private Rect previewRect = null;

    /**
     * 只获取可点拍的区域，而不是取得预览区的矩形区域
     */
    private Rect getOnlyTouchShootTapRect(){
        // With previewRect set and displayFrame on, that rect is the base; otherwise the size from
        // MathUtils.scaleSizeToBound is centered on the screen.
        if(previewRect != null && displayFrame) {
            int left = previewRect.left;
            int top = previewRect.top;
            int bottom = previewRect.bottom;
            int right = previewRect.right;
            if(top<minTop){
                top = minTop;
            }
            // Bottom is lowered to maxBottom only when maxBottom lies below top, so this clamp
            // never inverts the rect and a maxBottom still at -100 is ignored.
            if(maxBottom > top && bottom > maxBottom){
                bottom = maxBottom;
            }
            return new Rect(left,top,right,bottom);
        }else{
            // Example: a 1080x1920 screen with a scaled size of 1080x1440 gives left 0, top 240,
            // right 1080, bottom 1680; with maxBottom 1520 the bottom becomes 1520.
            SizeInfo scaleRect = MathUtils.scaleSizeToBound(previewSize,screenSize);
            int left = (screenSize.getWidth()-scaleRect.getWidth())/2;
            int top = (screenSize.getHeight()-scaleRect.getHeight())/2;
            int bottom = top+scaleRect.getHeight();
            int right = left+scaleRect.getWidth();
            if(top<minTop){
                top = minTop;
            }
            if(maxBottom > top && bottom > maxBottom){
                bottom = maxBottom;
            }
            return new Rect(left,top,right,bottom);
        }
    }

    /**
     * Fails on missing or invalid sizes and on minTop or maxBottom below -10, which the -100 start
     * values fail until they are computed.
     */
    private boolean isParamLegal(){
        if(!SizeInfo.isValidSize(screenSize)){
            return false;
        }
        if(!SizeInfo.isValidSize(previewSize)){
            return false;
        }
        if(minTop < -10){
            return false;
        }
        if(maxBottom < -10){
            return false;
        }
        return true;
    }

    /**
     * Returns previewRect as is, which may be null.
     */
    @Override
    public Rect getFrameRect(){
        return previewRect;
    }

    /**
     * Returns null until isParamLegal passes, so callers must handle a null area.
     */
    @Override
    public Rect getTouchTapRect(){
        if(!isParamLegal()){
            return null;
        }
        //只返回可点拍的区域
        return getOnlyTouchShootTapRect();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children are looked up here, so the layout must contain sony_tap_capture_tip_view
        // and sony_touch_view; the tip view starts with the stored touch-shot preference.
        mTapCaptureTipView = (TapCaptureTipView) findViewById(R.id.sony_tap_capture_tip_view);
        mTapCaptureTipView.setPreviewRectInterface(this);
        haveTouchScreen = CameraBusinessSettingModel.instance().getTouchScreenTakePic();
        mTapCaptureTipView.setTouchShotOn(haveTouchScreen);

        // Each callback returns the custom listener's result, or false when none is set, so that
        // listener alone decides whether a gesture is consumed.
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (mOnCustomGestureListener != null && mOnCustomGestureListener.onDown(e)) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mOnCustomGestureListener != null && mOnCustomGestureListener.onFling(e1, e2, velocityX, velocityY)) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mOnCustomGestureListener != null && mOnCustomGestureListener.onScroll(e1, e2, distanceX, distanceY)) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mOnCustomGestureListener != null && mOnCustomGestureListener.onSingleTapUp(e)) {
                    return true;
                }
                return false;
            }

        });
        mGestureDetector.setIsLongpressEnabled(true);

        mTouchView = findViewById(R.id.sony_touch_view);

        mTouchView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetector != null) {
                    return mGestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Screen size is rebuilt on the first layout or when bounds change; only a real change
        // reaches UIContants.changeScreen.
        if (screenSize == null || changed) {
            if (changed){
                UIContants.changeScreen(right - left, bottom - top);
            }
            screenSize = new SizeInfo(right - left, bottom - top);
            if (SizeInfo.isValidSize(screenSize)) {
                sw = screenSize.getWidth();
                sh = screenSize.getHeight();
                if (sw < sh) {
                    sw = screenSize.getHeight();
                    sh = screenSize.getWidth();
                }
                // Example: a view 1920 high with a 200 bottom bar gives maxBottom 1720.
                maxBottom = bottom - top - bottomHeight;
                setHaveTouchScreen(CameraBusinessSettingModel.instance().getTouchScreenTakePic());
            }
        }
    }

    /**
     * screenSize must not be null, since its height is read before any check; pw, ph, sw and sh
     * change only when all values are legal, while the preference is reapplied either way.
     */
    public void setAllSize(SizeInfo screenSize, SizeInfo previewSize) {
        this.screenSize = screenSize;
        this.previewSize = previewSize;
        this.maxBottom = screenSize.getHeight() - bottomHeight;
        if(isParamLegal()){
            pw = previewSize.getWidth();
            ph = previewSize.getHeight();
            if (pw < ph) {
                pw = previewSize.getHeight();
                ph = previewSize.getWidth();
            }
            sw = screenSize.getWidth();
            sh = screenSize.getHeight();
            if (sw < sh) {
                sw = screenSize.getHeight();
                sh = screenSize.getWidth();
            }

        }
        setHaveTouchScreen(CameraBusinessSettingModel.instance().getTouchScreenTakePic());
    }

    /**
     * Needs onFinishInflate to have set mTapCaptureTipView.
     */
    public void setHaveTouchScreen(boolean haveTouchScreen) {
        this.haveTouchScreen = haveTouchScreen;
        mTapCaptureTipView.setTouchShotOn(haveTouchScreen);
    }

    private TapCaptureView.OnCustomGestureListener mOnCustomGestureListener = null;

    /**
     * The listener is read on each gesture callback, so it can be replaced, or cleared with null,
     * at any time.
     */
    public void setOnCustomGentureListener(TapCaptureView.OnCustomGestureListener l) {
        mOnCustomGestureListener = l;
    }

}

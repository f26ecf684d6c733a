/*
 * Shows the latest thumbnail with a transition: the previous bitmap stays in the background view
 * while the new one moves in on the foreground view, and the background is cleared when that
 * animation ends. mLastBitmap remembers the previous bitmap, both to fill the background and to
 * decide whether there is anything to move from. Both child views rotate together through
 * setOrientation.
 */
package com.renbenix.camera360.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renbenix.camera360.lib.ui.RotateImageView;
import com.renbenix.camera360.ui.AnimUtils;

public class ThumbnailView extends FrameLayout {
    private RotateImageView mBackground;
    private RotateImageView mForeGround;
    private static final int TRAN_WHITE = 0xb2ffffff;
    private Bitmap mLastBitmap;
    /**
     * Clears the background once the move animation ends, so only the new thumbnail remains
     * visible.
     */
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if(mBackground != null){
                mBackground.setImageBitmap(null);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A one-pixel inset around both child views.
        setPadding(1,1,1,1);
        mBackground = new RotateImageView(context);
        mForeGround = new RotateImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mForeGround.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Children added later draw on top, so the foreground covers the background.
        addView(mBackground);
        addView(mForeGround);
    }
    public ThumbnailView(Context context) {
        this(context, null);
    }

    public RotateImageView getBackgroundView() {
        return mBackground;
    }
    public RotateImageView getForegroundView() {
        return mForeGround;
    }
    public void setOrientation(int degree, boolean animation) {
        mBackground.setOrientation(degree, animation);
        mForeGround.setOrientation(degree, animation);
    }

    /**
     * Animates only when the previous bitmap exists and is not recycled, so the first thumbnail
     * appears directly.
     */
    public void setThumb(Bitmap bitmap){
        if(mLastBitmap != null && !mLastBitmap.isRecycled()){
            setThumb(bitmap,true);
        }else {
            setThumb(bitmap,false);
        }
    }

    public void setThumb(Bitmap bitmap,boolean isTran){
        // A null or recycled bitmap clears both views and forgets the previous one, so the next
        // thumbnail appears without a transition.
        if(bitmap == null || bitmap.isRecycled()){
            mForeGround.setImageBitmap(null);
            mBackground.setImageBitmap(null);
            mLastBitmap = null;
        }else {
            if (mLastBitmap != null) {
                mBackground.setImageBitmap(mLastBitmap);
            } else {
                mBackground.setImageBitmap(null);
            }
            mForeGround.setImageBitmap(bitmap);
            if (isTran) {
                AnimUtils.moveUpToCenter(mForeGround, mAnimationListener);
            }else{
                // Without a transition the background is cleared at once, replacing the previous
                // bitmap set just above.
                mBackground.setImageBitmap(null);
            }
            mLastBitmap = bitmap;
        }
    }

}

/*
 * An ImageView that animates quarter turns and flips of its image and records the net effect in a
 * RotateAndMirrorInfoBean as a rotation in degrees plus mirror flags. rotateLeft and rotateRight
 * play a rotation together with a scale animation whose factor comes from init, so init must run
 * before the first quarter turn. rotateX and rotateY flip the view in 3D. A shared click flag
 * ignores further animated actions until the running animation ends.
 */
package us.renbenix.androidsdk.pgedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class PGEditRotateView extends ImageView {
    private LinearInterpolator linearInterpolator = new LinearInterpolator();
    /**
     * Current value of the view's rotation property, always a multiple of 90; rotateLeft can drive
     * it negative, and only the unanimated and right turns reset it to 0 at full circles.
     */
    private int mNowDegree;
    private RotateAndMirrorInfoBean mRamib = new RotateAndMirrorInfoBean();
    /**
     * Cleared when an animated action starts and set again by the listener below when its
     * animation ends; while false, the public actions do nothing.
     */
    private boolean mAbleOnClick = true;
    private ObjectAnimator mRotateXAnimator;
    private ObjectAnimator mRotateYAnimator;
    /**
     * True while the view is flipped about the matching axis. When exactly one flip is active, a
     * visible left turn needs the opposite sign on the rotation property.
     */
    private boolean isRotateX;
    private boolean isRotateY;

    private AnimatorListenerAdapter mAnimatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            mAbleOnClick = true;
        }
    };

    private void figureLeftRotateAndMirrorInfoBean(RotateAndMirrorInfoBean rmib) {
        figureRotateAndMirrorInfoBean(rmib, 270);
    }

    private void figureRightRotateAndMirrorInfoBean(RotateAndMirrorInfoBean rmib) {
        figureRotateAndMirrorInfoBean(rmib, 90);
    }

    private void figureRotateAndMirrorInfoBean(RotateAndMirrorInfoBean rmib, int rotate) {
        figureRotateAndMirrorInfoBean(rmib, rotate, false);
    }

    /**
     * Keeps at most one mirror flag set and rotate in 0 to 270. Turning a mirrored image adds 180,
     * e.g. mirrorX with rotate 0 turned left gives (0+270+180)%360 = 90. Mirroring both ways
     * equals a half turn, so both flags are cleared and 180 is added: rotate 90 with mirrorX, then
     * mirrorY, gives rotate 270 and no flags.
     */
    private void figureRotateAndMirrorInfoBean(RotateAndMirrorInfoBean rmib, int rotate, boolean mirrorx) {
        boolean have_mirror = rmib.mirrorX || rmib.mirrorY;

        if (rotate != 0) {
            rmib.rotate = rmib.rotate + rotate;
            if (have_mirror) {
                rmib.rotate = rmib.rotate + 180;
            }
            rmib.rotate = rmib.rotate % 360;
        } else {
            if (mirrorx) {
                rmib.mirrorX = !rmib.mirrorX;
            } else {
                rmib.mirrorY = !rmib.mirrorY;
            }

            if (rmib.mirrorX && rmib.mirrorY) {
                rmib.mirrorX = false;
                rmib.mirrorY = false;

                rmib.rotate = rmib.rotate + 180;
                rmib.rotate = rmib.rotate % 360;
            }
        }
    }

    private void figureRotateAndMirrorInfoBean(RotateAndMirrorInfoBean rmib, boolean mirrorx) {
        figureRotateAndMirrorInfoBean(rmib, 0, mirrorx);
    }

    private float scale;
    /**
     * The height and width are compared across, as after a quarter turn. The larger factor is kept
     * only if the turned image still fits. E.g. h=400, w=200, ivw=300, ivh=600 gives f1=0.75 and
     * f2=3; 3*400 exceeds 300, so scale becomes 0.75.
     */
    public void init(int h,int w,int ivh,int ivw){
        // the image is measured with its sides swapped, as after a quarter turn
        float f1 = ivw/ (float)h;
        float f2 = ivh/ (float)w;

        float cs = Math.max(f1,f2);

        if(cs * h <= ivw && cs * w <= ivh){
            scale = cs;
        }else{
            scale = Math.min(f1,f2);
        }
    }

    private void rotateScale(ObjectAnimator rotate) {
        ObjectAnimator scalex, scaley;

        // mNowDegree already holds the new angle here. Upright angles scale back from scale to 1,
        // and sideways ones go from 1 to scale; -90 % 180 is -90, so negative angles count as
        // sideways.
        if (mNowDegree % 180 == 0) {
            scalex = ObjectAnimator.ofFloat(this, "scaleX", scale, 1);
            scaley = ObjectAnimator.ofFloat(this, "scaleY", scale, 1);
        } else {
            scalex = ObjectAnimator.ofFloat(this, "scaleX", 1, scale);
            scaley = ObjectAnimator.ofFloat(this, "scaleY", 1, scale);
        }

        AnimatorSet as = new AnimatorSet();
        as.playTogether(rotate, scalex, scaley);
        as.setDuration(350);
        as.setInterpolator(linearInterpolator);
        as.addListener(mAnimatorListenerAdapter);
        as.start();
    }

    public static class RotateAndMirrorInfoBean {
        private boolean mirrorX;
        private boolean mirrorY;
        private int rotate;

        public int getRotate() {
            return rotate;
        }

        public boolean isMirrorX() {
            return mirrorX;
        }

        public boolean isMirrorY() {
            return mirrorY;
        }
    }

    public RotateAndMirrorInfoBean getRamib() {
        return mRamib;
    }

    public PGEditRotateView(Context context) {
        super(context);
    }

    public PGEditRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PGEditRotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void rotateLeft() {
        if (mAbleOnClick) {
            mAbleOnClick = false;

            // this_rotate is the exclusive or of the two flip flags.
            boolean this_rotate = false;
            if (isRotateX) {
                if (isRotateY) {
                    this_rotate = false;
                } else {
                    this_rotate = true;
                }
            } else {
                if (isRotateY) {
                    this_rotate = true;
                } else {
                    this_rotate = false;
                }
            }

            ObjectAnimator rotate = ObjectAnimator.ofFloat(this, "rotation", mNowDegree, this_rotate ? mNowDegree + 90 : mNowDegree - 90);

            if (this_rotate) {
                mNowDegree = mNowDegree + 90;
            } else {
                mNowDegree = mNowDegree - 90;
            }

            rotateScale(rotate);

            // The bean always gets a left quarter turn, whichever way the view property moved.
            figureLeftRotateAndMirrorInfoBean(mRamib);
        }
    }

    public void rotateRight() {
        if (mAbleOnClick) {
            mAbleOnClick = false;

            boolean this_rotate = false;
            if (isRotateX) {
                if (isRotateY) {
                    this_rotate = false;
                } else {
                    this_rotate = true;
                }
            } else {
                if (isRotateY) {
                    this_rotate = true;
                } else {
                    this_rotate = false;
                }
            }

            ObjectAnimator rotate = ObjectAnimator.ofFloat(this, "rotation", mNowDegree, this_rotate ? mNowDegree - 90 : mNowDegree + 90);

            if (this_rotate) {
                mNowDegree = mNowDegree - 90;
            } else {
                mNowDegree = mNowDegree + 90;
            }

            rotateScale(rotate);

            figureRightRotateAndMirrorInfoBean(mRamib);

            // Resets the angle at full circles so the scale test and later animations start from
            // 0.
            if (mNowDegree % 360 == 0) {
                mNowDegree = 0;
            }
        }
    }

    public void rotateRightNoWithAnimation() {
        // On API level 10 or below, the bitmap itself is rotated and replaced, and the old one is
        // recycled. Elsewhere, the rotation property is set at once with a zero-length animation.
        // Neither path checks the click flag or changes mRamib.
        if (Build.VERSION.SDK_INT <= 10){
            Bitmap b = ((BitmapDrawable) getDrawable()).getBitmap();

            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            setImageBitmap(Bitmap.createBitmap(b , 0, 0, b.getWidth(), b.getHeight(), matrix, true));
            b.recycle();
        }else{
            ObjectAnimator rotate = ObjectAnimator.ofFloat(this, "rotation", mNowDegree +90);
            rotate.setDuration(0);
            rotate.start();
        }

        mNowDegree = mNowDegree + 90;

        if (mNowDegree % 360 == 0) {
            mNowDegree = 0;
        }
    }

    
    public void rotateX() {
        if (mAbleOnClick) {
            mAbleOnClick = false;

            if (mRotateXAnimator == null) {
                // The animator is built once and reused. It turns about the vertical axis and
                // records mirrorX.
                mRotateXAnimator = ObjectAnimator.ofFloat(this, "rotationY", 0, 180);
                mRotateXAnimator.setDuration(350);
                mRotateXAnimator.setInterpolator(linearInterpolator);
                mRotateXAnimator.addListener(mAnimatorListenerAdapter);
            }

            // Each call continues from where the last one ended: 0 to 180, then 180 to 360.
            mRotateXAnimator.setFloatValues(isRotateX ? 180 : 0, isRotateX ? 360 : 180);
            mRotateXAnimator.start();

            isRotateX = isRotateX ? false : true;

            figureRotateAndMirrorInfoBean(mRamib, true);
        }
    }

    public void rotateY() {
        if (mAbleOnClick) {
            mAbleOnClick = false;

            if (mRotateYAnimator == null) {
                // Turns about the horizontal axis through negative angles, 0 to -180 and then -180
                // to -360, and records mirrorY.
                mRotateYAnimator = ObjectAnimator.ofFloat(this, "rotationX", 0, -180);
                mRotateYAnimator.setDuration(350);
                mRotateYAnimator.setInterpolator(linearInterpolator);
                mRotateYAnimator.addListener(mAnimatorListenerAdapter);
            }

            mRotateYAnimator.setFloatValues(isRotateY ? -180 : 0, isRotateY ? -360 : -180);
            mRotateYAnimator.start();

            isRotateY = isRotateY ? false : true;

            figureRotateAndMirrorInfoBean(mRamib, false);
        }
    }
}

/*
 * Adapts the face menu to a standalone self mode. The second menu appears without animation, and
 * the face-point step fades out the check view and title before fading in a feature title. The
 * confirm and cancel buttons are rewired to save or to leave, and leaving finishes the whole
 * activity. A successful save lays the new bitmap over the compare view and asks the preview
 * controller to save the photo, so both setters must be called before any save.
 */
package us.renbenix.androidsdk.pgedit.menu;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.adapter.AnimationAdapter;

import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.controller.PGEditCamera360PreviewController;
import us.renbenix.androidsdk.pgedit.manager.PGEditStepManager;

public class PGEditFaceMenuForSelfModeController extends PGEditFaceMenuController {

    private PGEditStepManager mStepManager;
    private PGEditCamera360PreviewController mPGEditController;
    /**
     * Cancel leaves the screen; the other button it is attached to, confirm, saves through the
     * step manager with no action listener.
     */
    private View.OnClickListener mCancelConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mFaceCancelTV == v) {
                quitMenu();
            } else {
                saveEffectPhoto(mStepManager, null);
            }
        }
    };


    @Override
    protected void showBottomSecondMenuWithAnimation() {
        // The first item row is made INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        addSecondChildViews();
        mSecondMenusLayout.setVisibility(View.VISIBLE);
        mFirstHorizontalLayout.setVisibility(View.INVISIBLE);
        mSecondBottomName.setText(mMenusBean.getName());
    }

    @Override
    protected void showPoint() {
        mShowPointIV.setVisibility(View.GONE);
        mSecondHorizontalLayout.setVisibility(View.GONE);
        // The check view and the title fade out over 250 ms each.
        AlphaAnimation checkFadeOut = new AlphaAnimation(1.0f, 0.0f);
        checkFadeOut.setDuration(250);
        mFaceCheckView.startAnimation(checkFadeOut);
        mFaceCheckView.setVisibility(View.GONE);
        AlphaAnimation nameFadeOut = new AlphaAnimation(1.0f, 0.0f);
        nameFadeOut.setDuration(250);
        nameFadeOut.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The title text changes only when its fade-out ends and then fades back in over
                // 250 ms, so the swap takes about 500 ms in all.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSecondBottomName.setText(mContext.getString(PGEditTools.getString(mContext, "pg_sdk_edit_face_feature")));
                        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                        fadeIn.setDuration(250);
                        mSecondBottomName.startAnimation(fadeIn);
                    }
                });

            }
        });
        mSecondBottomName.startAnimation(nameFadeOut);

        mMoveTipsTV.setVisibility(View.VISIBLE);
        // During the point step both buttons use the inherited mOnClickListener, and confirm reads
        // OK.
        mFaceConfirmTV.setOnClickListener(mOnClickListener);
        mFaceCancelTV.setOnClickListener(mOnClickListener);
        ((TextView) mFaceConfirmTV).setText(PGEditTools.getString(mContext, "pg_sdk_edit_ok"));
        addPositionView();
    }

    /**
     * Left empty so the top and centre areas stay in place.
     */
    @Override
    protected void moveTopAndCenterToUpWithAnimation() {

    }

    @Override
    protected void showSaveEffectView() {
        // The back view is hidden, and both buttons are shown with the save label and pointed at
        // mCancelConfirmListener.
        mBackMainView.setVisibility(View.GONE);
        mFaceConfirmTV.setVisibility(View.VISIBLE);
        mFaceCancelTV.setVisibility(View.VISIBLE);
        mFaceConfirmTV.setOnClickListener(mCancelConfirmListener);
        mFaceCancelTV.setOnClickListener(mCancelConfirmListener);
        ((TextView) mFaceConfirmTV).setText(PGEditTools.getString(mContext, "pg_sdk_edit_save"));
    }

    @Override
    protected void hideFaceCancelConfirm() {
        // The buttons stay visible here and are pointed back at the save and cancel behaviour with
        // the save label.
        mFaceConfirmTV.setOnClickListener(mCancelConfirmListener);
        mFaceCancelTV.setOnClickListener(mCancelConfirmListener);
        ((TextView) mFaceConfirmTV).setText(PGEditTools.getString(mContext, "pg_sdk_edit_save"));
    }

    @Override
    public void quitMenu() {
        // Quitting ends the whole activity instead of returning to a first menu.
        mActivity.finish();
    }

    private Bitmap mTempBitmap;

    @Override
    protected void saveEffectPhotoSuccess(Bitmap showBitmap, PGEditMenuActionListener menuActionListener) {
        // The old bitmap is held until the UI thread has shown the new one, and is then recycled.
        mTempBitmap = mBitmapManager.showBitmap;
        mBitmapManager.showBitmap = showBitmap;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An extra ImageView with the same layout as the compare image shows the new
                // bitmap on top, and the background view is cleared.
                ImageView addImageViewTemp = new ImageView(mContext);
                addImageViewTemp.setImageBitmap(mBitmapManager.showBitmap);
                addImageViewTemp.setLayoutParams(mCompareGLSurfaceView.getImageView().getLayoutParams());

                mCompareGLSurfaceView.addView(addImageViewTemp);
                mCompareGLSurfaceView.setImageViewPhoto(mBitmapManager.showBitmap);
                mBackgroundView.setImageBitmap(null);
                mTempBitmap.recycle();
                mTempBitmap = null;
                // Needs setPGEditCamera360previewController to have been called, since the
                // controller is used here without a check.
                mPGEditController.savePhotoForChanged();
            }
        });
    }

    public void setStepManager(PGEditStepManager stepManager) {
        this.mStepManager = stepManager;
    }

    public void setPGEditCamera360previewController(PGEditCamera360PreviewController cameraController) {
        this.mPGEditController = cameraController;
    }
}

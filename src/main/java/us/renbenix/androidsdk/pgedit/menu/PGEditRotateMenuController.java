/*
 * Runs the rotate and mirror editing step. Entering the second menu lays a rotate view over the
 * compare surface with the current bitmap, and the menu buttons send flip and rotate actions to
 * that view. getMakePhotoBean reads the view's mirror and rotate state into the render request.
 * When rendering succeeds, the new bitmap replaces the shown one on the UI thread, the layout is
 * resized to it, the menu closes and the old bitmap is recycled. quitMenu undoes the overlay, so
 * it relies on entrySecondMenu having created the rotate view.
 */
package us.renbenix.androidsdk.pgedit.menu;

import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;
import us.renbenix.androidsdk.pgedit.view.PGEditRotateView;

public class PGEditRotateMenuController extends
		PGEditBaseMenuController {
	private OnClickListener mSecondClickListener;

	private PGEditRotateView mRotateView;

	@Override
	public void entrySecondMenu() {
		super.entrySecondMenu();
		// A fresh rotate view is built on each entry and sized from the photo size manager's
		// display and orientation dimensions.
		this.mRotateView = new PGEditRotateView(this.mContext);
		this.mRotateView.init(this.mPhotoSizeManager.getPhotoShowHeight(),
				this.mPhotoSizeManager.getPhotoShowWidth(),
				this.mPhotoSizeManager.getPhotoVerticalHeight(),
				this.mPhotoSizeManager.getPhotoHorizontalWidth());
		this.mRotateView.setLayoutParams(this.mCompareGLSurfaceView
				.getImageView().getLayoutParams());
		this.mRotateView.setImageBitmap(this.mBitmapManager.showBitmap);
		this.mCompareGLSurfaceView.addView(this.mRotateView);
		// The compare view is hidden and its touch closed while the overlay is up; quitMenu
		// reverses both.
		this.mCompareGLSurfaceView.hideCompareView();
		this.mCompareGLSurfaceView.closeTouch();
	}

	@Override
	protected void showSecondAnimationEnd() {
		
	}

	@Override
	public void keyBack() {
		// Back is ignored while the progress dialog is visible, so a running render is not cut
		// short by leaving the menu.
		if(this.mProgressDialogView.getVisibility() != View.VISIBLE){
			quitMenu();
		}
	}

	@Override
	public void quitMenu() {
		super.quitMenu();
		this.mCompareGLSurfaceView.showCompareView();
		this.mCompareGLSurfaceView.openTouch();
		this.mCompareGLSurfaceView.removeView(mRotateView);
		// Clearing the view's bitmap drops its reference to the old showBitmap, which
		// saveEffectPhotoSuccess recycles right after quitMenu returns.
		this.mRotateView.setImageBitmap(null);
		backTopAndCenterWithAnimation();
		hideBottomSecondMenuWithAnimation();
	}

	private Bitmap mTempBitmap;
	
	
	@Override
	protected void saveEffectPhotoSuccess(final Bitmap showBitmap,final PGEditMenuActionListener menuActionListener) {
		
		// The old bitmap is held until the runnable has swapped in the new one; recycling it
		// earlier would leave views drawing a recycled bitmap.
		this.mTempBitmap = this.mBitmapManager.showBitmap;
		
		this.mBitmapManager.showBitmap = showBitmap;
		
		this.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Sizes are recomputed from the new bitmap because a 90-degree turn swaps width
				// and height.
				mPhotoSizeManager.countPhotoSize(
						mBitmapManager.showBitmap.getWidth(), mBitmapManager.showBitmap.getHeight());
				mCompareGLSurfaceView.setImageViewLayoutParam(
						mPhotoSizeManager.getPhotoShowWidth(),
						mPhotoSizeManager.getPhotoShowHeight());
				mCompareGLSurfaceView.setImageViewPhoto(mBitmapManager.showBitmap);
				quitMenu();
				mProgressDialogView.setVisibility(View.GONE);
				menuActionListener.saveEffectEnd();
				
				// 释放临时图片资源
				mTempBitmap.recycle();
				mTempBitmap = null;
			}

		});
	}


	@Override
	protected MakePhotoBean getMakePhotoBean() {
		MakePhotoBean mMakePhotoBean = new MakePhotoBean();
		// The normal effect leaves colours alone, so only the mirror flags and rotation change the
		// output.
		mMakePhotoBean.setGpuCmd("Effect=Normal");
		mMakePhotoBean.setMirrorX(this.mRotateView.getRamib().isMirrorX());
		mMakePhotoBean.setMirrorY(this.mRotateView.getRamib().isMirrorY());
		mMakePhotoBean.setRotate(this.mRotateView.getRamib().getRotate());
		return mMakePhotoBean;
	}

	@Override
	protected void setMakePhotoBeanRotate(String rotateValue,MakePhotoBean makePhotoBean) {
		// The degree from rotateValue is added to the existing rotation, and exactly 360 wraps to
		// 0; for example, 270 plus 90 gives 0.
		int mRotate = makePhotoBean.getRotate();
		mRotate += PGEditTools.getRotatedDegree(rotateValue);
		if (mRotate == 360) {
			mRotate = 0;
		} 
		makePhotoBean.setRotate(mRotate);
	}

	@Override
	public void reloadPhoto() {
		
	}
	
	
	@Override
	protected float getShowCount() {
		return 4f;
	}

	@Override
	protected OnClickListener getSecondClickListener() {
		// The listener is made once and reused. Each button's tag is a PGEditMenuBean whose effect
		// picks the rotate view action, and any other effect does nothing.
		if (this.mSecondClickListener == null) {
			this.mSecondClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					final PGEditMenuBean mPGEditMenuBean = (PGEditMenuBean) v
							.getTag();
					if (mPGEditMenuBean.getEffect() == PGEditManifestEnum.secondMenu.rotateY) {
						mRotateView.rotateY();
					} else if (mPGEditMenuBean.getEffect() == PGEditManifestEnum.secondMenu.rotateX) {
						mRotateView.rotateX();

					} else if (mPGEditMenuBean.getEffect() == PGEditManifestEnum.secondMenu.rotateRight) {
						mRotateView.rotateRight();

					} else if (mPGEditMenuBean.getEffect() == PGEditManifestEnum.secondMenu.rotateLeft) {
						mRotateView.rotateLeft();

					}
				}
			};
		}
		return this.mSecondClickListener;
	}

	@Override
	protected PGRendererMethod getPGRendererMethod() {
		return null;
	}
}

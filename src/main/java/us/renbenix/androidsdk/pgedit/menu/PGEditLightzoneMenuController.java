/*
 * Drives a second-level edit menu where each item tunes one effect held in one of six ordered
 * slots. Confirmed values live per slot in mMakePhotoBeanArray, and the slots are joined in index
 * order into a pipe-separated GPU command plus a merged parameter set. Picking an item opens the
 * seek bar and rebuilds the preview bean. When earlier slots are active, those slots are rendered
 * once into a bitmap, so the live preview only reapplies the current and later slots. Seek moves
 * write parameters and refresh the preview; cancel restores the opening value, confirm stores it
 * into its slot, and getMakePhotoBean merges every slot for the final render.
 */
package us.renbenix.androidsdk.pgedit.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.ui.widget.MenuItemWithValueView;
import com.renbenix.ui.widget.SeekBar;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;
import us.renbenix.androidsdk.pgedit.bean.ParamsBean;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod;
import us.renbenix.androidsdk.pgedit.rendererMethod.GLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.rendererMethod.InputBitmapRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.view.PGEditSeekbarLayout;

public class PGEditLightzoneMenuController extends PGEditBaseMenuController {
	/**
	 * Preview renderer returned by getPGRendererMethod; it draws through mRendererMethodProxy,
	 * whose bitmap and bean are swapped as items are selected.
	 */
	private BaseRendererMethod mBaseRendererMethod;

	/**
	 * Slots indexed by the menu bean's getIndex(); a null slot means that effect is at its default
	 * and is left out of every command. Confirm indexes this array directly, so indexes must fall
	 * in 0..5.
	 */
	private MakePhotoBean[] mMakePhotoBeanArray;
	private PGEditSeekbarLayout mSeekLayout;
	private SeekBar mSeekBar;
	private View mCancelBtn;
	private View mConfirmBtn;
	/**
	 * Value the current item had when its seek bar opened; cancel writes it back.
	 */
	private float mLastValue;
	private PGEditMenuBean.PGEditLightzoneMenuBean mCurrentLightzoneMenuBean;
	private MenuItemWithValueView mCurrentItemView;
	/**
	 * Command for enhance or skin including the current slot; it is used when the seek value
	 * differs from the default.
	 */
	private String mHasEnhanceSkinGpuCmd;
	/**
	 * Same chain without the current slot, or "Effect=Normal" when nothing else remains; it is
	 * used at the default value.
	 */
	private String mNotHasEnhanceSkinGpuCmd;
	private GLSurfaceViewInputBitmapRendererMethodProxy mRendererMethodProxy;
	/**
	 * Bean the GL proxy renders from. The pre-render callback replaces it, so it is always
	 * re-registered with the proxy when reassigned.
	 */
	private MakePhotoBean mMakePhotoBean;
	private ImageView mBackgroundView;
	private View.OnClickListener mSecondClickListener;
	private Bitmap mTempBitmap;
	/**
	 * Incremented on each item click; an async pre-render whose captured token no longer matches
	 * belongs to an older selection and is dropped.
	 */
	private int mPrefixRenderToken;

	public PGEditLightzoneMenuController() {
		mMakePhotoBeanArray = new MakePhotoBean[6];
		mBaseRendererMethod = new BaseRendererMethod();
		mRendererMethodProxy = new GLSurfaceViewInputBitmapRendererMethodProxy();
		mBaseRendererMethod.setRendererMethodProxy(mRendererMethodProxy);

		mMakePhotoBean = new MakePhotoBean();
		mRendererMethodProxy.setMakePhotoBean(mMakePhotoBean);
	}

	@Override
	protected View.OnClickListener getSecondClickListener() {
		if (mSecondClickListener == null) {
			mSecondClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCompareGLSurfaceView.getImageView().getVisibility() == View.VISIBLE) {
						mCompareGLSurfaceView.hideCompareView();
					}

					mCurrentItemView = (MenuItemWithValueView) v;
					mCurrentLightzoneMenuBean = (PGEditMenuBean.PGEditLightzoneMenuBean) v.getTag();
					mLastValue = mCurrentLightzoneMenuBean.getValue();

					// Preview params are rebuilt from scratch out of every confirmed slot in the
					// loop below.
					mMakePhotoBean.clearAllParams();

					mRendererMethodProxy.setBitmap(mBitmapManager.showBitmap);
					// The listener is detached while the bar is reset and reconfigured, and
					// reattached afterwards, so change events raised by these calls are not
					// handled as user seeks.
					mSeekBar.setOnSeekChangeListener(null);
					mSeekBar.reset();
					mSeekBar.setSeekLength(Math.round(mCurrentLightzoneMenuBean.getMin()), Math
							.round(mCurrentLightzoneMenuBean.getMax()), Math.round
							(mCurrentLightzoneMenuBean.getDef()), mCurrentLightzoneMenuBean
							.getStep());
					mSeekBar.setValue(mCurrentLightzoneMenuBean.getValue());
					showValueSeekLayout();
					mSeekBar.setOnSeekChangeListener(mOnSeekChangedListener);

					MakePhotoBean bean = new MakePhotoBean();
					final MakePhotoBean sufMakePhotoBean = new MakePhotoBean();
					final int renderToken = ++mPrefixRenderToken;
					StringBuilder beforeGpuCmdBuilder = new StringBuilder();
					final StringBuilder sufGpuCmd = new StringBuilder();
					StringBuilder hasEnhanceSkinGpuCmdBuilder = new StringBuilder();
					StringBuilder notHasEnhanceSkinGpuCmdBuilder = new StringBuilder();
					final StringBuffer sufNotHasEnhanceSkinGpuCmd = new StringBuffer();
					// Splits slots around the current index. Example: slots 0 and 3 confirmed,
					// current index 2 unconfirmed: has = c0|c2|c3|, not = c0|c3|, before = c0|,
					// suf = c2|c3|, sufNot = c3|. Slot params go to mMakePhotoBean, and also to
					// bean or sufMakePhotoBean depending on the side.
					for (int i = 0; i < mMakePhotoBeanArray.length; i++) {
						if (mMakePhotoBeanArray[i] != null) {
							hasEnhanceSkinGpuCmdBuilder.append(mMakePhotoBeanArray[i]
									.getGpuCmd()).append("|");
							if (i != mCurrentLightzoneMenuBean.getIndex()) {
								notHasEnhanceSkinGpuCmdBuilder.append(mMakePhotoBeanArray[i]
										.getGpuCmd()).append("|");
							}
							for (ParamsBean paramsBean : mMakePhotoBeanArray[i].getParamsMap().values()) {
								mMakePhotoBean.setParams(paramsBean.getEffectKey(), paramsBean.getKey(), paramsBean
										.getValue());
							}
							if (i < mCurrentLightzoneMenuBean.getIndex()) {
								beforeGpuCmdBuilder.append(mMakePhotoBeanArray[i].getGpuCmd()).append("|");
								for (ParamsBean paramsBean : mMakePhotoBeanArray[i].getParamsMap().values()) {
									bean.setParams(paramsBean.getEffectKey(), paramsBean.getKey(), paramsBean
											.getValue());
								}
							} else {
								sufGpuCmd.append(mMakePhotoBeanArray[i].getGpuCmd())
										.append("|");
								if (i != mCurrentLightzoneMenuBean.getIndex()) {
									sufNotHasEnhanceSkinGpuCmd.append(mMakePhotoBeanArray[i].getGpuCmd()).append("|");
								}
								for (ParamsBean paramsBean : mMakePhotoBeanArray[i].getParamsMap().values()) {
									sufMakePhotoBean.setParams(paramsBean.getEffectKey(), paramsBean.getKey(),
											paramsBean.getValue());
								}
							}
						} else if (i == mCurrentLightzoneMenuBean.getIndex()) {
							hasEnhanceSkinGpuCmdBuilder.append(mCurrentLightzoneMenuBean.getGpuCmd()).append("|");
							sufGpuCmd.append(mCurrentLightzoneMenuBean.getGpuCmd()).append("|");
						}

					}

					// Has always ends with a pipe here, because the current index either holds a
					// slot or appends its own command.
					hasEnhanceSkinGpuCmdBuilder.delete(hasEnhanceSkinGpuCmdBuilder.length() - 1, hasEnhanceSkinGpuCmdBuilder
							.length());
					if (notHasEnhanceSkinGpuCmdBuilder.length() != 0) {
						notHasEnhanceSkinGpuCmdBuilder.delete(notHasEnhanceSkinGpuCmdBuilder.length() - 1,
								notHasEnhanceSkinGpuCmdBuilder.length());
					}
					// Only enhance and skin toggle their own command in and out; other effects
					// just change parameter values.
					if (mCurrentLightzoneMenuBean.getEffect() == PGEditManifestEnum
							.secondMenu.enhance
							|| mCurrentLightzoneMenuBean.getEffect() == PGEditManifestEnum
							.secondMenu.skin) {
						mHasEnhanceSkinGpuCmd = hasEnhanceSkinGpuCmdBuilder.toString();
						if (notHasEnhanceSkinGpuCmdBuilder.length() == 0) {
							mNotHasEnhanceSkinGpuCmd = "Effect=Normal";
						} else {
							mNotHasEnhanceSkinGpuCmd = notHasEnhanceSkinGpuCmdBuilder.toString();
						}
					}
					// Full chain preview; it stays in effect only when no earlier slot exists,
					// otherwise the callback below replaces it.
					mMakePhotoBean.setGpuCmd(hasEnhanceSkinGpuCmdBuilder.toString());

					if (beforeGpuCmdBuilder.length() != 0) {
						//当前项之前已有效果时，先渲染前面的效果，再以结果图作为后续效果的输入

						beforeGpuCmdBuilder.delete(beforeGpuCmdBuilder.length() - 1, beforeGpuCmdBuilder.length());
						bean.setGpuCmd(beforeGpuCmdBuilder.toString());

						// One-shot renderer that applies only the earlier slots to showBitmap; its
						// output becomes the GL input bitmap.
						BaseRendererMethod baseRendererMethod = new BaseRendererMethod();
						InputBitmapRendererMethodProxy inputBitmapRendererMethodProxy = new InputBitmapRendererMethodProxy();
						baseRendererMethod.setRendererMethodProxy(inputBitmapRendererMethodProxy);
						inputBitmapRendererMethodProxy.setBitmap(mBitmapManager.showBitmap);
						inputBitmapRendererMethodProxy.setMakePhotoBean(bean);
						inputBitmapRendererMethodProxy.setActionListener(new BaseRendererMethod
								.OutputBitmapRendererMethodActionListener() {
							@Override
							public void success(Bitmap bitmap) {
								// A newer click has rebuilt the state, so this bitmap would pair
								// with the wrong commands.
								if (renderToken != mPrefixRenderToken) {
									return;
								}
								// Suf always holds at least the current item's command, since the
								// current index falls in the else branch of the loop.
								sufGpuCmd.delete(sufGpuCmd.length() - 1, sufGpuCmd.length());

								if (sufNotHasEnhanceSkinGpuCmd.length() != 0) {
									sufNotHasEnhanceSkinGpuCmd.delete(sufNotHasEnhanceSkinGpuCmd.length() - 1, sufNotHasEnhanceSkinGpuCmd
											.length());
								}
								if (mCurrentLightzoneMenuBean.getEffect() == PGEditManifestEnum
										.secondMenu.enhance
										|| mCurrentLightzoneMenuBean.getEffect() == PGEditManifestEnum
										.secondMenu.skin) {
									// Recomputed relative to the pre-rendered input, so the
									// earlier slots are not applied a second time.
									mHasEnhanceSkinGpuCmd = sufGpuCmd.toString();
									if (sufNotHasEnhanceSkinGpuCmd.length() == 0) {
										mNotHasEnhanceSkinGpuCmd = "Effect=Normal";
									} else {
										mNotHasEnhanceSkinGpuCmd = sufNotHasEnhanceSkinGpuCmd.toString();
									}
								}

								sufMakePhotoBean.setGpuCmd(sufGpuCmd.toString());
								// From here the preview renders only the current and later slots
								// on top of the pre-rendered bitmap.
								mMakePhotoBean = sufMakePhotoBean;
								mRendererMethodProxy.setMakePhotoBean(mMakePhotoBean);
								mRendererMethodProxy.setBitmap(bitmap);
							}

							@Override
							public void fail() {

							}
						});
						mSDKManager.makePhoto(baseRendererMethod);
					}

				}
			};
		}
		return mSecondClickListener;
	}

	@Override
	protected boolean needMakePhoto() {
		// Returns true when any slot is confirmed; with none, it leaves the menu and returns
		// false.
		boolean bl = false;
		for (int i = 0; i < mMakePhotoBeanArray.length; i++) {
			if (mMakePhotoBeanArray[i] != null) {
				bl = true;
				break;
			}
		}
		if (!bl) {
			quitMenu();
		}
		return bl;
	}

	@Override
	public void keyBack() {
		// Back while the seek bar is visible acts as cancel; otherwise it quits unless the
		// progress dialog is showing.
		if (mSeekLayout.getVisibility() == View.VISIBLE) {
			mOnClickListener.onClick(mCancelBtn);
		} else if (mProgressDialogView.getVisibility() != View.VISIBLE) {
			quitMenu();
		}
	}

	@Override
	protected MakePhotoBean getMakePhotoBean() {
		// Final render bean: every confirmed slot's command in index order, joined with pipes, and
		// all of their parameters merged.
		MakePhotoBean makePhotoBean = new MakePhotoBean();
		StringBuilder gpuCmdcb = new StringBuilder();
		for (int i = 0; i < mMakePhotoBeanArray.length; i++) {
			if (mMakePhotoBeanArray[i] != null) {
				gpuCmdcb.append(mMakePhotoBeanArray[i].getGpuCmd()).append("|");
				for (ParamsBean paramsBean : mMakePhotoBeanArray[i].getParamsMap().values()) {
					makePhotoBean.setParams(paramsBean.getEffectKey(), paramsBean.getKey(), paramsBean.getValue());
				}
			}
		}
		gpuCmdcb.delete(gpuCmdcb.length() - 1, gpuCmdcb.length());
		makePhotoBean.setGpuCmd(gpuCmdcb.toString());
		return makePhotoBean;
	}

	@Override
	protected PGRendererMethod getPGRendererMethod() {
		return mBaseRendererMethod;
	}

	@Override
	protected void showSecondAnimationEnd() {
		// Points the preview at the current photo at its on-screen size once the menu animation
		// finishes.
		mRendererMethodProxy.setBitmap(mBitmapManager.showBitmap);
		mRendererMethodProxy.setShowWidthHeight(mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager
				.getPhotoShowHeight());
	}

	private SeekBar.OnSeekChangeListener mOnSeekChangedListener = new SeekBar.OnSeekChangeListener() {
		@Override
		public void onSeekStarted(float minValue, float schedule) {
		}

		@Override
		public void onSeekChanged(float value, float schedule) {
			// The value is stored on the menu bean before showEffectPhoto, and the display text is
			// the value divided by schedule, rounded.
			mCurrentLightzoneMenuBean.setValue(value);
			showEffectPhoto();
			mValueAutoHideTextView.setTextForShow(Math.round(value / schedule) + "");
			mNameAutoHideTextView.setTextForShow(mCurrentLightzoneMenuBean.getName());
			if (mCurrentLightzoneMenuBean.getEffect() == PGEditManifestEnum.secondMenu
					.enhance
					|| mCurrentLightzoneMenuBean.getEffect() == PGEditManifestEnum.secondMenu
					.skin) {
				// At the default value the current command and params are removed, matching
				// confirm, which then stores a null slot.
				if (value == mCurrentLightzoneMenuBean.getDef()) {
					mMakePhotoBean.setGpuCmd(mNotHasEnhanceSkinGpuCmd);
					mCurrentLightzoneMenuBean.clearParams(mMakePhotoBean);
				} else {
					mMakePhotoBean.setGpuCmd(mHasEnhanceSkinGpuCmd);
					mCurrentLightzoneMenuBean.setParams(mMakePhotoBean, value);
				}
			} else {
				mCurrentLightzoneMenuBean.setParams(mMakePhotoBean, value);
			}
		}

		@Override
		public void onSeekStopped(float value, float schedule) {
		}
	};

	@Override
	public void setActivity(Activity activity) {
		super.setActivity(activity);
		// Views are looked up by resource name. This must run before any item click or back press,
		// because they use the seek bar and buttons.
		mSeekLayout = (PGEditSeekbarLayout) activity.findViewById(PGEditTools.getId(mContext, "seekbar_layout"));
		mSeekBar = (SeekBar) mSeekLayout.findViewById(PGEditTools.getId(mContext, "seek_bar"));
		mCancelBtn = mSeekLayout.findViewById(PGEditTools.getId(mContext, "cancel"));
		mCancelBtn.setOnClickListener(mOnClickListener);
		mConfirmBtn = mSeekLayout.findViewById(PGEditTools.getId(mContext, "confirm"));
		mConfirmBtn.setOnClickListener(mOnClickListener);
	}

	@Override
	public void entrySecondMenu() {
		super.entrySecondMenu();

		// Placed beneath the GL surface at index 0, it shows the current photo while the surface
		// is prepared.
		mBackgroundView = new ImageView(mContext);
		mBackgroundView.setLayoutParams(mCompareGLSurfaceView.getImageView().getLayoutParams());
		mBackgroundView.setImageBitmap(mBitmapManager.showBitmap);
		mCompareGLSurfaceView.addView(mBackgroundView, 0);
		showGLSurfaceView(mBitmapManager.showBitmap, new BaseRendererMethod
				.OutputRendererMethodActionListener() {
			@Override
			public void success() {
				// The success callback may arrive off the UI thread, so the view changes are
				// posted to it.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mCompareGLSurfaceView.setGLSurfaceViewLayoutParam(mPhotoSizeManager
								.getPhotoShowWidth(), mPhotoSizeManager
								.getPhotoShowHeight());
						mCompareGLSurfaceView.showPGGLSurfaceView();
						mCompareGLSurfaceView.setGlSurfaceViewDownHideTouchListener();
					}
				});
			}

			@Override
			public void fail() {
			}
		}, mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());

	}

	@Override
	public void quitMenu() {
		super.quitMenu();
		backTopAndCenterWithAnimation();
		hideBottomSecondMenuWithAnimation();
		// The background view and its bitmap reference are released before restoring the compare
		// view.
		mCompareGLSurfaceView.removeView(mBackgroundView);
		mBackgroundView.setImageBitmap(null);
		mCompareGLSurfaceView.showCompareView();
		// Posted so it runs after the current UI work; the GL surface is resized to the original
		// photo's display size and redrawn from orgBitmap.
		mCompareGLSurfaceView.getImageView().post(new Runnable() {
			@Override
			public void run() {
				mCompareGLSurfaceView.setGlSurfaceViewDownShowTouchListener();
				mCompareGLSurfaceView.hidePGGLSurfaceView();
				int[] wh = mPhotoSizeManager.getShowPhotoSize(mBitmapManager.orgBitmap.getWidth(),
						mBitmapManager.orgBitmap.getHeight());
				mCompareGLSurfaceView.setGLSurfaceViewLayoutParam(wh[0], wh[1]);
				showGLSurfaceView(mBitmapManager.orgBitmap, null, wh[0], wh[1]);
			}
		});
		mRendererMethodProxy.setBitmap(null);

	}


	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel reapplies mLastValue with the same enhance/skin default rule as
			// onSeekChanged, then redraws; the slot array is left untouched.
			if (mCancelBtn == v) {
				hideValueSeekLayout();
				mCurrentLightzoneMenuBean.setValue(mLastValue);
				if (mCurrentLightzoneMenuBean.getEffect() == PGEditManifestEnum.secondMenu
						.enhance
						|| mCurrentLightzoneMenuBean.getEffect() == PGEditManifestEnum.secondMenu
						.skin) {
					if (mLastValue == mCurrentLightzoneMenuBean.getDef()) {
						mMakePhotoBean.setGpuCmd(mNotHasEnhanceSkinGpuCmd);
						mCurrentLightzoneMenuBean.clearParams(mMakePhotoBean);
					} else {
						mMakePhotoBean.setGpuCmd(mHasEnhanceSkinGpuCmd);
						mCurrentLightzoneMenuBean.setParams(mMakePhotoBean, mLastValue);
					}
				} else {
					mCurrentLightzoneMenuBean.setParams(mMakePhotoBean, mLastValue);
				}
				setItemViewValue(mLastValue);
				showEffectPhoto();
			} else if (mConfirmBtn == v) {
				hideValueSeekLayout();
				int index = mCurrentLightzoneMenuBean.getIndex();
				// A value back at default empties the slot. For example, def 0 and value 0 make
				// the slot null, and the item shows no value.
				if (mCurrentLightzoneMenuBean.getDef() == mCurrentLightzoneMenuBean.getValue()) {
					mMakePhotoBeanArray[index] = null;
				} else {
					if (mMakePhotoBeanArray[index] == null) {
						// First confirm for this index creates the slot with the item's command;
						// later confirms only update its params.
						mMakePhotoBeanArray[index] = new MakePhotoBean();
						mMakePhotoBeanArray[index].setGpuCmd(mCurrentLightzoneMenuBean
								.getGpuCmd());
					}
					mCurrentLightzoneMenuBean.setParams(mMakePhotoBeanArray[index],
							mCurrentLightzoneMenuBean.getValue());
				}
				setItemViewValue(mCurrentLightzoneMenuBean.getValue());

			}
		}
	};

	/**
	 * Blank at default, otherwise value divided by step, rounded: value 30 with step 10 shows "3".
	 */
	private void setItemViewValue(float value) {
		if (mCurrentLightzoneMenuBean.getDef() == value) {
			mCurrentItemView.setValue("");
		} else {
			mCurrentItemView.setValue(Math.round(value / mCurrentLightzoneMenuBean
					.getStep()) + "");
		}
	}

	private void showValueSeekLayout() {
		mSeekLayout.setVisibility(View.VISIBLE);
		mSeekLayout.showWithAnimation();
	}

	/**
	 * Visibility turns GONE only after the animation ends, so keyBack still sees VISIBLE during
	 * it.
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

	@Override
	protected void saveEffectPhotoSuccess(final Bitmap showBitmap, final PGEditBaseMenuController.PGEditMenuActionListener actionListener) {
		// The previous bitmap is kept in mTempBitmap until the image view shows the new one, and
		// is recycled only then on the UI thread.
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
				actionListener.saveEffectEnd();
			}
		});
	}

	@Override
	public void reloadPhoto() {
		// With an item already chosen, the effect preview is redrawn; before any selection, the
		// plain photo is redrawn instead.
		if (mCurrentLightzoneMenuBean != null) {
			showEffectPhoto();
		} else {
			showGLSurfaceView(mBitmapManager.showBitmap, null, mPhotoSizeManager
					.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());
		}
	}
}

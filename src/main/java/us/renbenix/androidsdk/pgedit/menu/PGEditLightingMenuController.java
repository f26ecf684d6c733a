/*
 * Runs the lighting-effect edit menu. It lists lighting effect types, or the effects of the only
 * type when there is just one. A click on an effect builds a MakePhotoBean from the effect's GPU
 * command, texture, opacity and angle, gives it to a renderer proxy and redraws the photo.
 * setActivity wires the opacity seek layout. entrySecondMenu and showSecondAnimationEnd give the
 * proxy its bitmap and size, and quitMenu clears them. Confirmed opacity and angle values are kept
 * per effect in mValueMap and reused when that effect is picked again. isThird records whether the
 * effects row of a chosen type is open, and keyBack uses it to decide between collapsing that row
 * and leaving the menu.
 */
package us.renbenix.androidsdk.pgedit.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.effect.model.entity.param.ParamFloatItem;
import com.renbenix.camera360.effect.model.entity.texture.Texture;
import com.renbenix.camera360.effect.model.entity.type.Lighting;
import com.renbenix.camera360.photoedit.TextureManager;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.ui.widget.SeekBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.adapter.PGEditEffectHoriScrollItemAdapter;
import us.renbenix.androidsdk.pgedit.adapter.PGEditEffectTypeHoriScrollItemAdapter;
import us.renbenix.androidsdk.pgedit.bean.MakePhotoBean;
import us.renbenix.androidsdk.pgedit.rendererMethod.BaseRendererMethod;
import us.renbenix.androidsdk.pgedit.rendererMethod.GLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.androidsdk.pgedit.view.PGEditSeekbarLayout;

import mineRio.Android.Camera360.R;

public class PGEditLightingMenuController extends PGEditBaseMenuController {
	/**
	 * The lighting effect last picked in clickView. The seek, random, cancel and confirm handlers
	 * read it and its param items, so they rely on an effect having been clicked first.
	 */
	private Lighting mCurrentEffect;
	private EffectType mCurrentEffectType;
	private BaseRendererMethod mBaseRendererMethod;
	private GLSurfaceViewInputBitmapRendererMethodProxy mRendererMethodProxy;
	/**
	 * Stays null until clickView runs. needMakePhoto and reloadPhoto branch on it to tell whether
	 * an effect has been chosen.
	 */
	private MakePhotoBean mCurrentMakePhotoBean;
	/**
	 * Holds the previous showBitmap after saveEffectPhotoSuccess swaps in the new one, until it is
	 * recycled on the UI thread.
	 */
	private Bitmap mTempBitmap;
	/**
	 * Copy of showBitmap inserted as the bottom child of the compare view while the menu is open.
	 * quitMenu removes it.
	 */
	private ImageView mBackgroundView;
	/**
	 * True while the effects row of a chosen type is shown. keyBack then collapses that row
	 * instead of quitting the menu.
	 */
	private boolean isThird;

	private View mCancelBtn;
	private View mConfirmBtn;
	private PGEditSeekbarLayout mLightingSeekLayout;
	private SeekBar mSeekBar;
	private ParamFloatItem mAngleParamFloatItem;
	private ParamFloatItem mOpacityParamFloatItem;
	/**
	 * Confirmed values keyed by the effect key text joined to the param key. For example, effect
	 * key 12 and param key "Opacity" give the key "12Opacity".
	 */
	private Map<String, Float> mValueMap;
	/**
	 * Opacity and angle values that a cancel writes back into the bean.
	 */
	private float mLastOpacity;
	private float mLastAngle;

	private View mRandomView;
	private Random mAngleRandom;
	/**
	 * Angle bounds counted in whole steps, computed as round(min / step) and round(max / step) in
	 * clickView.
	 */
	private int mAngleMinValue;
	private int mAngleMaxValue;

	public PGEditLightingMenuController () {
		// The renderer draws through this proxy, which later receives the bitmap, show size and
		// MakePhotoBean.
		mBaseRendererMethod = new BaseRendererMethod();
		mRendererMethodProxy = new GLSurfaceViewInputBitmapRendererMethodProxy();
		mBaseRendererMethod.setRendererMethodProxy(mRendererMethodProxy);
		mAngleRandom = new Random();
		mValueMap = new HashMap<String, Float>();
	}

	@Override
	protected void addSecondChildViews () {
		// With exactly one lighting type, its effects fill the second row directly and clicks go
		// straight to clickView. With any other count, the row lists the types, and a click opens
		// a third row through getSecondClickListener.
		mSecondHorizontalLayout.setVisibility(View.VISIBLE);
		EffectModel effectModel = EffectModel.getInstance();
		List<EffectType> list = effectModel.getEffectTypes(Effect.Type.Lighting, EffectModel.Filter.EFFECT_NONE);
		if (list.size() == 1) {
			EffectType effectType = list.get(0);
			List<Effect> effectList = effectType.getEffects();

			PGEditEffectHoriScrollItemAdapter horiScrollItemAdapter =
					new PGEditEffectHoriScrollItemAdapter(mSecondHorizontalLayout, effectType.getColor(), -1);
			horiScrollItemAdapter.setColorInt(list.get(0).getColor());
			horiScrollItemAdapter.setOnItemViewClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					clickView(v);
					// Recenters the clicked item using its child index in the row's container.
					mSecondHorizontalLayout.smoothScrollItemToCenter(mSecondHorizontalLayout.getLinearContainer()
							.indexOfChild(v));
				}
			});

			horiScrollItemAdapter.setOnScrollClickListener(mOnScrollClickListener);

			horiScrollItemAdapter.setContext(mContext);
			horiScrollItemAdapter.setMaskResource("pg_sdk_edit_effect_scroll");
			horiScrollItemAdapter.hideFirstPosition();

			mSecondHorizontalLayout.setItemCountOnScreen(0);
			horiScrollItemAdapter.setData(effectList);
			mSecondHorizontalLayout.setAdapter(horiScrollItemAdapter);

		} else {
			PGEditEffectTypeHoriScrollItemAdapter adapter = new PGEditEffectTypeHoriScrollItemAdapter();
			adapter.setContext(mContext);
			mSecondHorizontalLayout.setItemCountOnScreen(0);
			adapter.setData(list);
			adapter.setOnItemViewClickListener(getSecondClickListener());
			mSecondHorizontalLayout.setAdapter(adapter);
		}
	}

	@Override
	public void entrySecondMenu () {
		super.entrySecondMenu();
		mCompareGLSurfaceView.setGlSurfaceViewDownHideTouchListener();

		// The ImageView takes the layout params of the compare image and is added at child index
		// 0, so it is drawn beneath the compare view's other children.
		mBackgroundView = new ImageView(mContext);
		mBackgroundView.setLayoutParams(mCompareGLSurfaceView.getImageView().getLayoutParams());
		mBackgroundView.setImageBitmap(mBitmapManager.showBitmap);
		mCompareGLSurfaceView.addView(mBackgroundView, 0);
		// Once the GL view has rendered showBitmap, the success callback resizes it to the photo
		// show size on the UI thread and makes it visible. A failure does nothing.
		showGLSurfaceView(mBitmapManager.showBitmap, new BaseRendererMethod.OutputRendererMethodActionListener() {
			@Override
			public void success () {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run () {
						mCompareGLSurfaceView.setGLSurfaceViewLayoutParam(mPhotoSizeManager.getPhotoShowWidth(),
								mPhotoSizeManager.getPhotoShowHeight());
						mCompareGLSurfaceView.showPGGLSurfaceView();
						mCompareGLSurfaceView.setGlSurfaceViewDownHideTouchListener();
					}
				});

			}

			@Override
			public void fail () {

			}
		}, mPhotoSizeManager.getPhotoShowWidth(), mPhotoSizeManager.getPhotoShowHeight());

	}

	@Override
	protected MakePhotoBean getMakePhotoBean () {
		return mCurrentMakePhotoBean;
	}

	@Override
	protected PGRendererMethod getPGRendererMethod () {
		return mBaseRendererMethod;
	}

	/**
	 * Created on first request and reused after that.
	 */
	private View.OnClickListener mSecondClickListener;

	@Override
	protected View.OnClickListener getSecondClickListener () {
		if (mSecondClickListener == null) {
			mSecondClickListener = new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					// Hides the compare image before switching rows, as clickView also does.
					if (mCompareGLSurfaceView.getImageView().getVisibility() == View.VISIBLE) {
						mCompareGLSurfaceView.hideCompareView();
					}
					// Each type item carries its EffectType as the view tag.
					mCurrentEffectType = (EffectType) v.getTag();
					showEffectBackWithAnimation();

					changeSecondBottomLayoutWithAnimation();

					// Builds the third row from the chosen type's effects. Clicks go to
					// mOnThirdClickListener and scroll clicks open the opacity seek layout.
					List<Effect> list = EffectModel.getInstance().getEffects(mCurrentEffectType);
					PGEditEffectHoriScrollItemAdapter horiScrollItemAdapter =
							new PGEditEffectHoriScrollItemAdapter(mThirdHorizontalLayout, mCurrentEffectType
									.getColor(), -1);
					horiScrollItemAdapter.setOnItemViewClickListener(mOnThirdClickListener);
					horiScrollItemAdapter.setOnScrollClickListener(mOnScrollClickListener);
					horiScrollItemAdapter.setColorInt(mCurrentEffectType.getColor());
					horiScrollItemAdapter.setMaskResource("pg_sdk_edit_effect_scroll");
					horiScrollItemAdapter.setData(list);

					horiScrollItemAdapter.setContext(mContext);
					mThirdHorizontalLayout.setItemCountOnScreen(0);
					mThirdHorizontalLayout.setAdapter(horiScrollItemAdapter);

					mThirdHorizontalLayout.setVisibility(View.VISIBLE);
					mSecondHorizontalLayout.hide(true);
					// The index of the clicked type, times the width of the item found by
					// effect_type_item_root, gives the start of the expansion. This assumes every
					// type item has that width.
					final int position = mSecondHorizontalLayout.getLinearContainer().indexOfChild(v);
					final int itemWidth = v.getRootView().findViewById(R.id.effect_type_item_root).getWidth();

					// Waits for the third row's layout before measuring. It subtracts the
					// difference between the two rows' scroll offsets. For example, index 3, width
					// 100, second-row scroll 50 and third-row scroll 0 give 300 - 50 = 250. The
					// listener removes itself, so it runs only once.
					mThirdHorizontalLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener
							() {
						public void onGlobalLayout () {
							final int x = mSecondHorizontalLayout.getScrollX()
									- mThirdHorizontalLayout.getScrollX();
							mThirdHorizontalLayout.startExpandAnim(position * itemWidth - x);
							mThirdHorizontalLayout.getViewTreeObserver().removeGlobalOnLayoutListener
									(this);
						}
					});
					isThird = true;
				}
			};
		}
		return mSecondClickListener;
	}

	/**
	 * Fades the effect-back view out over 250 ms and sets it to GONE when the fade ends. The click
	 * listener is removed at once, so the view cannot be tapped while it fades.
	 */
	private void hideEffectBackWithAnimation () {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(250);
		alphaAnimation.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd (Animation animation) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run () {
						mEffectBackView.setVisibility(View.GONE);
					}
				});
			}
		});
		mEffectBackView.startAnimation(alphaAnimation);
		mEffectBackView.setOnClickListener(null);
	}

	private void showEffectBackWithAnimation () {
		// The listener is attached and the view made visible before the fade-in starts.
		mEffectBackView.setOnClickListener(mOnClickListener);
		mEffectBackView.setVisibility(View.VISIBLE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(250);
		mEffectBackView.startAnimation(alphaAnimation);
	}

	/**
	 * Runs three 125 ms fade-outs at the same time. The back-main view ends as GONE. The bottom
	 * name changes to the chosen type's name and fades back in. The save view simply fades back
	 * in.
	 */
	private void changeSecondBottomLayoutWithAnimation () {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(125);
		alphaAnimation.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd (Animation animation) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run () {
						mBackMainView.setVisibility(View.GONE);
					}
				});
			}
		});
		mBackMainView.startAnimation(alphaAnimation);

		alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(125);
		alphaAnimation.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd (Animation animation) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run () {
						mSecondBottomName.setText(mCurrentEffectType.getName());
						AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
						alphaAnimation.setDuration(125);
						mSecondBottomName.startAnimation(alphaAnimation);
					}
				});
			}
		});
		mSecondBottomName.startAnimation(alphaAnimation);
		alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(125);
		alphaAnimation.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd (Animation animation) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run () {
						AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
						alphaAnimation.setDuration(125);
						mSaveEffectView.startAnimation(alphaAnimation);
					}
				});
			}
		});
		mSaveEffectView.startAnimation(alphaAnimation);
	}

	/**
	 * When no effect has been chosen, the menu quits and nothing is rendered.
	 */
	@Override
	protected boolean needMakePhoto () {
		if (mCurrentMakePhotoBean != null) {
			return true;
		} else {
			quitMenu();
			return false;
		}
	}

	/**
	 * Removes the background copy and brings back the compare view. The posted runnable runs later
	 * on the UI thread: it hides the GL view, resizes it to the show size of orgBitmap and renders
	 * orgBitmap again. Clearing the proxy's bitmap undoes what showSecondAnimationEnd set.
	 */
	@Override
	public void quitMenu () {
		super.quitMenu();

		backTopAndCenterWithAnimation();
		hideBottomSecondMenuWithAnimation();
		mCompareGLSurfaceView.removeView(mBackgroundView);
		mBackgroundView.setImageBitmap(null);
		mCompareGLSurfaceView.showCompareView();
		mCompareGLSurfaceView.getImageView().post(new Runnable() {
			@Override
			public void run () {
				mCompareGLSurfaceView.setGlSurfaceViewDownShowTouchListener();
				mCompareGLSurfaceView.hidePGGLSurfaceView();
				int[] showPhotoSize = mPhotoSizeManager.getShowPhotoSize(mBitmapManager.orgBitmap.getWidth(),
						mBitmapManager.orgBitmap.getHeight());
				mCompareGLSurfaceView.setGLSurfaceViewLayoutParam(showPhotoSize[0], showPhotoSize[1]);
				showGLSurfaceView(mBitmapManager.orgBitmap, null, showPhotoSize[0], showPhotoSize[1]);
			}
		});
		mThirdHorizontalLayout.setVisibility(View.GONE);
		mEffectBackView.setVisibility(View.GONE);
		mBackMainView.setVisibility(View.VISIBLE);
		mSecondHorizontalLayout.setVisibility(View.VISIBLE);
		mRendererMethodProxy.setBitmap(null);
	}

	/**
	 * Redraws the current effect when there is one. Otherwise it renders the plain showBitmap.
	 */
	@Override
	public void reloadPhoto () {
		if (mCurrentMakePhotoBean != null) {
			showEffectPhoto();
		} else {
			showGLSurfaceView(mBitmapManager.showBitmap, null, mPhotoSizeManager.getPhotoShowWidth(),
					mPhotoSizeManager.getPhotoShowHeight());
		}
	}

	@Override
	public void setActivity (Activity activity) {
		super.setActivity(activity);
		// View ids are looked up by resource name through PGEditTools. Cancel, confirm and random
		// all share mOnClickListener.
		mLightingSeekLayout = (PGEditSeekbarLayout) activity.findViewById(PGEditTools.getId(mContext,
				"lighting_seekbar_layout"));
		mSeekBar = (SeekBar) mLightingSeekLayout.findViewById(PGEditTools.getId(mContext, "seek_bar"));

		mCancelBtn = mLightingSeekLayout.findViewById(PGEditTools.getId(mContext, "cancel"));
		mCancelBtn.setOnClickListener(mOnClickListener);
		mConfirmBtn = mLightingSeekLayout.findViewById(PGEditTools.getId(mContext, "confirm"));
		mConfirmBtn.setOnClickListener(mOnClickListener);
		mRandomView = mLightingSeekLayout.findViewById(PGEditTools.getId(mContext, "random"));
		mRandomView.setOnClickListener(mOnClickListener);
	}

	/**
	 * Dispatches on the identity of the clicked view.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick (View v) {
			if (mCancelBtn == v) {
				// Cancel writes the saved angle and opacity back into the bean and redraws, so
				// changes since the last confirm are dropped.
				hideValueSeekLayout();
				mCurrentMakePhotoBean.setParams(mAngleParamFloatItem.effectKey, mAngleParamFloatItem.key,
						String.valueOf(mLastAngle));
				mCurrentMakePhotoBean.setParams(mOpacityParamFloatItem.effectKey, mOpacityParamFloatItem.key,
						String.valueOf(mLastOpacity));
				showEffectPhoto();
			} else if (mConfirmBtn == v) {
				// Confirm reads the current values back from the bean as strings and parses them
				// into mValueMap. The next clickView or scroll click for this effect starts from
				// them.
				hideValueSeekLayout();

				String opacityValue = mCurrentMakePhotoBean.getParamsBean(mOpacityParamFloatItem.effectKey,
						mOpacityParamFloatItem.key).getValue();
				String angeleValue = mCurrentMakePhotoBean.getParamsBean(mAngleParamFloatItem.effectKey,
						mAngleParamFloatItem.key).getValue();

				mValueMap.put(String.valueOf(mCurrentEffect.getKey()) + mOpacityParamFloatItem.key, Float
						.parseFloat(opacityValue));
				mValueMap.put(String.valueOf(mCurrentEffect.getKey()) + mAngleParamFloatItem.key, Float
						.parseFloat(angeleValue));

			} else if (mEffectBackView == v) {
				// The effect-back view behaves like the back key.
				keyBack();
			} else if (mRandomView == v) {

				// Picks a whole number of steps from min to max and scales it by the step.
				// For example, min 0, max 360 and step 1 give nextInt(361), so the angle is
				// 0..360. Only the angle is changed; the opacity stays as it is.
				float random = (mAngleMinValue + mAngleRandom.nextInt(1 + mAngleMaxValue - mAngleMinValue)) * mAngleParamFloatItem.step;
				mCurrentMakePhotoBean.setParams(mAngleParamFloatItem.effectKey, mAngleParamFloatItem.key, String
						.valueOf(random));
				showEffectPhoto();
			}
		}
	};

	/**
	 * Sets the layout to GONE only after its hide animation ends.
	 */
	private void hideValueSeekLayout () {
		mLightingSeekLayout.hideWithAnimation(new AnimationAdapter() {
			@Override
			public void onAnimationEnd (Animation animation) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run () {
						mLightingSeekLayout.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	private void showValueSeekLayout () {
		mLightingSeekLayout.setVisibility(View.VISIBLE);
		mLightingSeekLayout.showWithAnimation();
	}

	@Override
	public void keyBack () {
		if (mLightingSeekLayout.getVisibility() == View.VISIBLE) {
			mOnClickListener.onClick(mCancelBtn);
		} else if (isThird) {
			if (mProgressDialogView.getVisibility() != View.VISIBLE) {
				backSecondMenuWithAnimation();
				hideEffectBackWithAnimation();
				resetSecondBottomLayoutWithAnimation();
			}
		} else if (mProgressDialogView.getVisibility() != View.VISIBLE) {
			quitMenu();
		}
	}

	/**
	 * Reverses changeSecondBottomLayoutWithAnimation. The back-main view fades in over 250 ms, and
	 * the bottom name fades out and back in with the menu name.
	 */
	private void resetSecondBottomLayoutWithAnimation () {
		mBackMainView.setVisibility(View.VISIBLE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(250);
		mBackMainView.startAnimation(alphaAnimation);

		alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(125);
		alphaAnimation.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd (Animation animation) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run () {
						mSecondBottomName.setText(mMenusBean.getName());
						AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
						alphaAnimation.setDuration(125);
						mSecondBottomName.startAnimation(alphaAnimation);
					}
				});
			}
		});
		mSecondBottomName.startAnimation(alphaAnimation);

		alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(125);
		alphaAnimation.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd (Animation animation) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run () {
						AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
						alphaAnimation.setDuration(125);
						mSaveEffectView.startAnimation(alphaAnimation);
					}
				});
			}
		});
		mSaveEffectView.startAnimation(alphaAnimation);
	}

	/**
	 * Collapses the third row toward the position it last expanded from, adjusted by how far it
	 * has scrolled since then, and shows the second row again.
	 */
	private void backSecondMenuWithAnimation () {
		isThird = false;
		final int x = mThirdHorizontalLayout.getLastScrollX()
				- mThirdHorizontalLayout.getScrollX();
		mThirdHorizontalLayout.startCollapseAnim(mThirdHorizontalLayout.getLastExpandPosition() - x);
		mSecondHorizontalLayout.show(true);
	}

	@Override
	protected void saveEffectPhotoSuccess (Bitmap bitmap, final PGEditMenuActionListener listener) {
		// The image view is pointed at the new bitmap before the old one is recycled, so it never
		// draws a recycled bitmap. The menu then quits, the progress dialog hides and the listener
		// is told the save has ended.
		mTempBitmap = mBitmapManager.showBitmap;
		mBitmapManager.showBitmap = bitmap;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run () {
				mCompareGLSurfaceView.setImageViewPhoto(mBitmapManager.showBitmap);
				mTempBitmap.recycle();
				mTempBitmap = null;
				quitMenu();
				mProgressDialogView.setVisibility(View.GONE);
				listener.saveEffectEnd();
			}
		});
	}

	private View.OnClickListener mOnThirdClickListener = new View.OnClickListener() {
		@Override
		public void onClick (View v) {
			clickView(v);
			mThirdHorizontalLayout.smoothScrollItemToCenter(mThirdHorizontalLayout.getLinearContainer().indexOfChild(v));
		}
	};

	/**
	 * Takes the Lighting effect from the view tag and builds a new bean for it each time, so
	 * values left unconfirmed on a different effect are discarded.
	 */
	private void clickView (View view) {
		if (mCompareGLSurfaceView.getImageView().getVisibility() == View.VISIBLE) {
			mCompareGLSurfaceView.hideCompareView();
		}
		mCurrentEffect = (Lighting) view.getTag();

		// Both param items are looked up by name under the effect's key and cast to
		// ParamFloatItem.
		mOpacityParamFloatItem = (ParamFloatItem) mCurrentEffect.getParamItem("Opacity", mCurrentEffect.getKey());
		mAngleParamFloatItem = (ParamFloatItem) mCurrentEffect.getParamItem("textureAngle", mCurrentEffect.getKey());

		// For example, min -90, max 90 and step 0.5 give -180 and 180 steps.
		mAngleMinValue = Math.round(mAngleParamFloatItem.min / mAngleParamFloatItem.step);
		mAngleMaxValue = Math.round(mAngleParamFloatItem.max / mAngleParamFloatItem.step);

		mCurrentMakePhotoBean = new MakePhotoBean();

		mCurrentMakePhotoBean.setGpuCmd(EffectFactory.getGpuCmdForEdit(mCurrentEffect));

		Texture texture = mCurrentEffect.getTexture();
		// Texture index and path are set only when the effect has a texture whose first item is
		// non-null.
		if (texture != null && texture.items != null && texture.items.get(0) != null) {
			mCurrentMakePhotoBean.setTextureIndex(texture.items.get(0).index);
			mCurrentMakePhotoBean.setTexturePath(TextureManager.getTexturePath(texture));
		}
		mRendererMethodProxy.setMakePhotoBean(mCurrentMakePhotoBean);


		// A confirmed opacity is used when one is stored, else the item's own value. mLastOpacity
		// is set later, when the seek layout opens.
		Float value = mValueMap.get(String.valueOf(mCurrentEffect.getKey()) + mOpacityParamFloatItem.key);
		if (value != null) {
			mCurrentMakePhotoBean.setParams(mOpacityParamFloatItem.effectKey,
					mOpacityParamFloatItem.key, String.valueOf(value));
		} else {
			mCurrentMakePhotoBean.setParams(mOpacityParamFloatItem.effectKey,
					mOpacityParamFloatItem.key, String.valueOf(mOpacityParamFloatItem.value));
		}

		// The angle follows the same rule, and mLastAngle records it for a cancel.
		value = mValueMap.get(String.valueOf(mCurrentEffect.getKey()) + mAngleParamFloatItem.key);
		if (value != null) {
			mCurrentMakePhotoBean.setParams(mAngleParamFloatItem.effectKey,
					mAngleParamFloatItem.key, String.valueOf(value));
			mLastAngle = value;
		} else {
			mCurrentMakePhotoBean.setParams(mAngleParamFloatItem.effectKey,
					mAngleParamFloatItem.key, String.valueOf(mAngleParamFloatItem.value));
			mLastAngle = mAngleParamFloatItem.value;
		}

		showEffectPhoto();
	}

	/**
	 * Opens the opacity seek layout for the current effect and records mLastOpacity for a cancel.
	 */
	private View.OnClickListener mOnScrollClickListener = new View.OnClickListener() {
		@Override
		public void onClick (View v) {
			showValueSeekLayout();

			///这里放获取上次的参数///
			Float value = mValueMap.get(String.valueOf(mCurrentEffect.getKey()) + mOpacityParamFloatItem.key);
			if (value != null) {
				mLastOpacity = value;
			} else {
				mLastOpacity = mOpacityParamFloatItem.value;
			}

			// The change listener is detached while the bar is reset and set up, then reattached
			// after the starting value is set.
			mSeekBar.setOnSeekChangeListener(null);
			mSeekBar.reset();
			// Min, max and no-effect value are rounded to ints. The step is passed as it is.
			mSeekBar
					.setSeekLength(Math.round(mOpacityParamFloatItem.min), Math.round(mOpacityParamFloatItem
							.max), Math.round(mOpacityParamFloatItem.noEffectValue), mOpacityParamFloatItem.step);
			value = mValueMap.get(String.valueOf(mCurrentEffect.getKey()) + mOpacityParamFloatItem.key);
			if (value != null) {
				mSeekBar.setValue(value);
			} else {
				mSeekBar.setValue(mOpacityParamFloatItem.value);
			}

			mSeekBar.setOnSeekChangeListener(mOnSeekChangeListener);
			showEffectPhoto();
		}
	};

	private SeekBar.OnSeekChangeListener mOnSeekChangeListener = new SeekBar.OnSeekChangeListener() {
		@Override
		public void onSeekStarted (float step, float absoluteStep) {

		}

		@Override
		public void onSeekChanged (float step, float absoluteStep) {
			// Stores the rounded step as the opacity. The label shows round(step / absoluteStep),
			// so step 60 with absoluteStep 2 shows "30".
			mCurrentMakePhotoBean.setParams(mOpacityParamFloatItem.effectKey,
					mOpacityParamFloatItem.key, String.valueOf(Math.round(step)));
			mNameAutoHideTextView.setTextForShow(mCurrentEffect.getName());
			mValueAutoHideTextView.setTextForShow(String.valueOf(Math.round(step / absoluteStep)));
			showEffectPhoto();
		}

		@Override
		public void onSeekStopped (float step, float absoluteStep) {

		}
	};

	@Override
	protected void showSecondAnimationEnd () {
		// Once the second menu has finished animating, the proxy gets showBitmap and the show
		// size. quitMenu later sets the bitmap back to null.
		mRendererMethodProxy.setBitmap(mBitmapManager.showBitmap);
		mRendererMethodProxy.setShowWidthHeight(mPhotoSizeManager.getPhotoShowWidth(),
				mPhotoSizeManager.getPhotoShowHeight());
	}
}

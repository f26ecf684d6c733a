/*
 * Runs image-editing effects on a native renderer, either as an on-screen preview of a small
 * bitmap or as a full-size render of a file written out as a JPEG. Callers choose the mode by
 * setting mActionType through changeEffect, makeEffect or a subclass setter. rendererAction then
 * dispatches on that code: it loads pixels into image index 0, applies mEffect, lets the subclass
 * add its own step in setPersonalValue, runs make and sends the result to the screen or a file.
 * Several subclasses use their own action codes and override rendererAction, and some place a
 * helper image at index 1. The isStop flag is checked between steps so a running render can stop
 * early.
 */
package us.renbenix.androidsdk.pgedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;

public abstract class PGEditRendererMethod extends PGRendererMethod implements Cloneable
{
	/**
	 * Pairs an effect name with one parameter string so an adjustment can be replayed later with
	 * setEffectParams.
	 */
	public static class FastAdjustBean
	{
	    public String effect ;
	    public String params ;
	    public FastAdjustBean(String effect,String params)
	    {
	        this.effect = effect ;
	        this.params = params ;
	    }
	}
	/**
	 * Passed as the size-limit argument of adjustImage and getMakedImage2Screen in every shown
	 * call except the one in setSkinTexture.
	 */
	protected static final int DST_MAX_DEFAULT = 0;
	protected static final boolean DEFAULT_MIRRORX = false;
	protected static final boolean DEFAULT_MIRRORY = false;
	/**
	 * Action codes 1 and 2 belong to this base class; subclasses use 3 to 9, so the codes must
	 * stay distinct across the hierarchy.
	 */
	protected static final int CHANGE_EFFECT = 1;
	protected static final int MAKE_EFFECT = 2;
	protected String mEffect;
	protected int mShowWidth;
	protected int mShowHeight;
	/**
	 * Starts in preview mode; the subclass constructors that switch modes overwrite this value
	 * right after super().
	 */
	protected int mActionType = CHANGE_EFFECT;
	protected Bitmap mBitmap;
	protected String mPath;
	protected String mSavePath;
	protected int mQuality;
	/**
	 * Returned by stopRendererAction. No shown code assigns it after this declaration.
	 */
	protected boolean canStop = true;
	/**
	 * Polled between steps of the change and make paths; once set, those paths return false at the
	 * next check.
	 */
	protected boolean isStop;
	protected PGEditRendererMethodActionListener mEditRendererMethodActionListener;
	/**
	 * Only stores the arguments; no renderer call happens until rendererAction runs.
	 */
	public PGEditRendererMethod(String effect, int width, int height, Bitmap bitmap)
	{
		super();
		mEffect = effect;
		mShowWidth = width;
		mShowHeight = height;
		mBitmap = bitmap;
	}

	/**
	 * 用预览的图片来改变参数
	 */
	public void changeEffect()
	{
		// Only records the mode; the preview is drawn on the next rendererAction call.
		mActionType = CHANGE_EFFECT;
	}

	protected void clearIndex()
	{
		// Index 0 holds the working image. Subclasses that use index 1 or a texture index override
		// this method to clear those too.
		clearImage(0);
	}

	@Override
	public PGEditRendererMethod clone()
	{
		try
		{
			// Object.clone copies fields shallowly, so the clone shares mBitmap, the listener and
			// any subclass maps or objects. Because the class implements Cloneable the catch is
			// not reached; it exists only because the exception is checked.
			return (PGEditRendererMethod) super.clone();
		} catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	protected void init()
	{
		// Runs at the start of each render so the renderer is put back in normal mode before new
		// images are loaded.
		renderType(EM_MAKE_TYPE.RENDER_NORMAL);
	}
	/**
	 * 对原图做最终效果运行
	 * 
	 * @param path
	 *            源地址
	 * @param savePath
	 *            保存地址
	 * @param quality
	 *            保存质量
	 * @param editRendererMethodActionListener
	 *            回调
	 */
	public void makeEffect(String path, String savePath, int quality, PGEditRendererMethodActionListener editRendererMethodActionListener)
	{
		// Stores everything the make path will need; the work itself happens later in
		// rendererAction on the MAKE_EFFECT branch.
		mPath = path;
		mSavePath = savePath;
		mQuality = quality;
		mEditRendererMethodActionListener = editRendererMethodActionListener;
		mActionType = MAKE_EFFECT;
	}

	@Override
	public void rendererAction()
	{
		// The preview path ignores its boolean result. Only the make path reports to the listener,
		// passing mSavePath on success and calling fail on any false step.
		init();
		if (mActionType == CHANGE_EFFECT)
		{
			rendererActionForChange();
		} else if (mActionType == MAKE_EFFECT)
		{
			boolean success = rendererActionForMake();
			if (mEditRendererMethodActionListener != null)
			{
				if (success)
					mEditRendererMethodActionListener.success(null, mSavePath);
				else
					mEditRendererMethodActionListener.fail();
			}
		}
	}

	/**
	 * Preview pipeline: clear, load mBitmap into index 0, apply the effect and subclass step, then
	 * draw to an mShowWidth by mShowHeight area. It returns false at the first failed step or stop
	 * request, and also when mBitmap has already been recycled, because its pixels can no longer
	 * be read.
	 */
	protected boolean rendererActionForChange()
	{
		clearIndex();
		if (isStop || mBitmap.isRecycled())
		{
			return false;
		}
		boolean success = setImageFromARGB(0, PGEditTools.getARGB(mBitmap), mBitmap.getWidth(), mBitmap.getHeight());
		if (!success)
		{
			PGSDKLog.i("setImageFromARGB is fail");
			return false;
		}
		// Stop is rechecked after each expensive step so a cancelled render does not go on to
		// draw.
		if (!isStop)
		{
			if (rendererActionProcess(true))
			{
				if (!isStop)
				{
					success = getMakedImage2Screen(0, 0, DST_MAX_DEFAULT, mShowWidth, mShowHeight);
					if (!success)
					{
						PGSDKLog.i("getMakedImage2Screen failed");
						return false;
					}
					return true;
				}

			}
		}
		return false;

	}

	/**
	 * Full-size pipeline: load the file at mPath into index 0, undo its rotation, apply the
	 * effect, then write a JPEG to mSavePath at mQuality.
	 */
	protected boolean rendererActionForMake()
	{
		clearIndex();
		if (isStop)
		{
			return false;
		}
		boolean success = setImageFromPath(0, mPath);
		if (!success)
		{
			PGSDKLog.i("setImageFromPath is fail");
			return false;
		}
		if (!isStop)
		{
			// A nonzero angle is applied through adjustImage before the effect so the effect runs
			// on an upright image.
			int rotationDegrees = PGEditTools.getRotatedDegree(mPath);
			if (rotationDegrees != 0)
			{
			    // Width and height swap for quarter turns: 90 or 270 gives swap true and 180 gives
			    // false. The zero case cannot reach this line because of the check above.
			    boolean swap = rotationDegrees == 180  || rotationDegrees == 0  ? false : true;
			    
				success = adjustImage(0, swap, rotationDegrees, null, DEFAULT_MIRRORX, DEFAULT_MIRRORY, DST_MAX_DEFAULT,
						true);
				if (!success)
				{
					PGSDKLog.i("rotateMirror is fail");
					return false;
				}
			}
			if (!isStop)
			{
				if (rendererActionProcess(false))
				{
					if (!isStop)
					{
						// The save file's folder is created before writing so
						// getMakedImage2JpegFile gets a valid target path.
						File file = new File(mSavePath);
						if (!file.getParentFile().exists())
						{
							file.getParentFile().mkdirs();
							PGSDKLog.i("mkdirs " + file.getParent());
						}
						if (getMakedImage2JpegFile(mSavePath, mQuality))
						{
							return true;
						}
					}

				}
			}
		}
		return false;

	}

	/**
	 * Shared by both pipelines. The order is fixed: setEffect, then the subclass hook, then make.
	 * The hook runs after the effect is set, so it can add parameters or extra images for that
	 * effect before make runs it.
	 */
	protected boolean rendererActionProcess(boolean preview)
	{
		boolean success = setEffect(mEffect);
		if (!success)
		{
			PGSDKLog.i("setEffect is fail");
			return false;
		}
		success = setPersonalValue(preview);
		if (!success)
		{
			return false;
		}
		success = make();
		if (!success)
		{
			PGSDKLog.i("make is fail");
			return false;
		}
		return true;
	}

	/**
	 * Subclass step for the current effect. Returning false stops rendererActionProcess before
	 * make, and preview is true on the bitmap path and false on the file path.
	 */
	protected abstract boolean setPersonalValue(boolean preview);

	public void setEffectValue(String effect)
	{
		mEffect = effect;
	}

	public void setPGEditRendererMethodActionListener(PGEditRendererMethodActionListener editRendererMethodActionListener)
	{
		mEditRendererMethodActionListener = editRendererMethodActionListener;
	}

	/**
	 * Only raises the flag; a render already running notices it at its next isStop check.
	 */
	public boolean stopRendererAction()
	{
		isStop = true;
		return canStop;
	}

	/**
	 * Brightness, contrast, saturation and sharpen adjustments that need a blurred copy of the
	 * image at index 1. It starts in FAST_ADJUST_INIT, where each later slider change only updates
	 * a parameter and re-runs make. mAdjustBeanMap keeps the latest value of each parameter so
	 * that REINIT and the full-size make path can replay them.
	 */
	public static class PGEditAdjustRendererMethod extends PGEditRendererMethod
	{
		private static final int FAST_ADJUST_INIT = 4;
		private static final int FAST_ADJUST_CHANGE = 5;
		private static final int FAST_ADJUST_REINIT = 6;
		private static final String GAUSSIAN_BLU_EFFECT = "Effect=GuassBlur_Fast";
		private String mChildEffect;
		private String mParams;
		private Map<String,FastAdjustBean> mAdjustBeanMap = new HashMap<>();
		public PGEditAdjustRendererMethod(int width, int height, Bitmap bitmap)
		{
			// Default effect chain; initAdjust and makeGaussian reset its two named sub-effects,
			// AdvanceAdjust and FastSharpen, to neutral values.
			super("Effect=AdvanceAdjust|Effect=FastSharpen", width, height, bitmap);
			mActionType = FAST_ADJUST_INIT;
		}

		public PGEditAdjustRendererMethod(String effect, int width, int height, Bitmap bitmap)
		{
			super(effect, width, height, bitmap);
			mActionType = FAST_ADJUST_INIT;

		}

		/**
		 * Loads the preview into index 0 and sets the effect chain with neutral parameters, but
		 * does not run make. Each failure is logged and the method returns early.
		 */
		private void initAdjust()
		{
			init();
			clearIndex();
			boolean success = setImageFromARGB(0, PGEditTools.getARGB(mBitmap), mBitmap.getWidth(), mBitmap.getHeight());
			if (!success)
			{
				PGSDKLog.i("adjust GuassBlur setImageFromARGB  is fail");
				return;
			}
			success = setEffect(mEffect);
			if (!success)
			{
				PGSDKLog.i("adjust Effect=AdvanceAdjust|Effect=FastSharpen setEffect is fail");
				return;
			}
			success = setEffectParams("AdvanceAdjust", "Exposure=0;Shadow=0;Highlight=0;Contrast=0;Saturation=1;ColorTemp=0");
			if (!success)
			{

				PGSDKLog.i("adjust change setEffectParams is fail");
				return;
			}
			success = setEffectParams("FastSharpen", "sharpness=0");
			if (!success)
			{

				PGSDKLog.i("adjust change setEffectParams is fail");
				return;
			}
		}

		/**
		 * Builds the blur helper image. It blurs mBitmap, copies the result through a Bitmap into
		 * index 1, then reloads index 0 with either the preview bitmap or, when preview is false,
		 * the full-size file rotated upright. Last, it sets mEffect with neutral parameters, so
		 * callers must reapply saved values afterwards.
		 */
		private boolean makeGaussian(boolean preview)
		{
			boolean success = setEffect(GAUSSIAN_BLU_EFFECT);
			if (!success)
			{
				PGSDKLog.i("adjust GuassBlur_FAST setEffect  is fail");
				return false;
			}

			if (mBitmap.isRecycled())
			{
				return false;
			}
			success = setImageFromARGB(0, PGEditTools.getARGB(mBitmap), mBitmap.getWidth(), mBitmap.getHeight());
			if (!success)
			{
				PGSDKLog.i("adjust GuassBlur setImageFromARGB  is fail");
				return false;
			}
			success = make();
			if (!success)
			{
				PGSDKLog.i("adjust GuassBlur make is fail");
				return false;
			}
			PGColorBuffer colorBuffer = getMakedImage2Buffer();
			if (colorBuffer == null)
			{
				return false;
			}
			// The buffer is turned into a Bitmap only to get ARGB pixels for index 1. The pixels
			// are read before recycle, since a recycled Bitmap cannot be read.
			Bitmap bitmap = Bitmap.createBitmap(colorBuffer.getColorBuffer(), colorBuffer.getImageWidth(),
					colorBuffer.getImageHeight(), Config.ARGB_8888);
			clearImage(1);
			success = setImageFromARGB(1, PGEditTools.getARGB(bitmap), bitmap.getWidth(), bitmap.getHeight());
			bitmap.recycle();
			if (!success)
			{
				PGSDKLog.i("adjust 1 setImageFromARGB is fail");
				return false;
			}
			// Clears index 0, which still holds the blur input, before the real source image is
			// loaded back into it.
			clearIndex();
			if (preview)
			{
				if (mBitmap.isRecycled())
				{
					return false;
				}
				success = setImageFromARGB(0, PGEditTools.getARGB(mBitmap), mBitmap.getWidth(), mBitmap.getHeight());
				if (!success)
				{
					PGSDKLog.i("adjust GuassBlur setImageFromARGB  is fail");
					return false;
				}
			} else
			{
				success = setImageFromPath(0, mPath);
				if (!success)
				{
					PGSDKLog.i("adjust GuassBlur setImageFromARGB  is fail");
					return false;
				}
				int rotationDegrees = PGEditTools.getRotatedDegree(mPath);
				if (rotationDegrees != 0)
				{
				    boolean swap = rotationDegrees == 180  || rotationDegrees == 0  ? false : true;
					success = adjustImage(0, swap, rotationDegrees, null, false, false,
							DST_MAX_DEFAULT, true);
					if (!success)
					{
						PGSDKLog.i("rotateMirror is fail");
						return false;
					}
				}
			}
			success = setEffect(mEffect);
			if (!success)
			{
				PGSDKLog.i("adjust Effect=AdvanceAdjust|Effect=FastSharpen setEffect is fail");
				return false;
			}
			success = setEffectParams("AdvanceAdjust", "Exposure=0;Shadow=0;Highlight=0;Contrast=0;Saturation=1;ColorTemp=0");
			if (!success)
			{

				PGSDKLog.i("adjust change setEffectParams is fail");
				return false;
			}
			success = setEffectParams("FastSharpen", "sharpness=0");
			if (!success)
			{

				PGSDKLog.i("adjust change setEffectParams is fail");
				return false;
			}
			return true;
		}

		private boolean makeGaussian()
		{
			return makeGaussian(true);
		}

		/**
		 * 亮度对比度饱度锐化改变
		 */
		public void adjustChange(String effect, String params)
		{
			mChildEffect = effect;
			mParams = params;
			mActionType = FAST_ADJUST_CHANGE;
//			按参数名记录每个参数的最新值
			String fastsharpen_params[] = params.split("=");
            mAdjustBeanMap.put (fastsharpen_params[0], new FastAdjustBean(effect,params));
		}
		/**
		 * 重新初始化滤镜后再应用已记录的参数
		 */
		public void reInit()
		{
			// The next rendererAction rebuilds the blur and effect chain from scratch, then
			// reapplies every recorded parameter.
			mActionType  = FAST_ADJUST_REINIT;
		}

		@Override
		public void rendererAction()
		{
			// INIT rebuilds images and neutral parameters through makeGaussian and draws the
			// result. Its boolean result is not checked here, so a failure inside it shows up only
			// if make or the screen draw then fails.
			if (mActionType == FAST_ADJUST_INIT)
			{
				init();
				clearIndex();
				makeGaussian();
				boolean success = make();

				if (!success)
				{
					PGSDKLog.i("change make is fail");
					return;
				}
				success = getMakedImage2Screen(0, 0, DST_MAX_DEFAULT, mShowWidth, mShowHeight);
				if (!success)
				{
					PGSDKLog.i("getMakedImage2Screen failed");
					return;
				}
			} else if (mActionType == FAST_ADJUST_CHANGE)
			{
				// Fast path: only the one changed parameter is pushed. It relies on INIT or REINIT
				// having already loaded both images and the effect.
				boolean success = setEffectParams(mChildEffect, mParams);
				if (!success)
				{
					PGSDKLog.i("adjust change setEffectParams is fail");
					return;
				}
				
				success = make();
				if (!success)
				{
					PGSDKLog.i("change make is fail");
					return;
				}
				success = getMakedImage2Screen(0, 0, DST_MAX_DEFAULT, mShowWidth, mShowHeight);
				if (!success)
				{
					PGSDKLog.i("getMakedImage2Screen failed");
					return;
				}
			}else if (FAST_ADJUST_REINIT == mActionType)
			{
                init();
                clearIndex();
                makeGaussian();
				// Replays saved parameters in HashMap iteration order, not in the order
				// adjustChange was called. Each key holds an independent parameter, so this order
				// should not change the result.
				for (String key:mAdjustBeanMap.keySet())
				{
				    boolean success = setEffectParams (mAdjustBeanMap.get (key).effect,mAdjustBeanMap.get (key).params);
				    if (!success)
	                {
	                    PGSDKLog.i("adjust change setEffectParams is fail");
	                    return;
	                }
				}
				boolean success = make();

                if (!success)
                {
                    PGSDKLog.i("change make is fail");
                    return;
                }
                success = getMakedImage2Screen(0, 0, DST_MAX_DEFAULT, mShowWidth, mShowHeight);
                if (!success)
                {
                    PGSDKLog.i("getMakedImage2Screen failed");
                    return;
                } 
			}else
			{
				// The base change and make paths reach the adjust logic through setPersonalValue.
				super.rendererAction();
			}
		}

		@Override
		protected boolean setPersonalValue(boolean preview)
		{
			// Used by the base pipelines. The full-size path calls makeGaussian(false), which
			// reloads index 0 from mPath, so the blur helper is built from the preview bitmap
			// while the saved image uses the full file.
			boolean success = makeGaussian(preview);
			if (!success)
				return false;
			for (String key:mAdjustBeanMap.keySet())
            {
                if (!setEffectParams (mAdjustBeanMap.get (key).effect,mAdjustBeanMap.get (key).params))
                {
                    PGSDKLog.i("adjust change setEffectParams is fail");
                    return false;
                }
            }
			
			return true;
		}

	}

	/**
	 * Crops the image to the rectangle given through setPGRect during the base preview or make
	 * pipeline.
	 */
	public static class PGEditCropRendererMethod extends PGEditRendererMethod
	{
		private PGRect mPGRect;

		public PGEditCropRendererMethod(String effect, int width, int height, Bitmap bitmap)
		{
			super(effect, width, height, bitmap);

		}

		public void setPGRect(float left, float top, float right, float bottom)
		{
			mPGRect = new PGRect(left, top, right, bottom);
		}

		@Override
		protected boolean setPersonalValue(boolean preview)
		{
			// Before setPGRect is called mPGRect is null, the same value other callers pass when
			// they want no crop.
			boolean success = adjustImage(0, false, 0, mPGRect, false, false, DST_MAX_DEFAULT, true);
			if (!success)
			{
				PGSDKLog.i("crop is fail");
				return false;
			}
			return true;
		}

	}

	/**
	 * Renders a preview of an effect and returns it as a Bitmap through the alpha listener instead
	 * of drawing it on screen. It can also load an optional texture file into a caller-chosen
	 * image index.
	 */
	public static class PGEditEffectRendererMethod extends PGEditRendererMethod
	{
		/**
		 * Set by the constructor. Calling changeEffect or makeEffect switches to the base paths
		 * instead.
		 */
		protected static final int CHANGE_ALPA = 3;

		private int mTextureIndex;
		private String mTexturePath;
		private PGEditRendererMethodAlphaActionListener mRendererMethodAlphaActionListener;

		public PGEditEffectRendererMethod(String effect, int width, int height, Bitmap bitmap)
		{
			super(effect, width, height, bitmap);
			mActionType = CHANGE_ALPA;
		}

		@Override
		protected void clearIndex()
		{
			super.clearIndex();
			// The texture index is cleared only when a texture is configured, matching
			// setPersonalValue, which loads it only in that case.
			if (mTexturePath != null)
				clearImage(mTextureIndex);
		}

		@Override
		public void rendererAction()
		{
			if (mActionType == CHANGE_ALPA)
			{
				init();
				clearIndex();

				// A recycled mBitmap cannot be read, so the render is cut short here and the base
				// listener gets fail.
				if (mBitmap.isRecycled())
				{
					if (mEditRendererMethodActionListener != null)
						mEditRendererMethodActionListener.fail();
					return;
				}
				boolean success = setImageFromARGB(0, PGEditTools.getARGB(mBitmap), mBitmap.getWidth(), mBitmap.getHeight());
				if (!success)
				{
					PGSDKLog.i("setImageFromARGB is fail");
					if (mRendererMethodAlphaActionListener != null)
						mRendererMethodAlphaActionListener.fail();
					return;
				}
				if (!rendererActionProcess(true))
				{
					if (mRendererMethodAlphaActionListener != null)
						mRendererMethodAlphaActionListener.fail();
					return;
				}
				// The result Bitmap is created fresh and handed to the listener, so freeing it is
				// left to the listener.
				PGColorBuffer colorBuffer = getMakedImage2Buffer();
				if (colorBuffer != null)
				{
					Bitmap bitmap = Bitmap.createBitmap(colorBuffer.getColorBuffer(), colorBuffer.getImageWidth(),
							colorBuffer.getImageHeight(), Config.ARGB_8888);
					if (mRendererMethodAlphaActionListener != null)
						mRendererMethodAlphaActionListener.success(bitmap);
				} else
				{
					if (mEditRendererMethodActionListener != null)
						mEditRendererMethodActionListener.fail();
				}

			} else
			{
				super.rendererAction();
			}
		}

		@Override
		protected boolean setPersonalValue(boolean preview)
		{
			// With no texture path, or when decoding returns null, no texture is loaded and the
			// step still returns true. Width and height are saved before recycle, because the
			// Bitmap cannot be queried after that.
			if (mTexturePath != null)
			{

				Bitmap bitmap = BitmapFactory.decodeFile(mTexturePath);
				if (bitmap != null)
				{
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					int[] array = PGEditTools.getARGB(bitmap);
					bitmap.recycle();
					boolean success = setImageFromARGB(mTextureIndex, array, width, height);
					if (!success)
					{
						PGSDKLog.i("PGEditEffectRendererMethod setImageFromARGB is fail");
						return false;
					}
				}
			}
			return true;
		}

		public void setRendererMethodAlphaActionListener(PGEditRendererMethodAlphaActionListener rendererMethodAlphaActionListener)
		{
			this.mRendererMethodAlphaActionListener = rendererMethodAlphaActionListener;
		}

		public void setTextureIndex(int textureIndex)
		{
			this.mTextureIndex = textureIndex;
		}

		public void setTexturePath(String texturePath)
		{
			this.mTexturePath = texturePath;
		}

		public interface PGEditRendererMethodAlphaActionListener
		{
			public void success(Bitmap alphaBitmap);

			public void fail();
		}
	}

	/**
	 * Face slimming and skin smoothing. setSkinTexture runs a skin-texture pass whose result goes
	 * to index 1, reloads the source at index 0 and applies the face-lift and skin effects with
	 * the stored parameter strings. After that, slider methods change one parameter and
	 * rendererAction in SKIN_CHANGE only updates it and re-runs make.
	 */
	public static class PGEditFaceRendererMethod extends PGEditRendererMethod
	{
		private static final String PORTRAIT_FACELIFT = "Portrait_FaceLift";
		private static final String PORTRAIT_SKIN_TEXTURE = "Effect=Portrait_SkinTexture";
		private static final String PORTRAIT_SKIN = "Portrait_Skin";

		private static final int SKIN_INIT = 7;
		private static final int SKIN_CHANGE = 8;
		private static final int SKIN_REINIT = 9;

		/**
		 * Starting skin strength, so the first skin parameter string built in the constructor is
		 * whiteLevel=0.0;Strong=0.3.
		 */
		private static final float SKIN_STRONG_DEFAULT = 0.3f;
		private static final float STRONG_STEP = 0.05f;
		private static final float EDGE_STEP = 0.02f;
		private static final float WHITE_LEVEL_STEP = 0.05f;

		private PGEditThinFaceAnalyer mThinFaceAnalyer;
		private String mInitFaceLiftParams;
		private String mInitSkinParams;
		private String mParams;
		private String mChildEffect;
		private float mLastEdge;
		private float mLastStrong = SKIN_STRONG_DEFAULT;
		private float mLastWhiteLevel;

		public PGEditFaceRendererMethod()
		{
			// Leaves the size at 0 by 0 with no bitmap; setShowWidthAndShowHeight and setPath or
			// initSkin(path) supply them before use.
			this("Effect=Portrait_FaceLift|Effect=Portrait_Skin", 0, 0, null);

		}

		public PGEditFaceRendererMethod(String effect, int width, int height, Bitmap bitmap)
		{
			super(effect, width, height, bitmap);
			mInitFaceLiftParams = "leftEdgeStrong=0;rightEdgeStrong=0;eyeStrong=0";
			mInitSkinParams = "whiteLevel=" + mLastWhiteLevel + ";Strong=" + mLastStrong;
		}

		/**
		 * Snaps a slider value to the nearest multiple of the step: 0.137 divided by 0.02 is 6.85,
		 * which rounds to 7, giving 0.14. The three snap helpers work alike, so small slider moves
		 * inside one step give an equal value and cause no render.
		 */
		private float getEdge(float rate)
		{
		    return EDGE_STEP * Math.round(rate / EDGE_STEP) ;
		}

		private float getStrong(float rate)
		{
		    return STRONG_STEP * Math.round(rate / STRONG_STEP) ;
		}

		private float getWhiteLevel(float whiteLevel)
		{
			return WHITE_LEVEL_STEP * Math.round(whiteLevel / WHITE_LEVEL_STEP);
		}

		
		public boolean changeForFaceLiftEdge(float rate)
		{
			// A value that snaps to the last one returns false so the caller can skip rendering.
			// Otherwise mThinFaceAnalyer must already be set; the snapped rate times 100 becomes
			// its level, for example 0.14 gives 14, and its output string becomes the face-lift
			// parameters.
			rate = getEdge(rate);
			if (mLastEdge == rate)
				return false;
			mLastEdge = rate;
			mThinFaceAnalyer.setThinFaceLevel((int) (rate * 100));
			mParams = mThinFaceAnalyer.execCalc();
			// Stored as the initial face-lift parameters too, so a later setSkinTexture rebuild
			// keeps the current slimming.
			mInitFaceLiftParams = mParams;
			mChildEffect = PORTRAIT_FACELIFT;
			mActionType = SKIN_CHANGE;
			return true;
		}

		public boolean changeForSkinStrong(float rate)
		{
			// Example: 0.33 divided by 0.05 is 6.6, which rounds to 7, giving Strong 0.35, sent
			// alone as "Strong=0.35" on the next SKIN_CHANGE render.
			rate = getStrong(rate);
			if (mLastStrong == rate)
				return false;
			mLastStrong = rate;
			mParams = "Strong=" + rate;
			mChildEffect = PORTRAIT_SKIN;
			mActionType = SKIN_CHANGE;
			return true;
		}

		public boolean changeForSkinWhiteLevel(float rate)
		{
			rate = getWhiteLevel(rate);
			if (mLastWhiteLevel == rate)
				return false;
			mLastWhiteLevel = rate;
			mParams = "whiteLevel=" + rate;
			mChildEffect = PORTRAIT_SKIN;
			mActionType = SKIN_CHANGE;
			return true;
		}

		@Override
		public void clearIndex()
		{
			super.clearIndex();
			// Index 1 holds the skin-texture result and is cleared along with index 0 before each
			// rebuild.
			clearImage(1);
		}

		public void clearInitSkinParams()
		{
			// Only lasts until getInitSkinParams or initSkin is called, since both rebuild the
			// string from the last white level and strength.
			mInitSkinParams = "whiteLevel=0;Strong=0";
		}

		public float getEdgeRate()
		{
			return mLastEdge;
		}

		public String getInitFaceLiftParams()
		{
			return mInitFaceLiftParams;
		}

		public String getInitSkinParams()
		{
			// Always rebuilt from the last slider values, so what it returns tracks the sliders
			// and not a value passed to setInitSkinParams.
			mInitSkinParams = "whiteLevel=" + mLastWhiteLevel + ";Strong=" + mLastStrong;
			return mInitSkinParams;
		}

		public float getStrongRate()
		{
			return mLastStrong;
		}

		public float getWhiteLevelRate()
		{
			return mLastWhiteLevel;
		}

		public void initSkin()
		{
			mActionType = SKIN_INIT;
			mInitSkinParams = "whiteLevel=" + mLastWhiteLevel + ";Strong=" + mLastStrong;
		}

		public void initSkin(String path)
		{
			mPath = path;
			initSkin();
		}

		public Bitmap makeSkinPhoto()
		{
			return makeSkinPhoto(null);
		}

		/**
		 * Runs the full skin pipeline on skinBitmap, or on the file at mPath when it is null, and
		 * returns the result as a new Bitmap instead of drawing it. It returns null if any step
		 * fails.
		 */
		public Bitmap makeSkinPhoto(Bitmap skinBitmap)
		{
			init();
			clearIndex();
			boolean success = setSkinTexture(skinBitmap);
			if (!success)
				return null;
			PGColorBuffer colorBuffer = getMakedImage2Buffer();
			if (colorBuffer != null)
				return Bitmap.createBitmap(colorBuffer.getColorBuffer(), colorBuffer.getImageWidth(), colorBuffer.getImageHeight(),
						Config.ARGB_8888);
			return null;
		}

		public Bitmap makeSkinPhotoToBitmap(Bitmap skinBitmap)
		{
			init();
			clearIndex();
			boolean success = setSkinTexture(skinBitmap);
			if (!success)
				return null;
			getMakedImage2Buffer();
			PGColorBuffer colorBuffer = getMakedImage2Buffer();
			if (colorBuffer != null)
				return Bitmap.createBitmap(colorBuffer.getColorBuffer(), colorBuffer.getImageWidth(), colorBuffer.getImageHeight(),
						Config.ARGB_8888);
			return null;
		}

		/**
		 * Full-size pipeline from path to a JPEG file. The quality argument is passed to
		 * getMakedImage2JpegFile as the literal 100.
		 */
		public boolean makeSkinPhotoToJpg(String path, String savePath, int quality)
		{
			mPath = path;
			init();
			boolean success;
			clearIndex();
			success = setSkinTexture();
			if (!success)
				return false;
			success = getMakedImage2JpegFile(savePath, 100);
			if (!success)
				return false;
			return true;
		}

		public boolean makeSkinPhotoToPng(String path, String savePath, int quality)
		{
			mPath = path;
			init();
			boolean success;
			clearIndex();
			success = setSkinTexture();
			if (!success)
				return false;
			success = getMakedImage2PngFile(savePath, true);
			if (!success)
				return false;
			return true;
		}

		@Override
		public void rendererAction()
		{
			// The init render draws the result and then calls the listener directly, so a listener
			// must be set before SKIN_INIT is rendered.
			if (mActionType == SKIN_INIT)
			{
				init();
				clearIndex();
				boolean success = setSkinTexture();
				if (!success)
					return;
				success = getMakedImage2Screen(0, 0, DST_MAX_DEFAULT, mShowWidth, mShowHeight);
				if (!success)
				{
					PGSDKLog.i("getMakedImage2Screen failed");
					return;
				}
				mEditRendererMethodActionListener.success(null, null);
			} else if (mActionType == SKIN_CHANGE)
			{
				// Pushes only the one parameter set by the last change method onto the effect
				// chain that SKIN_INIT loaded.
				boolean success = setEffectParams(mChildEffect, mParams);
				if (!success)
				{
					PGSDKLog.i("face change setEffectParams is fail");
					return;
				}
				success = make();
				if (!success)
				{
					PGSDKLog.i("change make is fail");
					return;
				}
				success = getMakedImage2Screen(0, 0, DST_MAX_DEFAULT, mShowWidth, mShowHeight);
				if (!success)
				{
					PGSDKLog.i("getMakedImage2Screen failed");
					return;
				}

			} else if (SKIN_REINIT == mActionType)
			{

			} else
			{
				super.rendererAction();
			}
		}

		public void setEditThinFaceAnalyer(PGEditThinFaceAnalyer PGEditThinFaceAnalyer)
		{
			this.mThinFaceAnalyer = PGEditThinFaceAnalyer;
		}

		public void setInitFaceLiftParams(String initFaceLiftParams)
		{
			this.mInitFaceLiftParams = initFaceLiftParams;
		}

		public void setInitSkinParams(String initSkinParams)
		{
			this.mInitSkinParams = initSkinParams;
		}

		public void setPath(String path)
		{
			this.mPath = path;
		}

		@Override
		protected boolean setPersonalValue(boolean preview)
		{

			// Returning false makes the base rendererActionProcess stop before make, so this class
			// produces output only through its own render paths.
			return false;
		}

		public void setShowWidthAndShowHeight(int showWidth, int showHeight)
		{
			this.mShowWidth = showWidth;
			this.mShowHeight = showHeight;
		}

		public boolean setSkinTexture()
		{
			return setSkinTexture(null);
		}

		/**
		 * 1,先对原图做一次皮肤纹理
		 * 2,把纹理结果放到index 1
		 * 3,把原图重新放回index 0
		 * 4,设置参数
		 */
		public boolean setSkinTexture(Bitmap skinBitmap)
		{
			boolean success = setEffect(PORTRAIT_SKIN_TEXTURE);
			if (!success)
			{
				PGSDKLog.i("skin Portrait_SkinTexture setEffect  is fail");
				return false;
			}
			if (skinBitmap != null)
			{
				success = setImageFromARGB(0,  PGEditTools.getARGB(skinBitmap), skinBitmap.getWidth(), skinBitmap.getHeight());
				if (!success)
				{
					PGSDKLog.i("setSkinTexture setImageFromARGB  is fail");
					return false;
				}
			} else
			{
				success = setImageFromPath(0, mPath);

				if (!success)
				{
					PGSDKLog.i("setSkinTexture setImageFromPath  is fail:" + mPath);
					success = setSupportImageFromPNGPath(0, mPath);
					if (!success)
					{
						PGSDKLog.i("setSkinTexture setSupportImageFromPNGPath  is fail:" + mPath);
						return false;
					}
				}
			}
			// Uses 400 as the size argument where other calls pass DST_MAX_DEFAULT.
			success = adjustImage(0, false, 0, null, false, false, 400, true);
			if (!success)
			{
				PGSDKLog.i("setSkinTexture rotateMirror is fail");
				return false;
			}
			success = make();

			if (!success)
			{
				PGSDKLog.i("setSkinTexture make is fail");
				return false;
			}
			// A null buffer skips every later step and the method returns false.
			PGColorBuffer colorBuffer = getMakedImage2Buffer();
			if (colorBuffer != null)
			{
				Bitmap bitmap = Bitmap.createBitmap(colorBuffer.getColorBuffer(), colorBuffer.getImageWidth(),
						colorBuffer.getImageHeight(), Config.ARGB_8888);
				clearImage(1);
				success = setImageFromARGB(1, PGEditTools.getARGB(bitmap), bitmap.getWidth(), bitmap.getHeight());
				if (!success)
				{
					PGSDKLog.i("setSkinTexture 1 setImageFromARGB is fail");
					return false;
				}
				bitmap.recycle();
				clearImage(0);
				if (skinBitmap != null)
				{
					success = setImageFromARGB(0, PGEditTools.getARGB(skinBitmap), skinBitmap.getWidth(), skinBitmap.getHeight());
					if (!success)
					{
						PGSDKLog.i("setSkinTexture setImageFromARGB  is fail");
						return false;
					}
				} else
				{
					success = setImageFromPath(0, mPath);

					if (!success)
					{
						PGSDKLog.i("setSkinTexture setImageFromPath  is fail:" + mPath);
						success = setSupportImageFromPNGPath(0, mPath);
						if (!success)
						{
							PGSDKLog.i("setSkinTexture setSupportImageFromPNGPath  is fail:" + mPath);
							return false;
						}
					}
				}
				success = setEffect(mEffect);
				if (!success)
				{
					PGSDKLog.i("setSkinTexture setEffect is fail");
					return false;
				}
				success = setEffectParams(PORTRAIT_FACELIFT, mInitFaceLiftParams);
				if (!success)
				{
					PGSDKLog.i("setSkinTexture  PORTRAIT_FACELIFT setEffectParams is fail");
					return false;
				}
				// The skin string here is whatever mInitSkinParams holds now: the constructor or
				// initSkin value, or one set through clearInitSkinParams or setInitSkinParams.
				success = setEffectParams(PORTRAIT_SKIN, mInitSkinParams);
				if (!success)
				{
					PGSDKLog.i("setSkinTexture PORTRAIT_SKIN setEffectParams is fail");
					return false;
				}
				success = make();

				if (!success)
				{
					PGSDKLog.i("change make is fail");
					return false;
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Extends the renderer directly, so it loads nothing and only reads whatever image the
	 * renderer last made. It converts that image into a Bitmap for the listener, which must be set
	 * before rendering since it is called without a null check.
	 */
	public static class PGEditGetRendererMethod extends PGRendererMethod
	{
		private PGEditRendererMethodActionListener mEditRendererMethodActionListener;

		@Override
		public void rendererAction()
		{
			PGColorBuffer colorBuffer = getMakedImage2Buffer();
			if (colorBuffer == null)
			{
				PGSDKLog.i("getMakedImage2Buffer fail");
				return;
			}
			Bitmap bitmap = Bitmap.createBitmap(colorBuffer.getColorBuffer(), colorBuffer.getImageWidth(),
					colorBuffer.getImageHeight(), Config.ARGB_8888);
			mEditRendererMethodActionListener.success(bitmap, null);
		}

		public void setEditRendererMethodActionListener(PGEditRendererMethodActionListener editRendererMethodActionListener)
		{
			this.mEditRendererMethodActionListener = editRendererMethodActionListener;
		}
	}

	public static class PGEditNormalRendererMethod extends PGEditRendererMethod
	{
		/**
		 * Plain preview with the pass-through effect name; changeEffect sets preview mode, which
		 * is also the default.
		 */
		public PGEditNormalRendererMethod(int width, int height, Bitmap bitmap)
		{
			super("Effect=Normal", width, height, bitmap);
			changeEffect();
		}

		public PGEditNormalRendererMethod(String effect, int width, int height, Bitmap bitmap)
		{
			super(effect, width, height, bitmap);
		}

		@Override
		protected boolean setPersonalValue(boolean preview)
		{
			// No extra step; the effect string alone decides the result.
			return true;
		}
	}

	public interface PGEditRendererMethodActionListener
	{
		public void success(Bitmap bitmap, String path);

		public void fail();
	}

	/**
	 * Rotates and mirrors the image at index 0 as the subclass step of the base pipelines.
	 */
	public static class PGEditRotateRendererMethod extends PGEditRendererMethod
	{
		private boolean mMirrorX;
		private boolean mMirrorY;
		private int mRotate;

		public PGEditRotateRendererMethod(String effect, int width, int height, Bitmap bitmap)
		{
			super(effect, width, height, bitmap);

		}

		public void setMirrorX(boolean mirrorX)
		{
			this.mMirrorX = mirrorX;
		}

		public void setMirrorY(boolean mirrorY)
		{
			this.mMirrorY = mirrorY;
		}

		@Override
		protected boolean setPersonalValue(boolean preview)
		{
		    // Quarter turns swap width and height: 90 gives swap true, while 0 and 180 give false.
		    boolean swap = mRotate == 180 || mRotate == 0  ? false : true;
			boolean success = adjustImage(0, swap, mRotate, null, mMirrorX, mMirrorY, DST_MAX_DEFAULT, true);
			if (!success)
			{
				PGSDKLog.i("rotateMirror is fail");
				return false;
			}
			return true;
		}

		public void setRotate(int rotate)
		{
			this.mRotate = rotate;
		}

	}

	/**
	 * Loads a texture from the app's assets into index 1, rotated by mTextureDegree, as the extra
	 * input for mEffect. setContext and setTexturePath must both be called before rendering.
	 */
	public static class PGEditTextureRendererMethod extends PGEditRendererMethod
	{
		private Context mContext;
		private int mTextureDegree;
		private String mTexturePath;

		public PGEditTextureRendererMethod(String effect, int width, int height, Bitmap bitmap)
		{
			super(effect, width, height, bitmap);

		}

		/**
		 * 有纹理时额外清除index 1
		 */
		@Override
		protected void clearIndex()
		{
			super.clearIndex();
			if (mTexturePath != null)
				clearImage(1);
		}

		public void setContext(Context context)
		{
			this.mContext = context;
		}

		@Override
		protected boolean setPersonalValue(boolean preview)
		{
			try
			{
				Bitmap bitmap;
				// Try-with-resources closes the asset stream once decoding finishes, even when
				// decoding throws.
				try (InputStream in = mContext.getAssets().open(mTexturePath))
				{
					bitmap = BitmapFactory.decodeStream(in);
				}
				if (mTextureDegree != 0)
				{
					Matrix matrix = new Matrix();
					// A nonzero degree produces a rotated copy, and the original is recycled so
					// only one full copy stays in memory.
					matrix.postRotate(mTextureDegree);
					Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					bitmap.recycle();
					bitmap = rotateBitmap;
				}
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int[] array = PGEditTools.getARGB(bitmap);
				bitmap.recycle();
				// Index 1 is fixed here, which matches the index that clearIndex frees when a
				// texture path is set.
				boolean success = setImageFromARGB(1, array, width, height);
				if (!success)
				{
					PGSDKLog.i("setValueForImageFromARGB is fail");
					return false;
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				PGSDKLog.i("setValueForImageFromARGB is IOException");
				return false;
			}
			return true;
		}

		public void setTextureDegree(int textureDegree)
		{
			this.mTextureDegree = textureDegree;
		}

		public void setTexturePath(String texturePath)
		{
			this.mTexturePath = texturePath;
		}

	}

	public static class PGEditTiltShiftRendererMethod extends PGEditRendererMethod
	{
		public PGEditTiltShiftRendererMethod(String effect, int width, int height, Bitmap bitmap)
		{
			super(effect, width, height, bitmap);
		}

		@Override
		protected boolean setPersonalValue(boolean preview)
		{
			// Tilt-shift needs no extra images or parameters beyond the effect string.
			return true;
		}

	}
}

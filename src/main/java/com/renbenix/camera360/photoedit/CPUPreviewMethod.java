/*
 * Builds preview bitmaps on the CPU through a native GPhotoJNI instance that the object creates
 * once and reuses. makePreview works out a scaled preview size and opens a native preview session
 * from raw bytes or from the original file path. It then renders the effect command into a bitmap
 * and hands the cropped result, and optionally the unprocessed image, to the callback before
 * ending the session. makeScenePreview renders a scene template image from the bytes and hands the
 * callback a copy rotated by 90 degrees.
 */
package com.renbenix.camera360.photoedit;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.callback.IPreviewCallback;
import com.renbenix.camera360.photoedit.effect.EffectAppend;
import com.renbenix.lib.image.BitmapUtils;

import mineRio.Android.GPhoto.GPhotoJNI;

/**
 * 本地处理的底层类
 */
public class CPUPreviewMethod
{
	private GPhotoJNI jni = null;
	
	protected CPUPreviewMethod()
	{
		jni = new GPhotoJNI();
	}
	
	protected void makePreview(PictureInfo pinfo, byte[] data, IPreviewCallback cb, boolean needOrg)
	{
		if (null == pinfo || null == cb)
		{
			return;
		}
		
		SizeInfo originSize = pinfo.getPicSize();
		
		// When the PictureInfo has no usable size, the size is read from the encoded picture bytes
		// instead.
		if (!SizeInfo.isValidSize(originSize))
		{
			originSize = BitmapUtils.getPictureSize(data);
		}
		
		if (!SizeInfo.isValidSize(originSize))
		{
			cb.onPreviewMaked(pinfo, null, null);
			return;
		}
		
		int previewWidth = 0, previewHeight = 0;
		int previewLength = pinfo.getPreviewLength();
		// The longer side is scaled to previewLength and the aspect ratio is kept. For example, a
		// 4000x3000 picture with a previewLength of 1000 gives 1000x750. A previewLength of 0 or
		// less, or one at least the longest side, keeps the original size.
		if (previewLength > 0 && previewLength < originSize.getMaxLength())
		{
			int vw = originSize.getWidth(), vh = originSize.getHeight();
			if (vw > vh)
			{
				previewWidth = previewLength;
				previewHeight = (int) (vh / ((float) vw / previewLength));
			} else
			{
				previewHeight = previewLength;
				previewWidth = (int) (vw / ((float) vh / previewLength));
			}
		} else
		{
			previewWidth = originSize.getWidth();
			previewHeight = originSize.getHeight();
		}
		
		if (previewWidth <= 0 || previewHeight <= 0)
		{
			cb.onPreviewMaked(pinfo, null, null);
			return;
		}

		int rotation = pinfo.getRotation();
		if(pinfo.getPictureType() == PictureInfo.PIC_TYPE_SUPERIMPOSE_EFFECT
				&& pinfo.isFromCamera360()) {
			// Superimposed-effect pictures from Camera360 are processed without rotation.
			rotation = 0;
		}
		
		// The frame is computed from the picture's own rotation, even when the processing rotation
		// was forced to 0 above.
		float cpuPicFrame = PGGPUUtils.getCpuPicFramef(pinfo.getPicFrame(), pinfo.getRotation(), pinfo.getPicSize());
		if (null != data)
		{
			jni.beginProcessPreview(data, data.length, rotation, previewWidth, previewHeight, 50, 50, cpuPicFrame);
		} else
		{
			// With no byte data, the native side loads the picture from the original file path.
			jni.beginProcessPreview(pinfo.getOrgPath(), rotation, previewWidth, 50);
		}
		// The bitmaps are sized from the dimensions the native side reports, not from the
		// requested preview size.
		int pw = jni.getPreviewWidth(), ph = jni.getPreviewHeight();

		if (ph <= 0 || pw <= 0)
		{
			cb.onPreviewMaked(pinfo, null, null);
			return;
		}

		Effect effect = pinfo.getEffect();
		if (null == effect)
		{
			effect = EffectModel.getInstance().getEffectByKey(pinfo.getEffectAlias());
		}
		String effectCmd = "";
		if (null != effect)
			effectCmd = effect.getCpuCmd();
		StringBuilder builder = new StringBuilder();
		// A missing effect leaves the command as just "effect="; a command without the prefix gets
		// it added.
		if (!effectCmd.startsWith("effect="))
		{
			builder.append("effect=");
			builder.append(effectCmd);
		} else
			builder.append(effectCmd);
		
		EffectAppend effectAppend = pinfo.getEffectAppendix();
		if (null != effectAppend)
		{
			// 获得特效附加参数
			String appendParam = effectAppend.getEffectAppendParam(false, pinfo.getRotation(), effect);
			if (null != appendParam)
			{
				builder.append(";");
				builder.append(appendParam);
			}
		}
		
		String cpuCmd = builder.toString();
		Bitmap bmp = Bitmap.createBitmap(pw, ph, Config.ARGB_8888);
		jni.ProcessPrevImageEX(bmp, cpuCmd, 0);
		Bitmap previewBmp = BitmapUtils.getCropImage(bmp, pinfo.getPicFrame());
		
		if (!needOrg)
		{
			cb.onPreviewMaked(pinfo, previewBmp, null);
		} else
		{
			// The unprocessed image is fetched only on request, and it is cropped with the same
			// frame as the preview.
			Bitmap org = Bitmap.createBitmap(pw, ph, Config.ARGB_8888);
			jni.GetOrgPrevImageEX(org);
			cb.onPreviewMaked(pinfo, previewBmp, BitmapUtils.getCropImage(org, pinfo.getPicFrame()));
		}
		jni.EndProcessPrevImage();
	}
	
	/**
	 * 制作场景画面
	 * 
	 * @param pinfo
	 * @param data
	 * @param cb
	 */
	protected void makeScenePreview(PictureInfo pinfo, byte[] data, IPreviewCallback cb)
	{
		int[] array = jni.MakeSceneImage(data, data.length, jni.GetSceneTemplateWidth(), jni.GetSceneTemplateHeight(), pinfo.getSceneParam(), null);
		
		// When the native call returns null, the callback is never invoked.
		if (null != array)
		{
			Bitmap tmp = Bitmap.createBitmap(array, jni.GetSceneTemplateWidth(), jni.GetSceneTemplateHeight(), Config.ARGB_8888);
			
			Bitmap r = BitmapUtils.rotateBitmap(tmp, 90);
			// rotateBitmap may return its input. Recycling only a replaced bitmap keeps the
			// callback from receiving a recycled one.
			if (r != tmp)
			{
				tmp.recycle();
			}
			
			cb.onPreviewMaked(pinfo, r, null);
		}
	}
	
}

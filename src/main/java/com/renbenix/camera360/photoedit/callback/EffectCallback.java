package com.renbenix.camera360.photoedit.callback;

import com.renbenix.camera360.photoedit.PictureInfo;

/**
 * @Desc 滤镜制作状态回调
 * 
 */
public interface EffectCallback {
	/**
	 * 滤镜制作完成
	 * 
	 * @param data
	 * @param isPreview
	 */
	void effectMaked(PictureInfo data, boolean isPreview);

	/**
	 * 开始制作
	 * 
	 * @param pictureinfo
	 */
	void effectStart(PictureInfo pictureinfo);

}

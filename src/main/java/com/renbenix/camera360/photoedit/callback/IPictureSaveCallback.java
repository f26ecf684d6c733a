package com.renbenix.camera360.photoedit.callback;

import android.graphics.Bitmap;

import com.renbenix.camera360.photoedit.PictureInfo;

/**
 * @Desc 保存结果的回调
 * 
 */
public interface IPictureSaveCallback {
	/**
	 * 保存完图片
	 * 
	 * @param pictureInfo
	 * @param bySaveBtn
	 */
	void onPictureSaved(PictureInfo pictureInfo, boolean bySaveBtn);

	/**
	 * 保存缩略图完毕
	 * 
	 * @param thumb
	 */
	void onThumbNailSaved(Bitmap thumb);
}

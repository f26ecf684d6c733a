/*
 * Static helpers for the photo sandbox. They map a capture mode and effect to a camera model
 * label, build timestamped save paths and per-photo sandbox paths, write bitmaps with retries, and
 * pass records to SandBoxSql. Insert errors are only printed, while replace errors reach the
 * caller.
 */
package com.renbenix.camera360.save.sandbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileTool;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.Camera360Lib.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class SandBoxModel {
	private static final String TAG = SandBoxModel.class.getSimpleName();

	/**
	 * Get the camera model for photo information show.
	 */
	public static String getCameraModel(String effect, int mode) {
		// Example: mode 0 with effect "none" gives "normal", mode 1 with "abc" gives "scene_abc",
		// and modes with no case, such as 4, 6 or 9, give "import".
		switch (mode) {
		case SandBoxConstants.emCamModeEffect:
		case SandBoxConstants.emC360AddEffect:
		case SandBoxConstants.emSystemAddEffect:
		case SandBoxConstants.emSystemChangeEffect:
			if ("none".equals(effect)) {
				return "normal";
			} else {
				return "effect_" + effect;
			}

		case SandBoxConstants.emCamModeScene:
			return "scene_" + effect;

		case SandBoxConstants.emCamModeFunny:
			return "effect_" + effect;

		case SandBoxConstants.emCamModeGhost:
			return "effect_" + effect;

		case SandBoxConstants.emCamModeTiltShift:
			return "tilt_shift";

		default:
			return "import";
		}
	}

	public static String getPictureSavePath(long takePictureTime) {
		// The directory comes from the user's save-path setting.
		return getPictureSavePath(takePictureTime, CameraBusinessSettingModel.instance()
				.getPictureSavePath());
	}

	public static String getPictureSavePath(long takePictureTime, String imagePath) {
		String pictureName = TimeUtils.getStringDate(takePictureTime, "yyyy-MM-dd-HH-mm-ss-SSS");
		// A trailing separator is added only when missing, so the name becomes dir + "/C360_" +
		// formatted time + ".jpg" in either case.
		if (!imagePath.endsWith(File.separator))
			imagePath += File.separator;
		imagePath += "C360_";
		imagePath += pictureName;
		imagePath += SandBoxConstants.SUFFIX_JPG.replaceAll(" ", "-");
		return imagePath;
	}

	public static String getSandBoxDir(long id) {
		// Names a per-photo directory by id under FileTool.SAND_BOX.
		return FileTool.SAND_BOX + File.separator + id;
	}

	public static String getSandBoxPath(SandBoxConstants.SandBoxPictureType type, long id) {
		StringBuffer sb = new StringBuffer();
		sb.append(SandBoxConstants.SAND_BOX_ROOT);
		sb.append(String.valueOf(id));
		sb.append("/");
		// Locale.ENGLISH keeps lowercasing independent of the device locale. For example, thumb
		// with id 42 gives SAND_BOX_ROOT + "42/thumb.jpg".
		sb.append(type.toString().toLowerCase(Locale.ENGLISH));
		sb.append(SandBoxConstants.SUFFIX_JPG);
		return sb.toString();
	}

	public static void insertIntoSandBoxDB(Context context, PhotoProcesserItem info) {
		try {
			// Exceptions are only printed, so callers cannot tell that an insert failed.
			SandBoxSql.getInstance().insert(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean saveBitmapToSandBox(String path, Bitmap bmp, int quality) {
		// Makes up to three attempts and sleeps 100 ms after each failed one, including the last,
		// so a full failure waits about 300 ms before returning false. An IOException counts as a
		// failed attempt but is printed rather than logged with the count.
		for (int cnt = 0; cnt < 3; cnt++) {
			try {
				if (FileUtils.saveBitmap(path, bmp, quality))
					return true;
				GLogger.e(TAG, "Save bitmap to sandbox failed, count = " + cnt + ", path:" + path);
			} catch (IOException e) {
				e.printStackTrace();
			}
			SystemClock.sleep(100);
		}
		return false;
	}

	public static void updateForReplaceEffect(PhotoProcesserItem info) throws Exception {
		// Unlike insertIntoSandBoxDB, exceptions here reach the caller.
		SandBoxSql.getInstance().updateForReplace(info);
	}
}

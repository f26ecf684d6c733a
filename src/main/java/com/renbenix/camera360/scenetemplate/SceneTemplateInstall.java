/*
 * Prepares the on-device scene template folder. installDefSceneTemplate copies one bundled
 * template (xml, jpg and png) out of the app assets when external storage is mounted and has room,
 * and migrateOldTemplate copies a fixed list of templates from the old folder into the current
 * one. isJpgFileLost tells callers whether a template's cover must be fetched again.
 * SceneTemplateModel runs both install steps at the start of each update, before the folder is
 * read.
 */
package com.renbenix.camera360.scenetemplate;

import android.os.Environment;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.AssetsUtils;
import com.renbenix.lib.util.DeviceInfo;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;

public final class SceneTemplateInstall {
	private static final String TAG = SceneTemplateInstall.class.getSimpleName();
	private static final String DEF_SCENE_NAME = "20121218145945";	
	private static final String[] MIGRATED_TEMPLATES = {
			"20121008093823","20121008102841","20121008103730","20121008104214","20121008105818",
			"20121008113522","20121008130148","20121008133909","20121126163639","20121126163738"};
	private static final String[] SCENE_SUFFIX = {".xml", ".jpg", ".png"};
	
	/**
	 * Returns true only when all three default files already exist or were copied; each guard
	 * below returns false before anything is written.
	 */
	public static boolean installDefSceneTemplate() {
		if (PgCameraApplication.getAppContext() == null) {
			return false;
		}		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			long freeStorage = DeviceInfo.getSDCardSize(0);
			// 3<<20 is 3,145,728 bytes; any smaller value from the storage query stops the
			// install.
			if(freeStorage<(3<<20))
			{
				return false;
			}
		} else {
			return false;
		}
		String path = SceneTemplateUtil.LOCAL_TEMPLATE_PATH;
		if (!FileUtils.checkFolder(path)) {
			return false;
		}
		File xmlFile = new File(path + File.separator + DEF_SCENE_NAME + ".xml");
		File jpgFile = new File(path + File.separator + DEF_SCENE_NAME + ".jpg");
		File pngFile = new File(path + File.separator + DEF_SCENE_NAME + ".png");

		/* copy scene xml */
		try {
			// Each file is copied only when absent, so repeated calls keep whatever is already in
			// the folder.
			if (!xmlFile.exists()) {
				AssetsUtils.copyAssetsFileTo(PgCameraApplication
						.getAppContext(), DEF_SCENE_NAME + ".xml", xmlFile);
			}
			/* copy scene jpg */
			if (!jpgFile.exists()) {
				AssetsUtils.copyAssetsFileTo(PgCameraApplication
						.getAppContext(),
						DEF_SCENE_NAME + ".jpg", jpgFile);
			}
			/* copy scene png */
			if (!pngFile.exists()) {
				AssetsUtils.copyAssetsFileTo(PgCameraApplication
						.getAppContext(),
						DEF_SCENE_NAME + ".png", pngFile);
			}
			return true;
		} catch (Exception e) {
			// After any failed copy all three files are removed, so the next call copies the full
			// set again instead of keeping a partial one.
			FileUtils.deleteFile(xmlFile);
			FileUtils.deleteFile(jpgFile);
			FileUtils.deleteFile(pngFile);
		}

		return false;
	}
	
	/**
	 * True means the cover must be fetched again: the template or its path is null, the file is
	 * missing, or its size differs from the stored length, in which case the file is also deleted.
	 */
	protected static boolean isJpgFileLost(SceneTemplate template) {
		if (template == null || template.getSceneJpgFile() == null) {
			return true;
		}
		File f = new File(template.getSceneJpgFile());		
		if (!f.exists()) {
			GLogger.i(TAG, "exists:"+template.getSceneJpgFile());
			return true;
		}
		
		if (f.exists()) {
			if (f.length() != template.getSceneJpgFileLength()) {
				GLogger.i(TAG,
						template.getChildId() + "length:"
								+ template.getSceneJpgFileLength() + " file:"
								+ f.length());
				f.delete();
				return true;
			}
		}
		
		return false;
	}
	
	protected static void migrateOldTemplate() {
		File newFile = new File(SceneTemplateUtil.LOCAL_TEMPLATE_PATH);
		FileUtils.checkFolder(newFile);
		try {
			// 创建.nomedia文件
			File nomedia = new File(SceneTemplateUtil.LOCAL_TEMPLATE_PATH
					+ File.separator + ".nomedia");
			if (!nomedia.exists() && !nomedia.createNewFile()) {
				GLogger.e(TAG, "Create .nomedia failed!");
			}
			/* 将属于摄影360的模版拷贝到新目录中 */
			for (String template : MIGRATED_TEMPLATES) {
				for (String suffix : SCENE_SUFFIX) {
					File oldTemplateFile = new File(
							SceneTemplateUtil.OLD_LOCAL_TEMPLATE_PATH
									+ File.separator + template + suffix);
					File newTemplateFile = new File(
							SceneTemplateUtil.LOCAL_TEMPLATE_PATH
									+ File.separator + template + suffix);
					// Files already in the new folder are left alone; an IOException logs a
					// warning and skips the remaining copies.
					if (oldTemplateFile.exists() && !newTemplateFile.exists()) {
						FileUtils.copySingleFile(oldTemplateFile,
								newTemplateFile);
					}
				}
			}
		} catch (IOException e) {
			GLogger.w(TAG, "Error when copy old scene template.");
		}
	}
}

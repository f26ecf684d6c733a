/*
 * Holds fixed values for the photo sandbox: the kinds of picture stored for each photo, the chain
 * of paths from external storage down to the sandbox folder and its database file, the JPEG
 * suffix, and integer camera mode codes.
 */
package com.renbenix.camera360.save.sandbox;

import android.os.Environment;

public class SandBoxConstants {
	/**
	 * getSandBoxPath lowercases these names into file names, so renaming a constant changes the
	 * file name on disk.
	 */
	public enum SandBoxPictureType {
		share, share_org, thumb, photo, photo_org
	};

	/**
	 * These paths are computed once, when the class loads.
	 */
	public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String CAMERA360_ROOT = SDCARD_ROOT + "/Camera360";
	public static final String SAND_BOX = CAMERA360_ROOT + "/TempData/.sandbox";
	public static final String SAND_BOX_ROOT = SAND_BOX + "/";
	public static final String SAND_BOX_DB_PATH = SAND_BOX_ROOT + "sandbox.db";

	public static final String SUFFIX_JPG = ".jpg";

	/**
	 * SandBoxModel.getCameraModel matches these codes by value, and codes with no case there map
	 * to "import".
	 */
	public static final int emCamModeEffect = 0;
	public static final int emCamModeScene = 1;
	public static final int emCamModeFunny = 2;
	public static final int emCamModeGhost = 3;
	public static final int emCamModeColorShift = 4;
	public static final int emCamModeTiltShift = 5;
	public static final int emCamModeZeroShoot = 7;
	public static final int emCamModeMultiGrid = 8;
	public static final int emCamModeSnapSwitch = 9;
	public static final int emC360AddEffect = 21;
	public static final int emSystemAddEffect = 22;
	public static final int emSystemChangeEffect = 23;
	public static final int emCamModeSelfShoot = 6;

	public static final int SANDBOX_LINE_COUNT = 4;
	public static final int SAND_BOX_PREVIEW_QULITY = 95;
}

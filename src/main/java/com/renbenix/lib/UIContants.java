/*
 * Caches the screen size, density and touch slop of an Activity in static fields and derives
 * layout sizes from them. loadUIContants has to run first; until then the fields are 0, and the
 * getters return 0 or their fallback values. changeScreen later replaces only the width and
 * height, leaving density and touch slop as loaded.
 */
package com.renbenix.lib;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

public final class UIContants {
	/**
	 * Pixel sizes, set by loadUIContants or changeScreen.
	 */
	private static int displayWidth;
	private static int displayHeight;
	private static int displaydensityDpi;
	private static float displaydensity;
	private static int touchSlop;

	private UIContants() {
	}

	public static float getDisplaydensity() {
		return displaydensity;
	}

	public static int getTouchSlop() {
		return touchSlop;
	}

	public static DisplayMetrics getDisplay(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static void changeScreen(int width, int height) {
		UIContants.displayWidth = width;
		UIContants.displayHeight = height;
	}

	public static void loadUIContants(Activity activity) {
		DisplayMetrics dm = getDisplay(activity);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		displaydensityDpi = dm.densityDpi;
		displaydensity = dm.density;
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		GLogger.e("Contants", "Display width:" + displayWidth / displaydensity
				+ "dp");
	}

	/**
	 * Linear in width against a 600 px baseline: 1080 px gives 0.5 × 1.8 = 0.9, while widths under
	 * 100, including the unloaded 0, return 0.5.
	 */
	public static float getClothesMinScale() {
		if (displayWidth < 100) {
			return 0.5f;
		}
		return 0.5f * (UIContants.displayWidth / 600.0f);
	}

	/**
	 * Same baseline with a factor of 3, so 1080 px gives 5.4.
	 */
	public static float getClothesMaxScale() {
		if (displayWidth < 100) {
			return 2.5f;
		}
		return 3f * (UIContants.displayWidth / 600.0f);
	}


	/**
	 * 获取屏幕最小的宽度
	 */
	public static int getAbsoluteWidth() {
		// Takes the smaller side; 240 or less, including an unloaded 0, or 4000 or more becomes
		// 480.
		int width = UIContants.displayWidth < UIContants.displayHeight ? UIContants.displayWidth : UIContants.displayHeight;
		if (width <= 240 || width >= 4000) {
			GLogger.w("", "Error get absolute width, set to:480");
			width = 480;
		}
		return width;
	}

	/**
	 * 获取网格页面的cell的大小
	 */
	public static int getSceneTemplateIconSize(Context context) {
		return UIContants.displayWidth / 3;
	}

	/**
	 * 特效模板列表，获取单元格的高宽
	 */
	public static int getGridViewCloudWidth(Context context) {
		int bottomHeight = context.getResources().getDimensionPixelSize(
				R.dimen.camera_boom_width);
		int titleHeight = context.getResources().getDimensionPixelSize(
				R.dimen.common_title_width);
		int padding = context.getResources().getDimensionPixelSize(
				R.dimen.scene_grid_cloum_space);
		// Three columns need four paddings across, and four rows need five paddings down the
		// height left after the title and bottom bars; the smaller fit wins, e.g. 1080 wide with
		// 10 px padding gives (1080 - 40) / 3 = 346.
		int width1 = (UIContants.displayWidth - padding * 4) / 3;
		int width2 = (UIContants.displayHeight - titleHeight - bottomHeight - padding * 5) / 4;
		return width1 < width2 ? width1 : width2;
	}

	/**
	 * 特效模板列表，获取单元格之间的间隔
	 */
	public static int getGridViewSpacing(Context context) {
		return context.getResources().getDimensionPixelSize(
				R.dimen.scene_grid_cloum_space);
	}

	public static SizeInfo getDisplaySize() {
		return new SizeInfo(displayWidth, displayHeight);
	}

	public static int getPreviewLength() {
		// Uses the long side, or 512 when GAdapter.IS_PREVIEW_MOSAICS is set; below 400 becomes
		// 400, and above 800 is cut to 85% rounded, e.g. 1920 gives 1632.
		int maxWidth = GAdapter.IS_PREVIEW_MOSAICS ? 512 : (displayWidth > displayHeight ? displayWidth : displayHeight);
		if (maxWidth < 400) {
			return 400;
		} else if (maxWidth > 800) {
			return (int) (maxWidth * 0.85f + 0.5f);
		}
		return maxWidth;
	}
}

/*
 * Instrumentation tests for FileUtils.saveBitmap. setUp gives each test a new 480x800 bitmap and a
 * target path under external storage. tearDown deletes any file at that path and recycles the
 * bitmap. One test saves successfully; the others pass a missing directory, a negative quality, a
 * null bitmap or a null path and expect false.
 */
package com.renbenix.lib.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Environment;
import android.test.InstrumentationTestCase;

import java.io.File;
import java.io.IOException;

public class FileUtilsTest extends InstrumentationTestCase {

	private String mImageSavePath;

	private Bitmap mBitmap;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// At 4 bytes per pixel this is about 1.5 MB of pixel data, which tearDown releases with
		// recycle after every test.
		mBitmap = Bitmap.createBitmap(480, 800, Config.ARGB_8888);
		mImageSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Camera360/test.jpg";
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		// Removing the file here keeps output from one test from deciding a later test's existence
		// check.
		File file = new File(mImageSavePath);
		if (file.exists()) {
			file.delete();
		}
		mBitmap.recycle();
		mBitmap = null;
	}

	//-----------------------方法测试---------------------------

	/**
	 * 正常测试
	 */
	public void testSaveBitmap() {
		boolean result = false;
		try {
			result = FileUtils.saveBitmap(mImageSavePath, mBitmap, 95);
		} catch (IOException e) {
			e.printStackTrace();
		}
		assertTrue(result);
		File file = new File(mImageSavePath);
		assertTrue(file.exists());
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 测试不存在的目录
	 */
	public void testSaveBitmapWithInExistsPath() {
		boolean result = false;
		try {
			// This directory is not expected to exist, so the save should return false rather than
			// create it.
			result = FileUtils.saveBitmap("/sdcard/123123123123/123123", mBitmap, 95);
		} catch (IOException e) {
			e.printStackTrace();
		}
		assertFalse(result);
	}

	/**
	 * 测试不合法的quality
	 */
	public void testSaveBitmapWithInvalidQuality() {
		boolean result = false;
		boolean illegalException = false;
		try {
			result = FileUtils.saveBitmap(mImageSavePath, mBitmap, -1);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// A quality below 0 is expected to come out as IllegalArgumentException, so result
			// stays false.
			illegalException = true;
		}
		assertFalse(result);
		assertTrue(illegalException);
		File file = new File(mImageSavePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 测试null的bitmap
	 */
	public void testSaveBitmapWithNullBitmap() {
		boolean result = false;
		try {
			result = FileUtils.saveBitmap(mImageSavePath, null, 95);
		} catch (IOException e) {
			e.printStackTrace();
		}
		assertFalse(result);
		File file = new File(mImageSavePath);
		// Passes only if nothing was written, which relies on tearDown having removed earlier
		// output.
		assertFalse(file.exists());
	}

	/**
	 * 测试null的文件路径
	 */
	public void testSaveBitmapWithNullPath() {
		boolean result = false;
		try {
			result = FileUtils.saveBitmap(null, mBitmap, 95);
		} catch (IOException e) {
			e.printStackTrace();
		}
		assertFalse(result);
		File file = new File(mImageSavePath);
		assertFalse(file.exists());
	}

}

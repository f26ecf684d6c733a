/*
 * Exposes a native face detector as static calls on opaque int handles. A caller creates a
 * DTHandle and a DTResult, optionally sets face size range and mode, runs detect on image bytes
 * into the result, then reads the face count and per-face info. Create methods return null when
 * the native side returns 0, and every other call routes its native status through
 * Common.handleException so failures surface as MegviiException. Handles and results must be
 * released explicitly; nothing here frees them automatically.
 */
package com.megvii.api;

import android.content.Context;
import android.graphics.Rect;

import com.megvii.api.exception.MegviiException;

public final class FaceDetection {
	static {
		System.loadLibrary("megvii");
		System.loadLibrary("megviijni");
	}
	
	public static final class DTHandle {
		/**
		 * Package-private so PartsDetection can pass the native result value back to native code.
		 */
		int dtHandle;
		private DTHandle(int handle) {
			this.dtHandle = handle;
		}
	}
	
	public static final class DTResult {
		int dtResult;
		private DTResult(int result) {
			this.dtResult = result;
		}
	}
	
	/**
	 * Sent to native code by ordinal, so NORMAL is 0 and TRACKING is 1; reordering the constants
	 * changes what native code receives.
	 */
	public enum DetectionMode {
		MG_DETECTION_MODE_NORMAL,
		MG_DETECTION_MODE_TRACKING
	}
	
	public static DTHandle createHandle(Context context) {
		int handle = nativeCreateHandle(context);
		if (handle == 0) return null;
		return new DTHandle(handle);
	}
	
	public static void releaseHandle(DTHandle dtHandle) throws MegviiException {
		Common.handleException(nativeReleaseHandle(dtHandle.dtHandle));
	}
	
	public static void setFaceSizeRange(DTHandle dtHandle, int minFaceSize, int maxFaceSize) throws MegviiException {
		Common.handleException(nativeSetFaceSizeRange(dtHandle.dtHandle, minFaceSize, maxFaceSize));
	}
	
	public static void setMode(DTHandle dtHandle, DetectionMode mode) throws MegviiException {
		Common.handleException(nativeSetMode(dtHandle.dtHandle, mode.ordinal()));
	}
	
	public static DTResult createResult(Context context) {
		int result = nativeCreateResult(context);
		if (result == 0) return null;
		return new DTResult(result);
	}
	
	public static void releaseResult(DTResult dtResult) throws MegviiException {
		Common.handleException(nativeReleaseResult(dtResult.dtResult));
	}
	
	public static void detect(DTHandle dtHandle, byte[] imageData, int width, int height, 
			DTResult dtResult) throws MegviiException {
		Common.handleException(nativeDetect(dtHandle.dtHandle, imageData, width, height, 
				dtResult.dtResult));
	}
	
	public static int getFaceCount(DTResult dtResult) throws MegviiException {
		// The native value packs the status in the low 16 bits and the count above them, e.g.
		// 0x00030000 gives status 0 and 3 faces.
		int retCode = nativeGetFaceCount(dtResult.dtResult);
		Common.handleException(retCode & 0xffff);
		return retCode >> 16;
	}
	
	public static FaceInfo getFaceInfo(DTResult dtResult, int index) throws MegviiException {
		// Layout is status at index 0, then id, left, top, right and bottom at indexes 1 to 5.
		int[] info = nativeGetFaceInfo(dtResult.dtResult, index);
		Common.handleException(info[0]);
		return new FaceInfo(info[1], info[2], info[3], info[4], info[5]);
	}
	
	public static class FaceInfo {
		int id;
		Rect faceRectangle;
		
		
		public FaceInfo(int id, int left, int top, int right, int bottom) {
			this.id = id;
			faceRectangle = new Rect(left, top, right, bottom);
		}

		public Rect getFaceRectangle() {
			return faceRectangle;
		}

		public int getId() {
			return id;
		}

		public void setFaceRectangle(Rect faceRectangle) {
			this.faceRectangle = faceRectangle;
		}

		public void setId(int id) {
			this.id = id;
		}	
	}
	
	private static native int nativeCreateResult(Context context);
	private static native int nativeReleaseResult(int dtResult);
	private static native int nativeCreateHandle(Context context);
	private static native int nativeReleaseHandle(int dtHandle);
	private static native int nativeSetFaceSizeRange(int dtHandle, int minSize, int maxSize);
	private static native int nativeSetMode(int dtHandle, int mode);
	private static native int nativeDetect(int dtHandle, byte[] imageData, int width, 
			int height, int dtResult);
	private static native int nativeGetFaceCount(int dtResult);
	private static native int[] nativeGetFaceInfo(int dtResult, int faceIndex);
}

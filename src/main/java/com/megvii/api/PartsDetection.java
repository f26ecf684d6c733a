/*
 * Finds facial landmarks for one face already found by FaceDetection, using the same opaque int
 * handle pattern. A caller creates a PTHandle and PTResult, runs detectKeyPoint with a
 * FaceDetection.DTResult and face index, then reads either the five key points or the full
 * landmark set from the result. Create methods return null on a native 0, native statuses go
 * through Common.handleException, and handles must be released explicitly.
 */
package com.megvii.api;

import android.content.Context;
import android.graphics.PointF;

import com.megvii.api.exception.MegviiException;

public final class PartsDetection {
	static {
		System.loadLibrary("megvii");
		System.loadLibrary("megviijni");
	}
	
	public static class PTHandle {
		int ptHandle;
		private PTHandle(int handle) {
			this.ptHandle = handle;
		}
	}
	
	public static class PTResult {
		int ptResult;
		private PTResult(int result) {
			this.ptResult = result;
		}		
	}
	
	public static PTHandle createHandle(Context context) {
		int handle = nativeCreateHandle(context);
		if (handle == 0) return null;
		return new PTHandle(handle);
	}
	
	public static void releaseHandle(PTHandle ptHandle) throws MegviiException {
		Common.handleException(nativeReleaseHandle(ptHandle.ptHandle));
	}

	public static PTResult createResult(Context context) {
		int result = nativeCreateResult(context);
		if (result == 0) return null;
		return new PTResult(result);
	}
	
	public static void releaseResult(PTResult ptResult) throws MegviiException {
		Common.handleException(nativeReleaseResult(ptResult.ptResult));
	}
	
	/**
	 * faceIndex selects a face within dtResult, so it should be below the count from
	 * FaceDetection.getFaceCount.
	 */
	public static void detectKeyPoint(PTHandle ptHandle, FaceDetection.DTResult dtResult, int faceIndex, 
			byte[] data, int width, int height, PTResult ptResult) throws MegviiException {
		Common.handleException(nativeDetectKeyPoint(ptHandle.ptHandle, dtResult.dtResult, 
				faceIndex, data, width, height, ptResult.ptResult));
	}
	
	public static FaceKeyPoint getFaceKeyPoint(PTResult ptResult) throws MegviiException {
		int[] info = nativeGetFaceKeyPoint(ptResult.ptResult);
		Common.handleException(info[0]);
		return new FaceKeyPoint(info);
	}
	
	public static FaceAllPoint getAllPoints(PTResult ptResult) throws MegviiException {
		int[] info = nativegetAllPoints(ptResult.ptResult);
		// A null native array yields null here rather than an exception.
		if (info == null) return null;
		Common.handleException(info[0]);
		return new FaceAllPoint(info);
	}
	
	public static class FaceKeyPoint {
		PointF[] keyPoint;
		
		public FaceKeyPoint(int[] info) {
			// Expects the status plus five x,y pairs; any other length leaves keyPoint null, which
			// getKeyPoint then returns.
			if(info == null || info.length != 11){
				return;
			}
			keyPoint = new PointF[5];
			for(int i = 0; i < 5; ++i) {
				// Point i reads info[1+2i] and info[2+2i], e.g. i = 4 reads info[9] and info[10].
				keyPoint[i] = new PointF(info[1+i*2], info[2+i*2]);
			}
		}
		
		public PointF[] getKeyPoint() {
			return keyPoint;
		}
	}
	
	public static class FaceAllPoint {
		public static final int LANDKMARKSIZE = 23;
		PointF[] allPoints = new PointF[LANDKMARKSIZE];
		
		public PointF[] getAllPoints() {
			return allPoints;
		}

		/**
		 * Reads 23 x,y pairs after the status, so info needs at least 47 elements; the last point
		 * uses info[45] and info[46].
		 */
		public FaceAllPoint(int[] info) {
			for(int i = 0; i < LANDKMARKSIZE; ++i) {
				allPoints[i] = new PointF(info[1+i*2], info[2+i*2]);
			}
		}
	}
		
	private static native int nativeCreateResult(Context context);
	private static native int nativeReleaseResult(int ptResult);
	private static native int nativeCreateHandle(Context context);
	private static native int nativeReleaseHandle(int ptHandle);
	private static native int nativeDetectKeyPoint(int ptHandle, int dtResult, int faceIndex, 
			byte[] data, int width, int height, int ptResult);
	private static native int[] nativeGetFaceKeyPoint(int ptResult);
	private static native int[] nativegetAllPoints(int ptResult);
}

/*
 * Holds label strings for performance measurements and a static stopwatch keyed by label.
 * startTimer records a start time, and endTimer returns the elapsed milliseconds and clears that
 * entry.
 */
package com.renbenix.camera360.performance;

import java.util.HashMap;
import java.util.Map;

public final class Performance {

	public static class PTimer{
		
		public static void startTimer(String key)
		{
			// Calling this again with the same key overwrites the earlier start, so only the
			// latest start is measured.
			timer.put(key, System.currentTimeMillis());
		}
		public static long endTimer(String key)
		{
			Long start = timer.get(key);
			if (start == null)
			{
				// A key that was never started, or has already been ended, gives 0 rather than an
				// error.
				return 0;
			}
			
			// Removing the entry makes a second endTimer call for the same key return 0.
			timer.remove(key);
			
			return System.currentTimeMillis()-start;
		}
		
		private static Map<String, Long> timer = new HashMap<String, Long>();
	}
	
	public final static String CAMERA_START="启动相机";
	public final static String CAMERA_STOP="关闭相机";
	public final static String ACTIVITY2CAMERA_SWITCH="切换到相机";
	public final static String CAMERA_MEM="内存";	//摄像头运行中需要耗费的内存
	public final static String CAMERA_POWER="耗电";	//摄像头运行时消耗的电量
	public final static String CAMERA_APP_LIST="应用列表";

	/**
	 * Gathers all six labels above into one array, in declaration order.
	 */
	public final static String[] KEY_SORT_ARRAY = { Performance.CAMERA_START,
			Performance.CAMERA_STOP, Performance.ACTIVITY2CAMERA_SWITCH,
			Performance.CAMERA_MEM, Performance.CAMERA_POWER, Performance.CAMERA_APP_LIST };

}

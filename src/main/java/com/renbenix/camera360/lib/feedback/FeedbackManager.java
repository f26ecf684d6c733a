/*
 * Singleton that owns, for each key, a bounded message queue, a log file name and a
 * FeedbackLogThread, and routes formatted log messages into those queues. init builds the three
 * maps and the threads but does not start them; start launches each thread and counts it. log then
 * offers timestamped lines without blocking, dropping them when a queue is full. destroy asks
 * every thread to stop; each thread's shutdown calls onServiceShutdown, which lowers the count and
 * clears the maps when it reaches zero. In single-queue mode every message goes to the COMMON
 * queue, with the application name inside the line.
 */
package com.renbenix.camera360.lib.feedback;

import android.content.Context;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.TimeUtils;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 维护每个反馈队列的出队消息的线程完全执行结束后，才会退出本管理器
 */
public class FeedbackManager implements IFeedbackManager {
	public static final String TAG = FeedbackManager.class.getSimpleName();

	/** 消息队列默认容量大小 */
	public static final int DEFAULT_QUEUE_LENGTH = 300;
	public static final int MIN_UPLOAD_LINE = 100;
	public static final String SINGLE_QUEUE_KEY = "COMMON";
	private static FeedbackManager sInstance = null;

	/**
	 * Creates the instance lazily under the class lock; destroy resets it under the same lock, so
	 * the next call makes a new one.
	 */
	public static FeedbackManager getInstance() {
		synchronized (FeedbackManager.class) {
			if (sInstance == null) {
				sInstance = new FeedbackManager();
			}
			return sInstance;
		}
	}

	private Set<String> mKeys = null;
	private boolean mIsSingleQueueMode = false;
	protected Map<String, ArrayBlockingQueue<String>> mQueueMap = null;
	protected Map<String/* key */, String/* file name */> mFileMap = null;
	protected Map<String, FeedbackLogThread> mThreadMap = null;
	/**
	 * Number of started threads that have not yet reported shutdown.
	 */
	protected AtomicInteger mRunningServiceCount = new AtomicInteger(0);
	protected DateFormat df = TimeUtils.getDateFormat("yyyyMMdd-HH:mm:ss");

	private FeedbackManager() {

	}

	private synchronized void clear() {
		GLogger.i(TAG, "clear enter");
		mKeys = null;
		if (mQueueMap != null) {
			mQueueMap.clear();
			mQueueMap = null;
		}
		if (mFileMap != null) {
			mFileMap.clear();
			mFileMap = null;
		}
		if (mThreadMap != null) {
			mThreadMap.clear();
			mThreadMap = null;
		}
	}

	/**
	 * 根据键值初始化
	 * 
	 * @param key
	 *            键
	 */
	private void initWithKey(String key) {
		mQueueMap.put(key, new ArrayBlockingQueue<String>(DEFAULT_QUEUE_LENGTH));
		// For example, key USER maps to feedback_user.log; Locale.US keeps the lowercasing
		// independent of the device locale.
		mFileMap.put(key, "feedback_" + key.toLowerCase(Locale.US) + ".log");
		// Must follow both puts, since the thread's constructor reads its queue and file name from
		// these maps.
		FeedbackLogThread thread = new FeedbackLogThread(this, key);
		mThreadMap.put(key, thread);
	}

	/**
	 * 复制并清除指定文件名对应的日志文件
	 * 
	 * @return 复制后的文件名称
	 */
	public String copyAndClearLogFile(String fname, String postfix) {
		GLogger.i(TAG, "copyAndClearLogFile enter, fname=" + fname
				+ ", postfix=" + postfix);
		String key = null;
		// Reverse lookup by value: if several keys share a file name, the last match in iteration
		// order wins, and an unknown name returns null.
		for (Map.Entry<String, String> entry : mFileMap.entrySet()) {
			if (entry.getValue().equals(fname)) {
				key = entry.getKey();
			}
		}
		if (key != null) {
			return copyAndClearLogFileByKey(key, postfix);
		}

		return null;
	}

	/**
	 * 复制并清除当前使用的日志文件
	 * 
	 * @param key
	 *            键
	 * @return 复制后的文件名称
	 */
	protected String copyAndClearLogFileByKey(String key, String postfix) {
		String copiedFile = null;
		// An unknown key returns null without touching any thread.
		if (mKeys.contains(key)) {
			FeedbackLogThread thread = mThreadMap.get(key);
			copiedFile = thread.copyAndClearLogFile(postfix);
		}
		return copiedFile;
	}

	/**
	 * 删除反馈日志文件
	 * 
	 * @param fname
	 *            文件名
	 */
	protected void deleteLogFile(String fname) {
		PgCameraApplication.getAppContext().deleteFile(fname);
	}
	/**
	 * 删除当前使用的日志文件
	 * 
	 * @param key
	 *            键
	 */
	public void deleteLogFileByKey(String key) {
		GLogger.i(TAG, "deleteLogFileByKey enter, key=" + key);
		if (mKeys.contains(key)) {
			FeedbackLogThread thread = mThreadMap.get(key);
			thread.deleteLogFile();
		}
	}

	@Override
	public void destroy() {
		GLogger.i(TAG, "destroy enter");
		// With no keys (init never given any, or after clear), nothing is stopped and the
		// singleton is kept.
		if (mKeys != null && mKeys.size() != 0) {
			for (String key : mKeys) {
				FeedbackLogThread thread = mThreadMap.get(key);
				thread.shutdownRequest();
			}
			// While started threads are still finishing, the count is nonzero here and the last
			// thread's onServiceShutdown does the clear; if no thread was started, the count is
			// zero and the maps are cleared at once.
			if (mRunningServiceCount.get() == 0) {
				clear();
			}

			synchronized (FeedbackManager.class) {
				sInstance = null;
			}
		}
	}

	/**
	 * @return fileMap
	 */
	public Map<String, String> getFileMap() {
		return mFileMap;
	}

	public Set<String> getKeys() {
		return mKeys;
	}

	/**
	 * @return queueMap
	 */
	public Map<String, ArrayBlockingQueue<String>> getQueueMap() {
		return mQueueMap;
	}

	/**
	 * @return threadMap
	 */
	public Map<String, FeedbackLogThread> getThreadMap() {
		return mThreadMap;
	}

	/**
	 * 单一队列初始化
	 */
	public void init(Context context) {
		GLogger.i(TAG, "init with single queue mode");
		Set<String> keys = new HashSet<String>();
		keys.add(SINGLE_QUEUE_KEY);
		// init(Set) resets the mode to false, so the flag must be set after it.
		this.init(keys);
		mIsSingleQueueMode = true;
	}

	@Override
	public void init(Set<String> keys) {
		GLogger.i(TAG, "init with keys=" + keys.toString());
		// An empty set leaves any earlier keys and maps as they were.
		if (keys.size() != 0) {
			mKeys = keys;
			mIsSingleQueueMode = false;
			mQueueMap = new HashMap<String, ArrayBlockingQueue<String>>();
			mFileMap = new HashMap<String, String>();
			mThreadMap = new HashMap<String, FeedbackLogThread>();
			for (String key : mKeys) {
				initWithKey(key);
			}
		}
	}

	public boolean isSingleQueueMode() {
		return mIsSingleQueueMode;
	}

	@Override
	public void log(String application, String logLevel, String msg,
			boolean isDebug) {
		boolean ret;
		String fmsg;
		// Debug messages keep their case; all others are lowercased with Locale.ENGLISH, timestamp
		// and level included.
		if (isDebug) {
			if (mIsSingleQueueMode) {
				// For example, level I, application CAM and message hi give the timestamp followed
				// by "ICAM hi": level and application are joined with no separator.
				fmsg = TimeUtils.getStringDate(System.currentTimeMillis(), df)
						+ logLevel + application + " " + msg;
				// offer returns false instead of blocking when the queue already holds
				// DEFAULT_QUEUE_LENGTH (300) messages.
				ret = mQueueMap.get(SINGLE_QUEUE_KEY).offer(fmsg);
			} else {
				fmsg = TimeUtils.getStringDate(System.currentTimeMillis(), df)
						+ logLevel + " " + msg;
				// Outside single-queue mode the application names the queue, so it must be one of
				// the keys given to init.
				ret = mQueueMap.get(application).offer(fmsg);
			}
			if (!ret) {
				GLogger.e(TAG, "drop msg=" + fmsg);
			}
		} else {
			if (mIsSingleQueueMode) {
				fmsg = TimeUtils.getStringDate(System.currentTimeMillis(), df)
						+ logLevel + application + " " + msg;
				ret = mQueueMap.get(SINGLE_QUEUE_KEY).offer(
						fmsg.toLowerCase(Locale.ENGLISH));
			} else {
				fmsg = TimeUtils.getStringDate(System.currentTimeMillis(), df)
						+ logLevel + " " + msg;
				ret = mQueueMap.get(application).offer(
						fmsg.toLowerCase(Locale.ENGLISH));
			}
			if (!ret) {
				GLogger.e(TAG, "drop msg="
						+ fmsg.toLowerCase(Locale.ENGLISH));
			}
		}
		GLogger.d(TAG, "log: " + fmsg);
	}

	/**
	 * 当某个日志服务正常停止时调用，所有服务停止后，执行清理工作
	 * 
	 * @param key
	 */
	public void onServiceShutdown(String key) {
		GLogger.i(TAG, "onServiceShutdown enter, key=" + key);
		// Guarded so that an extra call cannot push the count below zero.
		if (mRunningServiceCount.get() >= 1) {
			mRunningServiceCount.getAndDecrement();
		}
		GLogger.d(TAG, "omRunningServiceCount=" + mRunningServiceCount.get());
		if (mRunningServiceCount.get() == 0) {
			clear();
		}
	}

	@Override
	public void start() {
		GLogger.i(TAG, "start enter");
		for (String key : mKeys) {
			FeedbackLogThread thread = mThreadMap.get(key);
			thread.start();
			// Counted per thread so that onServiceShutdown knows when the last one has stopped;
			// Thread.start throws if start is called a second time.
			mRunningServiceCount.getAndIncrement();
		}

	}
}

/*
 * Buffers log entries in two bounded queues fed by offerLog. One is read with takeLog while a
 * background log thread runs between startLog and stopLog. The other, used in developer mode,
 * keeps only the newest entries for dumping. Every offered entry also becomes lastMsg, which
 * hasNewDmLog compares with a caller's previous string to spot fresh output.
 */
package com.renbenix.Camera360Lib.log;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * @Description 日志封装类
 *              
 */
public final class LogWriter
{
	private static boolean logRunning = false;

	
	/**
	 * Sized by GLogger.LOG_QUEUE_CAPACITY, 300 entries.
	 */
	protected final static LinkedBlockingQueue<LogMsg> dmQueue = new LinkedBlockingQueue<LogMsg>(
			GLogger.LOG_QUEUE_CAPACITY);
	
	/**
	 * 用本类获取缓存的日志log缓冲队列
	 */
	private static LinkedBlockingQueue<LogMsg> linkedQueue=new LinkedBlockingQueue<LogMsg>(300);
	
	private LogWriter()
	{

	}

	/**
	 * 清空上次存储的日志
	 */
	protected static void clearLog()
	{
		linkedQueue.clear();
	}

	
	
	/* ************************************************************************************************
	 * ************************************************************************************************
	* *************** ************************* 开发者模式日志存取方法， *****************************
	* ************************************************************************************************
	* ************************************************************************************************
	*/

 
	/**
	 * 缓存本地日志,限定缓存容量久，如果超过，抛弃第一条
	 * 
	 * @param msg
	 */
	@SuppressWarnings("unused")
	protected static void offerLog(LogMsg msg)
	{
		if (logRunning)
		{
			// offer returns false and drops the new entry when the 300-slot queue is full, so the
			// oldest entries are kept.
			linkedQueue.offer(msg);
		}

		if (dmRunning)
		{
			// Evicts the oldest entry until the new one fits, so the queue always holds the latest
			// entries.
			while (!dmQueue.offer(msg))
			{
				dmQueue.poll();
			}
		}

		lastMsg = msg;
	}

	/**
	 * @return 本地日志，队列为空时阻塞等待
	 * @throws InterruptedException 
	 */
	protected static LogMsg takeLog() throws InterruptedException
	{
		return linkedQueue.take() ;
	}

	/**
	 * 启动日志线程
	 * 
	 * @param logUrl
	 */
	public static void startLog(String logUrl)
	{
		if (logRunning)
		{
			return;// 只能运行一条日志线程
		}
		logRunning = true;
		LogThread.setThreadRunning(true);
		new LogThread(logUrl).start();
	}

	/**
	 * 停止运行日志线程
	 */
	public static void stopLog()
	{
		LogThread.setThreadRunning(false);
		// A marker entry with level "-E N D-" is queued after the thread's running flag is
		// cleared, so a reader blocked in takeLog receives one more entry.
		LogMsg endLog = new LogMsg(LogWriter.class.getName(), "-E N D-", "日志结束");
		try
		{
			// put waits for room in a full queue; if interrupted, a non-blocking offer is tried,
			// which drops the marker if the queue is still full.
			linkedQueue.put(endLog);
		} catch (InterruptedException e)
		{
			linkedQueue.offer(endLog);
		}
		
		logRunning = false;
	}
	

	//开发者模式 status和running
	/**
	 * 保存上次应用操作管理对象的消息：用于获取当前是否存在新的应用操作管理消息
	 */
	private static LogMsg lastMsg = null;

	/**
	 * 开发者模式是否开启
	 */
	private static boolean dmRunning = false;
	
	/**
	 * 指示是否存在开发者模式的log消息，则向调用者返回TRUE，否则返回FALSE
	 * @param lasttest
	 * @return
	 */
	public static boolean hasNewDmLog(String lasttest)
	{
		boolean flag = true;
		// There is no new log only when both are null or lastMsg's formatted text equals the given
		// string; if exactly one is null, the result counts as new.
		if (lastMsg == null && lasttest == null)
		{
			flag = false;
			Log.d("LogWriter", "both null");
		}
		else if (lastMsg != null && lasttest != null)
		{
			if (lastMsg.toString().equals(lasttest))
			{
				flag = false;
				Log.d("LogWriter", "both not null but equals");
			}
			else
			{
				Log.d("LogWriter", "both not null but not equals");
			}
		}
		else
		{
			Log.d("LogWriter", "one null");
		}
				
		
		Log.e("LogWriter", "has new development mode log? "+flag);
		
		return flag;
	}

	/**
	 * dump最后操作管理日志
	 * @return
	 */
	public static String[] dumpDmLog()
	{
		LogMsg[] lmsgs = new LogMsg[0];

		int index = 0;
		// Passing an empty array makes toArray return a new array sized to the queue's current
		// contents.
		lmsgs = dmQueue.toArray(lmsgs);
		String[] sdms = new String[lmsgs.length];
		for (LogMsg msg : lmsgs)
		{
			sdms[index++] = msg.toString();
		}
		return sdms;
	}
	
	/**
	 * dum输出最后操作管理日志
	 * @return
	 */
	public static LogMsg[] dumpDmLogMsg()
	{
		LogMsg[] log = new LogMsg[dmQueue.size()];

		dmQueue.toArray(log);
		
		return log;
	}

	/**
	 * 清空所有开发者模式日志存储区
	 */
	public static void clearDmLog()
	{
		dmQueue.clear();
		// Resetting lastMsg makes hasNewDmLog(null) report false until the next entry is offered.
		lastMsg = null;
	}


	/**
	 * 使能/禁止开发者模式：开启后日志缓存在程序中供测试者查看
	 * @param status
	 */
	public static void setDevMode(boolean status)
	{
		dmRunning = status;
		
	}
	
	/**
	 * 查询当前开发者模式是否使能
	 * @return
	 */
	public static boolean isInDevMode()
	{
		
		return dmRunning;
	}
	
	
}

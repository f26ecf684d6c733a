package com.renbenix.Camera360Lib.log;

import android.util.Log;

/**
 * @Description 封装android.util.Log，加入可屏蔽开关
 *              
 */
public final class GLogger
{
	/**
	 * 缓冲队列容量：300
	 */
    public static final int LOG_QUEUE_CAPACITY = 300;
    /**
     * log标志定义：verbose消息
     */
    public static final String VERBOSE = "VERBOSE";
    /**
     * log标志定义：debug消息
     */
	public static final String DEBUG = "DEBUG  ";
	/**
	 * log标志定义：info消息
	 */
	public static final String INFO = "INFO   ";
	/**
	 * log标志定义：warn消息
	 */
	public static final String WARN = "WARN   ";
	/**
	 * log标志定义：error消息
	 */
	public static final String ERROR = "ERROR  ";
	/**
	 * log开关
	 */
	private static boolean mLogEnabled = true;
	
	/**
	 * Only static methods, so no instances are created.
	 */
	private GLogger()
	{
		
	}
	
	/**
	 * 启用/关闭log
	 * @param b
	 */
	public static void setEnabled(boolean b)
	{
		mLogEnabled = b;
	}
	
	/**
	 * 获取当前log开关状态
	 * @return
	 */
	public static boolean getEnabled()
	{
		return mLogEnabled;
	}
	
	/**
	 * 输出verbose日志，并交给LogWriter缓存
	 * 
	 * @param tag
	 *            log标签
	 * @param msg
	 *            log消息
	 */
	@SuppressWarnings("serial")
    public static void v(String tag, String msg)
    {
		// v and d buffer into LogWriter only while logging is enabled. i, w and e buffer every
		// message and switch off only the logcat output.
		if (mLogEnabled)
		{
			LogWriter.offerLog(new LogMsg(tag, VERBOSE, msg));

			Log.v(tag, msg);
		}
    }

	/**
	 * @param tag
	 * @param throwable 
	 * @see #v(String, String)
	 */
    public static void v(String tag, Throwable throwable)
    {
    	if (mLogEnabled)
		{
    		LogWriter.offerLog(new LogMsg(tag, VERBOSE, throwable));
			Log.v(tag, Log.getStackTraceString(throwable));
		}
    }
    
    /**
     * @param tag
     * @param msg 
     * @see #v(String, String)
     */
	@SuppressWarnings("serial")
	public static void d(String tag, String msg)
	{
		if (mLogEnabled)
		{
			
			LogWriter.offerLog(new LogMsg(tag, DEBUG, msg));
			Log.d(tag, msg);
		}
	}
	
	/**
	 * @param tag
	 * @param throwable 
	 * @see #d(String, String)
	 */
    public static void d(String tag, Throwable throwable)
    {
    	if (mLogEnabled)
		{
    		LogWriter.offerLog(new LogMsg(tag, DEBUG, throwable));
			Log.d(tag, Log.getStackTraceString(throwable));
		}
    }

	/**
	 * @param tag
	 * @param msg 
	 * @see #v(String, String)
	 */
    @SuppressWarnings("serial")
    public static void i(String tag,String msg)
    {
    	// Buffered before the switch is checked, so INFO messages still reach LogWriter's queues
    	// while logging is disabled.
    	LogWriter.offerLog(new LogMsg(tag, INFO, msg));
    	if (mLogEnabled)
		{
			Log.i(tag, msg);
		}
    }

    /**
	 * @param tag
	 * @param throwable 
	 * @see #i(String, String)
	 */
    public static void i(String tag, Throwable throwable)
    {
    	LogWriter.offerLog(new LogMsg(tag, INFO, throwable));
    	if (mLogEnabled)
		{
    		 Log.i(tag, Log.getStackTraceString(throwable));
		}
    }
	
	/**
	 * @param tag
	 * @param msg
	 * @see #v(String, String)
	 */
    @SuppressWarnings("serial")
    public static void w(String tag,String msg)
    {
    	LogWriter.offerLog(new LogMsg(tag, WARN, msg));
    	if (mLogEnabled)
		{
			Log.w(tag, msg);
		}
    }
    
    
	/**
	 * @param tag
	 * @param throwable 
	 * @see #w(String, String)
	 */
    public static void w(String tag, Throwable throwable)
    {
    	LogWriter.offerLog(new LogMsg(tag, WARN, throwable));
        
    	if (mLogEnabled)
		{
    		 Log.w(tag, Log.getStackTraceString(throwable));
		}
    }
	
    /**
	 * @param tag
	 * @param msg
	 * @see #v(String, String)
	 */
    @SuppressWarnings("serial")
    public static void e(String tag,String msg)
	{
		LogWriter.offerLog(new LogMsg(tag, ERROR, msg));
		if (mLogEnabled)
		{
			Log.e(tag, msg);
		}
	}
	
	/**
	 * @param tag
	 * @param throwable 
	 * @see #e(String, String)
	 */
	public static void e(String tag, Throwable throwable)
	{
		LogWriter.offerLog(new LogMsg(tag, ERROR, throwable));
		
		if (mLogEnabled)
		{
			 Log.e(tag,Log.getStackTraceString(throwable));
		}
	}
	
	/**
	 * 输出调用者的文件名和方法名，附加消息
	 * 
	 * @param msg
	 */
	public static void logMethodName(String msg)
	{
		if (mLogEnabled)
		{
			// Index 0 is this method and index 1 its direct caller. Calling through another
			// wrapper reports the wrapper instead. File name and method name are joined with no
			// separator.
			final StackTraceElement[] ste = new Throwable().getStackTrace();
			Log.i("MethodName", ste[1].getFileName() + ste[1].getMethodName()
					+ " : " + msg);
		}
	}

	/**
	 * 输出调用者的文件名和方法名
	 */
	public static void logMethodName()
	{
		if (mLogEnabled)
		{
			final StackTraceElement[] ste = new Throwable().getStackTrace();
			Log.i("MethodName", ste[1].getFileName() + ste[1].getMethodName());
		}
	}
	
	public static void printStackTrace(String tag)
	{
		if (mLogEnabled)
		{
			// The trace starts with this method's own frame. It goes only to logcat at verbose
			// level, not to LogWriter.
			Log.v(tag, Log.getStackTraceString(new Throwable()));
		}
	}
	
	 /**
     * to find  something that will do in future , but not now
     * 
     * @param tag
     */
	public static void logTODO(String tag)
	{
		if (mLogEnabled)
		{
			// Index 1 is the caller of logTODO. The class and method names are joined with no
			// separator.
			String methodName = new Exception().getStackTrace()[1]
					.getMethodName();
			String clazzName = new Exception().getStackTrace()[1]
					.getClassName();
			clazzName = clazzName + methodName;
			
			Log.i(tag, " This method is TODO !! : " + clazzName);
			
			Log.i(tag, " This method is TODO !! : " + clazzName);
			Log.i(tag, " This method is TODO !! : " + clazzName);
			Log.i(tag, " This method is TODO !! : " + clazzName);
		}
	}
	
	 public static void logFinalize(Object obj)
    {
        if (mLogEnabled)
        {
            // String concatenation turns a null obj into "null", so no NullPointerException occurs
            // here.
            Log.i("logFinalize", "Object :[" + obj + "] is released.");
        }
    }

	
}

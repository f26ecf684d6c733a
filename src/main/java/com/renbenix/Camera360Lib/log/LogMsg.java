/*
 * Holds one log entry: its creation time in milliseconds, level, tag and a payload that is either
 * a string or a throwable. Reading the message or formatting the whole entry turns a throwable
 * into its stack trace text.
 */
package com.renbenix.Camera360Lib.log;

import android.util.Log;

/**
 * @Description log消息封装实体类
 *              
 */
public final class LogMsg
{

	
	/**
	 * 消息创建时间
	 */
	private long time;

	/**
	 * 日志类型
	 */
	private String level;

	/**
	 * 日志所在类
	 */
	private String tag;


	/**
	 * 日志内容（字符串或异常）
	 */
	private Object obj;


	public LogMsg(String tag, String level, String msg)
	{
		time = System.currentTimeMillis();
		this.level = level;
		this.tag = tag;
		this.obj  = msg ;
	}
	
	/**
	 * The class is final, so throwable entries can only be built from within this package.
	 */
	protected LogMsg(String tag,String level,Throwable throwable)
	{
		time = System.currentTimeMillis();
		
		this.level = level;
		this.tag = tag;
		this.obj   =  throwable;
	}
	
	/**
	 * 取得日志产生时间
	 * @return 
	 */
	public long getTime()
	{
		return time;
	}

	public String getLevel()
	{
		return level;
	}

	/**
	 * 取得日志信息
	 * @return 
	 * 
	 */
	public String getMsg()
	{
		// A null payload matches neither branch and yields this empty string.
		String msg = "";
	    if (obj instanceof String)
		{
	    	msg  =  obj.toString();
		}
	    else if (obj instanceof Throwable)
		{
	    	return Log.getStackTraceString((Throwable)obj);
		}
		
		return msg;
	}

	@Override
    public String toString()
	{
	    StringBuilder sb = new StringBuilder(32);
	    // The message follows the brackets with no separator, e.g. "[DEBUG  ][Tag]text", with
	    // level padding kept as given.
	    sb.append("[").append(level).append("][").append(tag).append(']');
	    if (obj instanceof String)
        {
            sb.append(obj.toString());
        }
        else if (obj instanceof Throwable)
        {
            sb.append(Log.getStackTraceString((Throwable)obj));
        }
	    
		
		return sb.toString();
	}

	
	
}

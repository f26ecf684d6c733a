package com.renbenix.camera360.cloud.exception;

/**
 * exception class that throw while connect net time out .
 * 
 */
public class TimeOutException extends Exception {

	public TimeOutException() {
		super();
	}

}

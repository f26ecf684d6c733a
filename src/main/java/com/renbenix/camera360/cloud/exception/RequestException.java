package com.renbenix.camera360.cloud.exception;

/**
 * exception class that throw while request error.
 * 
 */
public class RequestException extends Exception {

	public RequestException() {
		super();
	}
}

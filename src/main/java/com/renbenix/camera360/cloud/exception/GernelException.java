package com.renbenix.camera360.cloud.exception;

/**
 * exception class that throw where common error happens .
 * 
 */
public class GernelException extends Exception {

	public GernelException() {
		super();
	}

}

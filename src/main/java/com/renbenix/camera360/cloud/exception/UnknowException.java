package com.renbenix.camera360.cloud.exception;

/**
 * exception which cause by unknow error.
 * 
 */
public class UnknowException extends Exception {

	public UnknowException() {
		super();
	}

}

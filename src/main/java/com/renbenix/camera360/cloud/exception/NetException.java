package com.renbenix.camera360.cloud.exception;

/**
 * exception while network have problem .
 * 
 */
public class NetException extends Exception {

	public NetException() {
		super();
	}

}

package com.renbenix.camera360.cloud.exception;

/**
 * exception that cause by username invalid
 * 
 */
public class UserInvalidException extends Exception {

	public UserInvalidException() {
		super();
	}

}

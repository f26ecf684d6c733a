package com.renbenix.camera360.cloud.exception;

/**
 * exception that cause by user name and password not matching on login .
 * 
 */
public class UserNameAndPassWordNotMatcherException extends Exception{
	
	public UserNameAndPassWordNotMatcherException(){
		super();
	}
}

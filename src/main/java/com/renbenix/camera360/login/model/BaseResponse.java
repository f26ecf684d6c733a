/*
 * Generic reply envelope pairing a numeric status and message with a typed data payload.
 */
package com.renbenix.camera360.login.model;

public class BaseResponse<T> {

    public int status;

    public String message;

    public T data;
}

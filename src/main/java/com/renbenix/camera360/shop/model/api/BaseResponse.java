/*
 * Wraps a server reply's payload, status and message; success needs status 200 and message exactly
 * "succ", otherwise toException gives e.g. "fail{500}".
 */
package com.renbenix.camera360.shop.model.api;

public class BaseResponse<T> {

    public static final int STATUS_OK = 200;

    public T data;

    public int status;

    public String message;

    public boolean isSuccess() {
        if (status == STATUS_OK && "succ".equals(message)) {
            return true;
        }
        return false;
    }

    public Exception toException() {
        return new Exception(message + "{" + status + "}");
    }
}

/*
 * Declares a checked exception whose only constructor carries no message or cause.
 */
package com.renbenix.camera360.cloud.exception;

public class UserAlreadyExistsException extends Exception {

    public UserAlreadyExistsException() {
        super();
    }

}

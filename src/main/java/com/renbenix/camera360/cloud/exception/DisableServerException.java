/*
 * Declares an empty checked exception type that carries no message or cause.
 */
package com.renbenix.camera360.cloud.exception;

public class DisableServerException extends Exception {

    public DisableServerException() {

    }
}

package com.lenovo.channel.exception;

/**
 * Why a record failed to go across: the peer went away, the file could not be read or written.
 */
public class TransmitException extends Exception {

    public TransmitException(String message) {
        super(message);
    }

    public TransmitException(String message, Throwable cause) {
        super(message, cause);
    }
}

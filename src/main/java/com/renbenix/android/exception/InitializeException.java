package com.renbenix.android.exception;

/**
 * Thrown when an audio device (recorder or player) can't be set up.
 */
public class InitializeException extends Exception {

    public InitializeException(String message) {
        super(message);
    }
}

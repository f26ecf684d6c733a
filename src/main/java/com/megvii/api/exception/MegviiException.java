package com.megvii.api.exception;

/**
 * A failure code from the Megvii detector (invalid argument, invalid handle, index out of range).
 */
public class MegviiException extends Exception {

    public MegviiException(String message) {
        super(message);
    }
}

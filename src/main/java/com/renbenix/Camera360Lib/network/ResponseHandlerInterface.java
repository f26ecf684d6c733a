package com.renbenix.Camera360Lib.network;

/**
 * Told how far an upload has come.
 */
public interface ResponseHandlerInterface {

    /**
     * @param bytesWritten bytes of the body written so far
     * @param totalSize    the body's size in bytes
     */
    void sendProgressMessage(int bytesWritten, int totalSize);
}

/*
 * Checked exception for camera hardware errors, built from either a cause or a message.
 */
package com.renbenix.camera360.lib.camera;

/**
 * Signals a camera hardware error.
 */
public class CameraHardwareException extends Exception {
    public CameraHardwareException(Throwable e) {
        super(e);
    }

    public CameraHardwareException(String message) {
        super(message);
    }
}

/*
 * Holds one ServerDevice for the whole process: createServerDevice replaces it from data, clear
 * drops it, and getServerDevice returns it or null.
 */
package com.renbenix.camera360.sony.model;

public class ServerDeviceInstance {

    private static ServerDevice mServerDevice;

    public static void clear() {
        mServerDevice = null;
    }

    public static void createServerDevice(final String data) {
        mServerDevice = ServerDevice.fetch(data);
    }

    public static ServerDevice getServerDevice() {
        return mServerDevice;
    }
}

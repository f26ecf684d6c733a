/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Whether this device can host a hotspot: here, whether it can reach the
 * air that DiscoveryService keeps.
 */
package com.lenovo.anyshare.sdk.internal;

public final class ApSupport {

    private ApSupport() {
    }

    public static boolean isSupported() {
        return DiscoveryService.airDir().canWrite();
    }
}

/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Told when this device starts or stops holding a role.
 */
package com.lenovo.anyshare.sdk.internal;

public interface NetworkStatusCallback {
    void onNetworkStatusChanged(NetworkRole role, boolean enabled);
}

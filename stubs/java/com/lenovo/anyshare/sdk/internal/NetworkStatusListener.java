/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. The invite SDK's name for NetworkStatusCallback.
 */
package com.lenovo.anyshare.sdk.internal;

public interface NetworkStatusListener {
    void onNetworkStatusChanged(NetworkStatusType type, boolean enabled);
}

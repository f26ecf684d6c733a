/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. The invite SDK's names for the modes it uses.
 */
package com.lenovo.anyshare.sdk.internal;

public final class NetworkState {

    private NetworkState() {
    }

    public enum Mode {
        DEFAULT, SERVER
    }
}

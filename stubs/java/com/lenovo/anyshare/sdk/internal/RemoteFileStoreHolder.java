/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Holds the store that the app hands in for what this device receives.
 */
package com.lenovo.anyshare.sdk.internal;

import com.lenovo.channel.base.IRemoteFileStore;

public final class RemoteFileStoreHolder {
    private static IRemoteFileStore store;

    private RemoteFileStoreHolder() {
    }

    public static void setStore(IRemoteFileStore rfs) {
        store = rfs;
    }

    public static IRemoteFileStore getStore() {
        return store;
    }
}

/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Told when a tone sequence has played out.
 */
package com.lenovo.anyshare.sdk.internal;

public interface PlayerListener {
    void onPlayerCompletion();
}

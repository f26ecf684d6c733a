/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Told each token the tone decoder makes out, with its type bits.
 */
package com.lenovo.anyshare.sdk.internal;

public interface DecodeListener {
    void onResult(int type, String data);
}

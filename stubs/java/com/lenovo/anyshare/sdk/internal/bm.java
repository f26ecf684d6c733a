/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Thrown when content can not be loaded (the SDK's obfuscated name).
 */
package com.lenovo.anyshare.sdk.internal;

public class bm extends Exception {
    public bm(String message) {
        super(message);
    }
}

/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Thrown when a thumbnail can not be loaded (the SDK's obfuscated name).
 */
package com.lenovo.anyshare.sdk.internal;

public class bn extends Exception {
    public bn(String message) {
        super(message);
    }
}

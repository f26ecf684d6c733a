/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. The role this device holds on the share network once a mode is up.
 */
package com.lenovo.anyshare.sdk.internal;

public enum NetworkRole {
    SERVER, CLIENT
}

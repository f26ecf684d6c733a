/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. The SDK's map type.
 */
package com.lenovo.anyshare.sdk.internal;

import java.util.HashMap;

public class ObjectMap<K, V> extends HashMap<K, V> {
}

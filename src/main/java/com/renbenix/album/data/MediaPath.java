package com.renbenix.album.data;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Names a cloud set or item: a prefix (for example "/cloud/image/item") and an identity (the
 * photo id). The option identity carries the photo key the server and the image host use. Two
 * paths with the same prefix and identity share the object attached to either of them.
 */
public class MediaPath {
    private static final HashMap<String, WeakReference<Object>> sObjects =
            new HashMap<String, WeakReference<Object>>();

    private final String mPrefix;
    private final String mIdentity;
    private String mOptionIdentity;

    public MediaPath(String prefix, String identity) {
        mPrefix = prefix;
        mIdentity = identity;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public String getIdentity() {
        return mIdentity;
    }

    public String getOptionIdentity() {
        return mOptionIdentity;
    }

    public void setOptionIdentity(String optionIdentity) {
        mOptionIdentity = optionIdentity;
    }

    /**
     * The set or item attached to this path, or null when none is alive.
     */
    public Object getObject() {
        synchronized (sObjects) {
            WeakReference<Object> ref = sObjects.get(toString());
            return ref == null ? null : ref.get();
        }
    }

    /**
     * Forgets every attached object: a new data manager starts with none.
     */
    static void clearObjects() {
        synchronized (sObjects) {
            sObjects.clear();
        }
    }

    public void setObject(Object object) {
        synchronized (sObjects) {
            sObjects.put(toString(), new WeakReference<Object>(object));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaPath)) return false;
        return toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return mPrefix + "/" + mIdentity;
    }
}

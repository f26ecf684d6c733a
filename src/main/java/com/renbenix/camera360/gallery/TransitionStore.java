/*
 * Untyped key-value map shared between activity states; get casts to the caller's expected type
 * and returns null for an absent key.
 */
package com.renbenix.camera360.gallery;

import java.util.HashMap;

public class TransitionStore {

    private HashMap<Object, Object> mStorage = new HashMap<Object, Object>();

    public void clear() {
        mStorage.clear();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Object key) {
        return (T) mStorage.get(key);
    }

    public void put(Object key, Object value) {
        mStorage.put(key, value);
    }
}

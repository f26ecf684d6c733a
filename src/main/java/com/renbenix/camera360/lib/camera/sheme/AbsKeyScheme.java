/*
 * Holds the parameter key and setting type that every keyed scheme shares.
 */
package com.renbenix.camera360.lib.camera.sheme;

public abstract class AbsKeyScheme<T> extends AbsScheme<T> {

    public final String keyName;
    public final Type type;

    public AbsKeyScheme(String keyName, Type type) {
        this.keyName = keyName;
        this.type = type;
    }

}

/*
 * Declares a Callback whose onExecute takes any number of untyped arguments.
 */
package com.renbenix.camera360.base;

public abstract class BaseModel {
    public interface Callback {
        void onExecute(Object... args);

    }
}

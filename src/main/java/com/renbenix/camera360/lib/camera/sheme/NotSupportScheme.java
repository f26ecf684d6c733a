/*
 * Placeholder scheme whose methods return null or do nothing, so analyse leaves it with a null
 * list and marks it unsupported.
 */
package com.renbenix.camera360.lib.camera.sheme;

import android.hardware.Camera;

public class NotSupportScheme<T> extends AbsScheme<T> {

    @Override
    @Deprecated
    protected T[] doAnalyse(Camera.Parameters params) {
        return null;
    }

    @Override
    @Deprecated
    public T getCurrValue(Camera.Parameters params) {
        return null;
    }

    /**
     * Returns null rather than the parameters passed in.
     */
    @Override
    @Deprecated
    public Camera.Parameters setParams(Camera.Parameters params, T value) throws Exception{
        return null;
    }

    @Override
    @Deprecated
    public void setParam(Camera parameter, T value) throws Exception{
    }

}

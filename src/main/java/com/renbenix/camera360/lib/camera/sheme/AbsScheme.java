/*
 * Caches what analyse finds: the current value as the default, the candidate values from
 * doAnalyse, and a support flag.
 */
package com.renbenix.camera360.lib.camera.sheme;

import android.hardware.Camera;

public abstract class AbsScheme<T> implements SchemeInterface<T> {

    private T mDefValue;
    private T[] mValuse;
    private boolean mIsSupport = false;

    @Override
    public T[] analyse(Camera.Parameters params) throws Exception{
        mDefValue = getCurrValue(params);
        mValuse = doAnalyse(params);
        // A setting counts as supported only with at least two candidates; null, empty or a single
        // value counts as unsupported.
        mIsSupport = !(mValuse == null || mValuse.length <= 1);
        return mValuse;
    }

    protected abstract T[] doAnalyse(Camera.Parameters params);

    public T getDefValue() {
        return mDefValue;
    }

    public T[] getValse() {
        return mValuse;
    }

    public boolean isSupport() {
        return mIsSupport;
    }



}

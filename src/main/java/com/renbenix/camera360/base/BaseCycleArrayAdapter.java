/*
 * Adds abstract hooks for a per-position auto-scroll time and a real item count.
 */
package com.renbenix.camera360.base;

public abstract class BaseCycleArrayAdapter<T> extends BaseArrayAdapter<T> {

    public abstract int getAutoScrollTime(int postion);

    public abstract int getRealCount();
}

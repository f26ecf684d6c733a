package com.renbenix.lib.os;

/**
 * Receives the outcome of an {@link AsyncFuture}: exactly one of onSuccess or onError, and any
 * number of onProgress calls before it.
 *
 * @param <T> the result type
 */
public abstract class AsyncResult<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(Exception e);

    /**
     * Progress in percent (0..100). Does nothing unless overridden.
     */
    public void onProgress(int progress) {
    }
}

package com.renbenix.album;

/**
 * The handle of a background job: it can be cancelled, waited for and read.
 */
public interface Future<T> {
    public void cancel();

    public boolean isCancelled();

    public boolean isDone();

    /**
     * Waits for the job and gives its result (null when cancelled or failed).
     */
    public T get();

    public void waitDone();
}

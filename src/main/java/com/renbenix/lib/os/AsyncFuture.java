package com.renbenix.lib.os;

/**
 * A piece of work that runs when {@link #get(AsyncResult)} is called and reports to the result.
 *
 * @param <T> the result type
 */
public interface AsyncFuture<T> {

    /**
     * Starts the work; the outcome goes to result.
     */
    void get(AsyncResult<T> result);

    /**
     * Cancels the work; a cancelled future reports nothing more.
     */
    void cancel(boolean mayInterruptIfRunning);
}

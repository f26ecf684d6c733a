package com.renbenix.lib.os;

/**
 * An {@link AsyncFutureAdapter} whose result has the type of its source: adapte checks (and may
 * reject with a {@link Fault}) the source's result.
 *
 * @param <T> the result type
 */
public abstract class AsyncFutureHandler<T> extends AsyncFutureAdapter<T, T> {

    public AsyncFutureHandler(AsyncFuture<T> source) {
        super(source);
    }
}

package com.renbenix.lib.os;

/**
 * Runs a source future and maps its result with {@link #adapte(Object)}. An exception thrown by
 * adapte (usually a {@link Fault}) goes to onError instead of onSuccess.
 *
 * @param <T> the result type of this future
 * @param <S> the result type of the source future
 */
public abstract class AsyncFutureAdapter<T, S> implements AsyncFuture<T> {

    protected final AsyncFuture<S> mSource;

    private volatile boolean mCancelled = false;

    public AsyncFutureAdapter(AsyncFuture<S> source) {
        mSource = source;
    }

    public abstract T adapte(S s) throws Exception;

    @Override
    public void get(final AsyncResult<T> result) {
        mCancelled = false;
        mSource.get(new AsyncResult<S>() {
            @Override
            public void onSuccess(S s) {
                if (mCancelled) {
                    return;
                }
                T t;
                try {
                    t = adapte(s);
                } catch (Exception e) {
                    result.onError(e);
                    return;
                }
                result.onSuccess(t);
            }

            @Override
            public void onError(Exception e) {
                if (!mCancelled) {
                    result.onError(e);
                }
            }

            @Override
            public void onProgress(int progress) {
                if (!mCancelled) {
                    result.onProgress(progress);
                }
            }
        });
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        mSource.cancel(mayInterruptIfRunning);
    }
}

/*
 * Runs Job objects on a ThreadPoolExecutor whose threads are named album-pool-N and run at
 * background priority. Each submit wraps the job in a Worker, which is at once the Runnable given
 * to the executor, the Future returned to the caller and the JobContext the job polls. A Worker
 * becomes done once: run stores the result under the Worker's lock, wakes any waiters, then calls
 * the FutureListener on the worker thread. Cancelling only sets a flag and fires the job's
 * CancelListener. A running job stops early only if it checks isCancelled or setMode.
 */
package com.renbenix.album;

import android.os.Process;

import com.renbenix.album.common.PGLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The album's worker threads. A Job runs with a JobContext it polls for cancellation; submit
 * gives a Future and, when the job ends (done, failed or cancelled), calls the listener on the
 * worker thread.
 */
public class AlbumThreadPool {
    private static final String TAG = "AlbumThreadPool";
    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 8;
    /**
     * Threads above the core count end after this many idle seconds.
     */
    private static final int KEEP_ALIVE_TIME = 10; // seconds

    public interface Job<T> {
        public T run(JobContext jc);
    }

    public interface JobContext {
        boolean isCancelled();

        void setCancelListener(CancelListener listener);

        /**
         * Says what the job waits on next (1 the CPU, 2 the network); false when it was
         * cancelled.
         */
        boolean setMode(int mode);
    }

    public interface CancelListener {
        public void onCancel();
    }

    public interface FutureListener<T> {
        public void onFutureDone(Future<T> future);
    }

    private final ThreadPoolExecutor mExecutor;

    public AlbumThreadPool() {
        this(CORE_POOL_SIZE, MAX_POOL_SIZE);
    }

    public AlbumThreadPool(int initPoolSize, int maxPoolSize) {
        mExecutor = new ThreadPoolExecutor(initPoolSize, maxPoolSize, KEEP_ALIVE_TIME,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger();

                    @Override
                    public Thread newThread(final Runnable r) {
                        // The priority is set inside the new thread's run because
                        // Process.setThreadPriority with one argument changes the priority of the
                        // calling thread.
                        return new Thread("album-pool-" + mCount.getAndIncrement()) {
                            @Override
                            public void run() {
                                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                r.run();
                            }
                        };
                    }
                });
    }

    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        Worker<T> w = new Worker<T>(job, listener);
        // Jobs that find no free thread wait in the unbounded LinkedBlockingQueue.
        mExecutor.execute(w);
        return w;
    }

    public <T> Future<T> submit(Job<T> job) {
        return submit(job, null);
    }

    private static class Worker<T> implements Runnable, Future<T>, JobContext {
        private final Job<T> mJob;
        private final FutureListener<T> mListener;
        private CancelListener mCancelListener;
        /**
         * Volatile so the job, polling on the worker thread, sees a cancel made on another thread
         * without taking the lock.
         */
        private volatile boolean mIsCancelled;
        private boolean mIsDone;
        private T mResult;

        Worker(Job<T> job, FutureListener<T> listener) {
            mJob = job;
            mListener = listener;
        }

        @Override
        public void run() {
            T result = null;
            // A job cancelled before it starts is never run; its result stays null and it is still
            // marked done, with the listener told.
            if (!mIsCancelled) {
                try {
                    result = mJob.run(this);
                } catch (Throwable ex) {
                    PGLog.w(TAG, "Exception in running a job", ex);
                }
            }
            synchronized (this) {
                mResult = result;
                mIsDone = true;
                notifyAll();
            }
            // The listener runs after the lock is released, so a listener that posts to another
            // thread, as PhotoDataAdapter does, finds isDone true there and get returning at once.
            if (mListener != null) mListener.onFutureDone(this);
        }

        @Override
        public void cancel() {
            CancelListener listener;
            synchronized (this) {
                // Only the first cancel goes on to notify the job; later calls return here.
                if (mIsCancelled) return;
                mIsCancelled = true;
                listener = mCancelListener;
            }
            // The cancel listener runs outside the lock, on the thread that called cancel.
            if (listener != null) listener.onCancel();
        }

        @Override
        public boolean isCancelled() {
            return mIsCancelled;
        }

        @Override
        public synchronized boolean isDone() {
            return mIsDone;
        }

        @Override
        public synchronized T get() {
            waitDone();
            return mResult;
        }

        @Override
        public synchronized void waitDone() {
            // Loops because wait can return without a notify. An interrupt is logged and the wait
            // goes on, so get returns only after run has finished.
            while (!mIsDone) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    PGLog.w(TAG, "ignore exception", ex);
                }
            }
        }

        @Override
        public boolean setMode(int mode) {
            // The mode itself is not used; the call only reports whether the job may go on.
            return !mIsCancelled;
        }

        @Override
        public synchronized void setCancelListener(CancelListener listener) {
            mCancelListener = listener;
            // A listener set after a cancel fires at once, so a job that registers late still
            // hears of it; here it runs while the lock is held.
            if (mIsCancelled && listener != null) listener.onCancel();
        }
    }
}

/*
 * Runs doInBackground on an executor through a FutureTask, then sends the result or progress as
 * messages to one shared main-looper Handler, which calls finish or onProgressUpdate there. Each
 * message carries the task itself and its value, so a single handler serves every task. The status
 * moves PENDING, RUNNING, FINISHED, and the cancel flag read in finish chooses between onCancelled
 * and onPostExecute.
 */
package com.renbenix.lib.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The android.os.AsyncTask API, kept in the app so that every platform version runs tasks the
 * same way: doInBackground on an executor, the other callbacks on the main thread.
 * {@link #execute(Object[])} runs tasks one at a time; {@link #executeOnExecutor} runs them on the
 * given executor, for example {@link #THREAD_POOL_EXECUTOR}.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * Only 5 threads are kept; with the unbounded queue below, tasks past five wait in the queue
     * instead of starting more threads.
     */
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE_SECONDS = 1;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // The counter is shared by the whole pool, so threads are named "AsyncTask #1",
            // "AsyncTask #2" and so on.
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * Runs tasks in parallel.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);

    /**
     * Runs tasks one at a time, in the order they were submitted, on THREAD_POOL_EXECUTOR.
     */
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private static final int MESSAGE_POST_RESULT = 1;
    private static final int MESSAGE_POST_PROGRESS = 2;

    /**
     * Made on first use by getHandler and shared by every task.
     */
    private static Handler sHandler;

    /**
     * Where a task stands: each task runs once.
     */
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private final FutureTask<Result> mFuture;
    /**
     * Volatile because executeOnExecutor sets it on the caller's thread and call() reads it on a
     * worker thread.
     */
    private volatile Params[] mParams;
    private volatile Status mStatus = Status.PENDING;
    /**
     * Kept apart from the future's state so that finish knows about a cancel even after
     * doInBackground has returned a result.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    /**
     * Set once call() starts; done() reads it to post a result only for a task that never started,
     * so each task posts exactly one result.
     */
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();

    public AsyncTask() {
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                mTaskInvoked.set(true);
                Result result = null;
                try {
                    result = doInBackground(mParams);
                } finally {
                    // In a finally block, so a result (null if doInBackground threw) is still
                    // posted and finish still runs.
                    postResult(result);
                }
                return result;
            }
        }) {
            @Override
            protected void done() {
                // A task cancelled before it started still reports through onCancelled.
                if (!mTaskInvoked.get()) {
                    Result result = null;
                    try {
                        // For a cancelled future, get() throws CancellationException, so the
                        // posted result stays null.
                        result = get();
                    } catch (InterruptedException e) {
                        // not started: no result
                    } catch (ExecutionException e) {
                        throw new RuntimeException("An error occurred while executing doInBackground()",
                                e.getCause());
                    } catch (CancellationException e) {
                        // not started: no result
                    }
                    postResult(result);
                }
            }
        };
    }

    /**
     * Synchronized so that threads calling this at the same moment all get one handler.
     */
    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper()) {
                @SuppressWarnings({"unchecked", "rawtypes"})
                @Override
                public void handleMessage(Message msg) {
                    // data[0] is the task; data[1] is the result or the progress array.
                    Object[] data = (Object[]) msg.obj;
                    AsyncTask task = (AsyncTask) data[0];
                    if (msg.what == MESSAGE_POST_RESULT) {
                        task.finish(data[1]);
                    } else if (msg.what == MESSAGE_POST_PROGRESS) {
                        task.onProgressUpdate((Object[]) data[1]);
                    }
                }
            };
        }
        return sHandler;
    }

    private void postResult(Result result) {
        getHandler().obtainMessage(MESSAGE_POST_RESULT, new Object[]{this, result}).sendToTarget();
    }

    private void finish(Result result) {
        // Lets the callbacks run at most once per task.
        if (mStatus == Status.FINISHED) {
            return;
        }
        // A task cancelled after doInBackground finished still gets onCancelled, not
        // onPostExecute.
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        mStatus = Status.FINISHED;
    }

    public final Status getStatus() {
        return mStatus;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the future is cancelled and even when that returns false, so a
        // result not yet delivered still goes to onCancelled.
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return mFuture.get(timeout, unit);
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    /**
     * Runs the task on exec; must be called on the main thread, once per task.
     */
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException(mStatus == Status.RUNNING
                    ? "Cannot execute task: the task is already running."
                    : "Cannot execute task: the task has already been executed (a task can be executed only once)");
        }
        mStatus = Status.RUNNING;
        // Runs on the calling thread, before the task is queued.
        onPreExecute();
        // Set before exec.execute so the worker's read of mParams sees these params.
        mParams = params;
        exec.execute(mFuture);
        return this;
    }

    /**
     * Called from doInBackground: onProgressUpdate runs on the main thread, unless cancelled.
     */
    protected final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            getHandler().obtainMessage(MESSAGE_POST_PROGRESS, new Object[]{this, values}).sendToTarget();
        }
    }

    /**
     * Wraps each runnable so that its end schedules the next. For example, with A and B submitted,
     * A starts at once; B waits until A's finally calls scheduleNext.
     */
    private static class SerialExecutor implements Executor {
        private final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        private Runnable mActive;

        @Override
        public synchronized void execute(final Runnable r) {
            mTasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // mActive is null only when nothing is running, so only a submission to an idle chain
            // starts it.
            if (mActive == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            // Becomes null when the queue is empty, which lets the next execute restart the chain.
            mActive = mTasks.poll();
            if (mActive != null) {
                THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }
    }
}

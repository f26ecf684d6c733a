/*
 * Keeps one lazily built engine with a fixed pool per executorName, a mapper that picks a pool for
 * each request, and a monitor. For each request the monitor records its pool name plus its start
 * and end times. execute records the request, finds the picked pool's name by identity, then runs
 * the request wrapped so those times are set around it. getExecutorInfo combines a pool's live
 * counters with the monitor's average running time.
 */
package com.renbenix.Camera360Lib.async;

import com.renbenix.Camera360Lib.async.mapper.ShortestWaitingTimeRequestMapper;
import com.renbenix.Camera360Lib.async.monitor.MemRequestMonitor;
import com.renbenix.Camera360Lib.async.monitor.RequestMonitor;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs background requests on three pools (immediate, short and long work). The mapper picks the
 * pool of each request; the monitor records when it started and ended, which feeds the pools'
 * average running times.
 */
public final class AsyncEngine {

    public enum executorName {
        EXECUTOR_FOR_IMMEDIATE_REQUEST, EXECUTOR_FOR_SHORT_REQUEST, EXECUTOR_FOR_LONG_REQUEST
    }

    /**
     * Core and maximum size are equal and each queue is unbounded, so each pool runs at most 3
     * requests at once and queues the rest.
     */
    private static final int POOL_SIZE = 3;
    private static final long KEEP_ALIVE_SECONDS = 30;

    private static AsyncEngine sInstance;

    private final Map<executorName, ThreadPoolExecutor> mExecutors =
            new EnumMap<executorName, ThreadPoolExecutor>(executorName.class);
    private RequestMapper mMapper;
    private RequestMonitor mMonitor;

    private AsyncEngine() {
        for (executorName name : executorName.values()) {
            mExecutors.put(name, new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_SECONDS,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
        }
    }

    public static synchronized AsyncEngine getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncEngine();
            // The mapper and monitor are set inside the synchronized method, so no caller gets the
            // engine before they are in place.
            sInstance.mMapper = new ShortestWaitingTimeRequestMapper();
            sInstance.mMonitor = new MemRequestMonitor();
        }
        return sInstance;
    }

    /**
     * The pool with that executorName's name, null for another name.
     */
    public ThreadPoolExecutor getExecutor(String name) {
        for (Map.Entry<executorName, ThreadPoolExecutor> e : mExecutors.entrySet()) {
            // Matches the constant's exact name, such as "EXECUTOR_FOR_SHORT_REQUEST".
            if (e.getKey().name().equals(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * The pool's counters now, with its average running time from the monitor.
     */
    public RequestMonitor.ExecutorInfo getExecutorInfo(String name) {
        RequestMonitor.ExecutorInfo info = new RequestMonitor.ExecutorInfo();
        ThreadPoolExecutor executor = getExecutor(name);
        // For an unknown name the counters stay as a new ExecutorInfo has them, but the monitor is
        // still asked for the average.
        if (executor != null) {
            info.corePoolSize = executor.getCorePoolSize();
            info.activeCount = executor.getActiveCount();
            info.waitingCount = executor.getQueue().size();
            info.taskCount = executor.getTaskCount();
            info.completedTaskCount = executor.getCompletedTaskCount();
        }
        info.averRunningTime = mMonitor.getAverRunningTime(name);
        return info;
    }

    /**
     * Runs the request on the pool the mapper picks.
     */
    public void execute(final AsyncRequest request) {
        final Executor executor = mMapper.getExecutor(request);
        final String id = request.getId();
        // The record is created before submission, so it exists before the task can set its times.
        mMonitor.createRequestInfo(id, request.getTag());
        for (Map.Entry<executorName, ThreadPoolExecutor> e : mExecutors.entrySet()) {
            // The pool is found by identity, so a pool the mapper returns from outside this map
            // gets no name recorded.
            if (e.getValue() == executor) {
                mMonitor.setExecutorName(id, e.getKey().name());
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Set when a worker picks the task up, so the span from start to end leaves out
                // time spent in the queue.
                mMonitor.setStartTime(id, System.currentTimeMillis());
                try {
                    request.run();
                } finally {
                    // Placed in finally so the end time is set even when run throws.
                    mMonitor.setEndTime(id, System.currentTimeMillis());
                }
            }
        });
    }
}

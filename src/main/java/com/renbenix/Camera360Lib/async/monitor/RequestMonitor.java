/*
 * Declares how asynchronous requests are tracked by id, along with the two plain data holders
 * shared with the routing code. RequestInfo is a per-request record of tag, timing and handling
 * pool. ExecutorInfo is a snapshot of one pool's size, queue and counters.
 */
package com.renbenix.Camera360Lib.async.monitor;

/**
 * 异步数据请求监视器：
 * 1. 记录异步数据请求的开始时间和结束时间
 * 2. 记录异步数据请求由哪一个线程池处理
 * 3. 计算异步数据请求的平均运行时间
 */
public interface RequestMonitor {

    /**
     * Mutable record filled in step by step through the monitor's setters; in MemRequestMonitor,
     * duration is endTime minus startTime.
     */
    class RequestInfo {
        public String id;

        public Object tag;

        public long startTime;

        public long endTime;

        public long duration;

        public String executorName;

        @Override
        public String toString() {
            return new StringBuilder("RequestInfo{").append("id='").append(id)
                    .append('\'').append(", tag=").append(tag).append(", startTime=").append(startTime)
                    .append(", endTime=").append(endTime).append(", duration=").append(duration)
                    .append(", executorName='").append(executorName).append('\'').append('}').toString();
        }
    }

    /**
     * ShortestWaitingTimeRequestMapper divides waitingCount by corePoolSize and scales the result
     * by averRunningTime when it is nonzero.
     */
    class ExecutorInfo {
        public int corePoolSize;
        public int activeCount;
        public int waitingCount;
        public long averRunningTime;
        public long taskCount;
        public long completedTaskCount;

        @Override
        public String toString() {
            return new StringBuilder("ExecutorInfo{").append("corePoolSize=").append(corePoolSize)
                    .append(", activeCount=").append(activeCount).append(", waitingCount=").append(waitingCount)
                    .append(", averRunningTime=").append(averRunningTime).append(", taskCount=").append(taskCount)
                    .append(", completedTaskCount=").append(completedTaskCount).append('}').toString();
        }
    }

    /**
     * Returns whether a record with this id already existed; MemRequestMonitor then replaces it.
     */
    public boolean createRequestInfo(String id, Object tag);

    public RequestInfo getRequestInfo(String id);

    public long getAverRunningTime(String executorName);

    public void setStartTime(String id, long startTime);

    /**
     * In MemRequestMonitor this also updates the pool's average and removes the record, so later
     * lookups by the id return null.
     */
    public void setEndTime(String id, long endTime);

    public void setExecutorName(String id, String executorName);

}

/*
 * Keeps per-request timing records keyed by id and a running average duration per engine pool
 * name. Callers create a record, set its pool name and start time, and then its end time. The end
 * call computes the duration and folds it into that pool's average, weighted by the pool's
 * completed task count read from the engine.
 */
package com.renbenix.Camera360Lib.async.monitor;

import com.renbenix.Camera360Lib.async.AsyncEngine;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps request records and per-pool average running times in memory. A request's record is
 * removed from requestMap when the request ends.
 */
public class MemRequestMonitor implements RequestMonitor {

    private static final String TAG = MemRequestMonitor.class.getSimpleName();

    private final Map<String, RequestInfo> requestMap;

    private final Map<String, Long> averRunningTimeMap;

    public MemRequestMonitor() {
        // Synchronized wrappers make single get and put calls atomic; compound updates still need
        // an explicit lock on the map.
        requestMap = Collections.synchronizedMap(new HashMap<String, RequestInfo>());
        averRunningTimeMap = Collections.synchronizedMap(new HashMap<String, Long>());
        // Every engine pool starts at 0, so getAverRunningTime reports zero until a request on
        // that pool finishes.
        for (AsyncEngine.executorName executorName : AsyncEngine.executorName.values()) {
            averRunningTimeMap.put(executorName.name(), 0L);
        }
    }

    @Override
    public boolean createRequestInfo(String id, Object tag) {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.id = id;
        requestInfo.tag = tag;

        // Returns true when the id already had a record, which is replaced by the fresh one; a new
        // id returns false.
        if (requestMap.get(id) != null) {
            requestMap.put(id, requestInfo);
            return true;
        }
        requestMap.put(id, requestInfo);
        return false;
    }

    /*
     * 公式如下：
     * 当前平均运行时间 = 完成任务数 / (1 + 完成任务数) * 上次统计到的平均执行时间 + 1 / (1 + 完成任务数) * 当前任务运行时间
     */
    protected long calculateAverRunningTime(long averTimeHis, long completedCountHis, long currentRunningTime) {
        // E.g. an average of 100 after 3 completed tasks and a new run of 200 gives 3/4*100 +
        // 1/4*200 = 125.
        double result = 1.0 * completedCountHis / (1 + completedCountHis) * averTimeHis + 1.0 / (1 + completedCountHis) * currentRunningTime;
        GLogger.d(TAG, new StringBuilder("Calculate average running time: averTimeHis=").append(averTimeHis).append(", completedCountHis=")
                .append(completedCountHis).append(", currentRunningTime=").append(currentRunningTime).append(", result=").append(result).toString());
        // Any fractional part is truncated toward zero, not rounded.
        return Double.valueOf(result).longValue();
    }

    @Override
    public long getAverRunningTime(String executorName) {
        Long averRunningTime = averRunningTimeMap.get(executorName);
        if (averRunningTime == null) {
            averRunningTime = 0L;
        }
        return averRunningTime;
    }

    @Override
    public RequestInfo getRequestInfo(String id) {
        return requestMap.get(id);
    }

    @Override
    public void setStartTime(String id, long startTime) {
        RequestInfo requestInfo = requestMap.get(id);
        if (requestInfo != null) {
            requestInfo.startTime = startTime;
        }
    }

    @Override
    public void setEndTime(String id, long endTime) {
        RequestInfo requestInfo = requestMap.get(id);
        if (requestInfo != null) {
            requestInfo.endTime = endTime;
            // startTime defaults to 0, so without an earlier setStartTime the duration equals the
            // raw end time.
            requestInfo.duration = requestInfo.endTime - requestInfo.startTime;

            // 更新对应Executor的平均运行时间
            String executorName = requestInfo.executorName;
            // The synchronized wrapper locks on itself, so holding it keeps one pool's read,
            // compute and write of the average atomic against other finishing requests.
            synchronized (averRunningTimeMap) {
                long averRunningTimeHis = getAverRunningTime(executorName);
                // Uses the pool name recorded by setExecutorName for this id.
                ExecutorInfo executorInfo = AsyncEngine.getInstance().getExecutorInfo(executorName);
                long averRunningTime = calculateAverRunningTime(averRunningTimeHis, executorInfo.completedTaskCount, requestInfo.duration);
                averRunningTimeMap.put(requestInfo.executorName, averRunningTime);
            }
            requestMap.remove(id);

        }
    }

    @Override
    public void setExecutorName(String id, String executorName) {
        RequestInfo requestInfo = requestMap.get(id);
        if (requestInfo != null) {
            requestInfo.executorName = executorName;
        }
    }
}

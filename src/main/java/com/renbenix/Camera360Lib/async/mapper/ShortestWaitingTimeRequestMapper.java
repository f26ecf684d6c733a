/*
 * Routes requests of known type by their metadata through the base mapper, and requests of UNKONWN
 * type to whichever of the short and long pools is estimated to free up sooner. The estimate reads
 * each pool's waiting count, core size and average running time from the engine's executor info.
 * It compares queued requests per core thread, scaled by average running time once both pools have
 * one.
 */
package com.renbenix.Camera360Lib.async.mapper;

import com.renbenix.Camera360Lib.async.AsyncEngine;
import com.renbenix.Camera360Lib.async.AsyncRequest;
import com.renbenix.Camera360Lib.async.monitor.RequestMonitor;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.concurrent.Executor;

public class ShortestWaitingTimeRequestMapper extends BaseRequestMapper {

    private final static String TAG = ShortestWaitingTimeRequestMapper.class.getSimpleName();

    @Override
    public Executor getExecutor(AsyncRequest asyncRequest) {

        if (asyncRequest.getType() != AsyncRequest.Type.UNKONWN) {
            return getExecutorByRequestMeta(asyncRequest);
        }
        return getExecutorBySWTRule(AsyncEngine.getInstance().getExecutorInfo(AsyncEngine.executorName.EXECUTOR_FOR_SHORT_REQUEST.name()),
                                    AsyncEngine.getInstance().getExecutorInfo(AsyncEngine.executorName.EXECUTOR_FOR_LONG_REQUEST.name()));
    }

    /**
     * 根据最短等待时间将请求路由到最有可能空闲的线程池
     * @param shortExecutorInfo 短任务线程池信息
     * @param longExecutorInfo 长任务线程池信息
     * @return 等待时间较短的Executor
     */
    protected Executor getExecutorBySWTRule(RequestMonitor.ExecutorInfo shortExecutorInfo,
                                            RequestMonitor.ExecutorInfo longExecutorInfo) {
        double wtShort;
        double wtLong;
        // If either pool has no average yet, both estimates drop the time factor so they stay
        // comparable.
        if (shortExecutorInfo.averRunningTime == 0 || longExecutorInfo.averRunningTime == 0) {
            wtShort = 1.0 * shortExecutorInfo.waitingCount / shortExecutorInfo.corePoolSize;
            wtLong = 1.0 * longExecutorInfo.waitingCount / longExecutorInfo.corePoolSize;

        } else {
            wtShort = 1.0 * shortExecutorInfo.waitingCount / shortExecutorInfo.corePoolSize * shortExecutorInfo.averRunningTime;
            wtLong = 1.0 * longExecutorInfo.waitingCount / longExecutorInfo.corePoolSize * longExecutorInfo.averRunningTime;
        }
        AsyncEngine.executorName executorName;
        // Ties go to the short pool; e.g. short with 4 waiting over 2 cores at 100 ms gives 200,
        // long with 1 over 1 at 300 ms gives 300, so short wins.
        if (wtShort <= wtLong) {
            executorName = AsyncEngine.executorName.EXECUTOR_FOR_SHORT_REQUEST;
        } else {
            executorName = AsyncEngine.executorName.EXECUTOR_FOR_LONG_REQUEST;
        }
        GLogger.d(TAG, new StringBuilder("wtShort=").append(wtShort).append(", wtLong=").append(wtLong)
                .append(", eiShort=").append(shortExecutorInfo.toString()).append(", eiLong=").append(longExecutorInfo.toString()).toString());
        return AsyncEngine.getInstance().getExecutor(executorName.name());
    }
}

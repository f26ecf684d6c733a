/*
 * Picks one of the engine's thread pools for an asynchronous request from the request's own
 * priority and type, for subclass mappers to call. Priority is checked first and type only after
 * it; both are compared with equals, so neither may be null. The chosen enum constant's name is
 * the key passed to the engine's executor lookup.
 */
package com.renbenix.Camera360Lib.async.mapper;

import com.renbenix.Camera360Lib.async.AsyncEngine;
import com.renbenix.Camera360Lib.async.AsyncRequest;
import com.renbenix.Camera360Lib.async.RequestMapper;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class BaseRequestMapper implements RequestMapper {

    /**
     * 使用根据请求元数据判断该请求会被路由到那个Executor
     * @param asyncRequest 请求
     * @return 对应的Executor
     */
    public ThreadPoolExecutor getExecutorByRequestMeta(AsyncRequest asyncRequest) {
        AsyncEngine.executorName executorName;
        AsyncRequest.Priority priority = asyncRequest.getPriority();

        // IMMEDIATE wins over type, so an IMMEDIATE request of type LONG still goes to the
        // immediate pool.
        if (priority.equals(AsyncRequest.Priority.IMMEDIATE)) {
            executorName = AsyncEngine.executorName.EXECUTOR_FOR_IMMEDIATE_REQUEST;
        } else {
            AsyncRequest.Type type = asyncRequest.getType();
            if (type.equals(AsyncRequest.Type.SHORT)) {
                executorName = AsyncEngine.executorName.EXECUTOR_FOR_SHORT_REQUEST;
            } else if (type.equals(AsyncRequest.Type.LONG)) {
                executorName = AsyncEngine.executorName.EXECUTOR_FOR_LONG_REQUEST;
            } else {
                // Any type that is neither SHORT nor LONG, such as UNKONWN, shares the short pool.
                executorName = AsyncEngine.executorName.EXECUTOR_FOR_SHORT_REQUEST;
            }
        }
        return AsyncEngine.getInstance().getExecutor(executorName.name());
    }
}

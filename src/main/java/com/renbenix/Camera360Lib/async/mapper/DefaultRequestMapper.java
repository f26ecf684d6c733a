/*
 * Sends every request to the engine's short-request pool, whatever its priority or type, so
 * request metadata never changes the routing.
 */
package com.renbenix.Camera360Lib.async.mapper;

import com.renbenix.Camera360Lib.async.AsyncEngine;
import com.renbenix.Camera360Lib.async.AsyncRequest;
import com.renbenix.Camera360Lib.async.RequestMapper;

import java.util.concurrent.Executor;

public class DefaultRequestMapper implements RequestMapper {
    @Override
    public Executor getExecutor(AsyncRequest asyncRequest) {
        return AsyncEngine.getInstance().getExecutor(AsyncEngine.executorName.EXECUTOR_FOR_SHORT_REQUEST.name());
    }
}

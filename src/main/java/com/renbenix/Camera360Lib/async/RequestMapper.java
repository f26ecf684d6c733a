package com.renbenix.Camera360Lib.async;

import java.util.concurrent.Executor;

/**
 * Chooses the thread pool that runs a request.
 */
public interface RequestMapper {

    Executor getExecutor(AsyncRequest asyncRequest);
}

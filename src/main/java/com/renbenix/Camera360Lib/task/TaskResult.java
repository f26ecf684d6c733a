/*
 * Callback that receives either a task's result or its failure.
 */
package com.renbenix.Camera360Lib.task;

public interface TaskResult <T> {

    void onSuccess(T result);

    void onError(Exception e);
}

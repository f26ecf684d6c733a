/*
 * Callback for a task result that also receives progress updates.
 */
package com.renbenix.Camera360Lib.task;

public interface ProgressResult <T> extends TaskResult<T> {

    void onProgress(int progress);
}

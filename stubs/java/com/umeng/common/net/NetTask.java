/*
 * Stand-in for the Umeng common SDK's NetTask (the exchange SDK is an ad service, not rebuilt
 * here): the outcome of a network task.
 */
package com.umeng.common.net;

public final class NetTask {

    private NetTask() {
    }

    public enum Status {
        SUCCESS, FAIL
    }
}

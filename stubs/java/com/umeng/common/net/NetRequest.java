/*
 * Stand-in for the Umeng common SDK's NetRequest (the exchange SDK is an ad service, not rebuilt
 * here): the outcome of a request.
 */
package com.umeng.common.net;

public final class NetRequest {

    private NetRequest() {
    }

    public enum Result {
        SUCCESS, FAIL
    }
}

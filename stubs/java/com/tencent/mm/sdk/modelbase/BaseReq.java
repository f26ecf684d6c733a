/*
 * Stand-in for the old WeChat SDK's request base (the WeChat share service is outside code that is
 * not rebuilt here).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    /**
     * Writes the request's fields into the bundle handed to the WeChat app.
     */
    public void toBundle(Bundle bundle) {
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }

    /**
     * False when the request lacks what WeChat needs.
     */
    public abstract boolean checkArgs();
}

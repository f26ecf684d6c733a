/*
 * Stand-in for the old WeChat SDK's response base (the WeChat share service is outside code that
 * is not rebuilt here): how WeChat answered a request.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /**
     * The response in a bundle from the WeChat app.
     */
    public static BaseResp fromBundle(Bundle bundle) {
        BaseResp resp = new BaseResp();
        resp.errCode = bundle.getInt("_wxapi_baseresp_errcode");
        resp.errStr = bundle.getString("_wxapi_baseresp_errstr");
        resp.transaction = bundle.getString("_wxapi_baseresp_transaction");
        return resp;
    }
}

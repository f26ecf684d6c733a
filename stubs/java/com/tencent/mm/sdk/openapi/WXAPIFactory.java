/*
 * Stand-in for the old WeChat SDK's API factory (the WeChat share service is outside code that is
 * not rebuilt here). Its API hands a request to the WeChat app as an ACTION_SEND intent to the
 * WeChat package carrying the request's fields, as the WeChat app would receive it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {

    public static final String WX_PACKAGE = "com.tencent.mm";

    /**
     * Extra of the handed-on intent that holds the app id.
     */
    public static final String EXTRA_APP_ID = "_wxapi_appid";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalWXAPI(context, appId);
    }

    private static final class LocalWXAPI implements IWXAPI {
        private final Context mContext;
        private String mAppId;

        LocalWXAPI(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                return mContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0) != null;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra("_wxapi_baseresp_errcode")) {
                return false;
            }
            handler.onResp(BaseResp.fromBundle(intent.getExtras()));
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled() || !req.checkArgs()) {
                return false;
            }
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WX_PACKAGE);
            intent.putExtras(bundle);
            intent.putExtra(EXTRA_APP_ID, mAppId);
            if (!(mContext instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
            return true;
        }
    }
}

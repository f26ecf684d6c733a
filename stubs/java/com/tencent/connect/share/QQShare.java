/*
 * Stand-in for the Tencent QQ SDK's share to a QQ chat (the QQ share service is outside code that
 * is not rebuilt here). A share request is checked, handed to the QQ app as an ACTION_SEND
 * intent carrying its fields (as the QQ app would receive it), and reported back to the listener
 * on the main thread.
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class QQShare {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;

    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";
    public static final String SHARE_TO_QQ_EXT_INT = "cflag";

    public static final int SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN = 1;
    public static final int SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE = 2;

    /**
     * Extra of the handed-on intent that holds the app id.
     */
    public static final String EXTRA_APP_ID = "appId";

    private final QQToken mToken;

    public QQShare(Context context, QQToken token) {
        mToken = token;
    }

    public void shareToQQ(final Activity activity, final Bundle params, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String problem = check(activity, params);
                if (problem != null) {
                    listener.onError(new UiError(-6, problem, null));
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(QQ_PACKAGE);
                intent.putExtras(params);
                intent.putExtra(EXTRA_APP_ID, mToken.getAppId());
                activity.startActivity(intent);
                JSONObject answer = new JSONObject();
                try {
                    answer.put("ret", 0);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(answer);
            }
        });
    }

    /**
     * Why the request can't be shared, or null when it can.
     */
    private static String check(Context context, Bundle params) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (Exception e) {
            return "QQ is not installed";
        }
        int type = params.getInt(SHARE_TO_QQ_KEY_TYPE, SHARE_TO_QQ_TYPE_DEFAULT);
        if (type == SHARE_TO_QQ_TYPE_IMAGE) {
            String path = params.getString(SHARE_TO_QQ_IMAGE_LOCAL_URL);
            if (path == null || !new File(path).isFile()) {
                return "the image file is missing";
            }
        } else if (type == SHARE_TO_QQ_TYPE_DEFAULT) {
            if (isEmpty(params.getString(SHARE_TO_QQ_TITLE)) || isEmpty(params.getString(SHARE_TO_QQ_TARGET_URL))) {
                return "a title and a target URL are needed";
            }
        } else {
            return "unknown share type " + type;
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}

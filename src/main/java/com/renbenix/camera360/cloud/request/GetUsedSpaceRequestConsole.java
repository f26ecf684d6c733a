/*
 * Builds a three-field text POST of user_id, signature and app_key, taking the signature from the
 * current user's token rather than from a parameter. If there is no user info or no token, the
 * request is disabled and the fields stay empty. Otherwise the token is stripped of CR and LF and
 * each field's data is created.
 */
package com.renbenix.camera360.cloud.request;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.cloud.struct.HttpsRequestConsole;
import com.renbenix.camera360.cloud.struct.PostStruct;
import com.renbenix.camera360.login.model.User;

public class GetUsedSpaceRequestConsole extends HttpsRequestConsole {
    private static final String USER_ID_NAME   = "user_id";
    private static final String APP_KEY_NAME   = "app_key";
    private static final String SIGNATURE_NAME = "signature";

    private PostStruct          mUserId        = null;
    private PostStruct          mSignature     = null;
    private PostStruct          mAppKey        = null;

    public GetUsedSpaceRequestConsole(String protocol, String host, String userId) {
        super(3, protocol, host);

        mUserId = new PostStruct("text", USER_ID_NAME, "");
        mSignature = new PostStruct("text", SIGNATURE_NAME, "");
        mAppKey = new PostStruct("text", APP_KEY_NAME, "");

        // Field order here differs from the other requests: signature comes before app_key.
        mData[0] = mUserId;
        mData[1] = mSignature;
        mData[2] = mAppKey;

        User.Info info = User.create(PgCameraApplication.getAppContext()).getInfo();
        String sig = info != null ? info.token : null;
        if (sig == null) {
            bEnable = false;
            return;
        }

        sig = sig.replace("\r", "").replace("\n", "");
        mUserId.setValue(userId);
        mUserId.createData();
        mSignature.setValue(sig);
        mSignature.createData();
        mAppKey.setValue("YOUR_APP_KEY");
        mAppKey.createData();
    }
}

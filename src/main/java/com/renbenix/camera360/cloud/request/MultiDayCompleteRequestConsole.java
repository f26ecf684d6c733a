/*
 * Builds a four-field text form POST (user_id, days, app_key, signature) on top of
 * HttpsRequestConsole, filling each field's value at construction time. The signature field
 * carries the logged-in user's token with CR and LF removed. When no token can be found, the
 * request is marked disabled and the signature field keeps its empty initial value.
 */
package com.renbenix.camera360.cloud.request;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.cloud.struct.HttpsRequestConsole;
import com.renbenix.camera360.cloud.struct.PostStruct;
import com.renbenix.camera360.login.model.User;

public class MultiDayCompleteRequestConsole extends HttpsRequestConsole {
    private static final String USER_ID_NAME = "user_id";
    private static final String DAYS_NAME = "days";
    private static final String APP_KEY_NAME = "app_key";
    private static final String SIGNATURE_NAME = "signature";

    private PostStruct mUserId = null;
    private PostStruct mDays = null;
    private PostStruct mAppKey = null;
    private PostStruct mSignature = null;

    public MultiDayCompleteRequestConsole(String url, String path,
                                          String userID, String days) {
        // The count 4 matches the four mData slots assigned below, indices 0 to 3.
        super(4, url, path);

        mDays = null;
        mAppKey = null;
        mSignature = null;

        mUserId = new PostStruct("text", USER_ID_NAME, "");
        mDays = new PostStruct("text", DAYS_NAME, "");
        mSignature = new PostStruct("text", SIGNATURE_NAME, "");
        mAppKey = new PostStruct("text", APP_KEY_NAME, "");

        // Slot order fixes the field order: user_id, days, app_key, then signature.
        mData[0] = mUserId;
        mData[1] = mDays;
        mData[2] = mAppKey;
        mData[3] = mSignature;

        // Every field gets setValue first and createData second, the same pairing used for each
        // field.
        mUserId.setValue(userID);
        mUserId.createData();
        mDays.setValue(days);
        mDays.createData();
        mAppKey.setValue("YOUR_APP_KEY");
        mAppKey.createData();

        // A missing Info object and an Info with a null token both leave token null here.
        User.Info info = User.create(PgCameraApplication.getAppContext()).getInfo();
        String token = null;
        if (info != null) {
            token = info.token;
        }

        // With no token, bEnable is cleared and the constructor stops, so the signature field is
        // never given a value.
        if (token == null) {
            bEnable = false;
            return;
        }
        //清除换行符
        token = token.replace("\r", "");
        token = token.replace("\n", "");

        // The signature is the raw cleaned token, not a hash of other fields.
        mSignature.setValue(token);
        mSignature.createData();
    }
}

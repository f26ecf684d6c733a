/*
 * Builds a three-field text form POST (signature, app_key, user_id) in which the trimmed key is
 * sent as the signature. A null key disables the request before any field value is set.
 */
package com.renbenix.camera360.cloud.request;

import com.renbenix.camera360.cloud.struct.HttpsRequestConsole;
import com.renbenix.camera360.cloud.struct.PostStruct;
import com.renbenix.Camera360Lib.log.GLogger;

import org.renbenix.cloudshare.support.HelperConsole;

public class UploadURLRequestConsole extends HttpsRequestConsole {
    private static final String USERID_NAME = "user_id";
    private static final String SIGNATURE_NAME = "signature";
    private static final String APP_KEY_NAME = "app_key";

    private PostStruct mUserID = null;
    private PostStruct mSignature = null;
    private PostStruct mAppKey = null;

    public UploadURLRequestConsole(String url, String path, String key, String userID) {
        // The count 3 matches the three mData slots filled below.
        super(3, url, path);
        mSignature = null;
        mAppKey = null;

        mUserID = new PostStruct("text", USERID_NAME, "");
        mSignature = new PostStruct("text", SIGNATURE_NAME, "");
        mAppKey = new PostStruct("text", APP_KEY_NAME, "");

        // The slot order differs from the declaration order: signature first, then app key, then
        // user id.
        mData[0] = mSignature;
        mData[1] = mAppKey;
        mData[2] = mUserID;

        String signature = userID + key;

        signature = HelperConsole.md5(signature, "YOUR_SIGNATURE_SALT");

        GLogger.e("KEYs", "user_id" + userID);
        // Returning here leaves all three fields with their empty initial values, because none has
        // had setValue called yet.
        if (key == null) {
            bEnable = false;
            return;
        }
        // trim removes surrounding whitespace and control characters, including CR and LF, before
        // the key is sent.
        key = key.trim();
        mSignature.setValue(key);
        mSignature.createData();

        mAppKey.setValue("YOUR_APP_KEY");
        mAppKey.createData();

        // String.valueOf returns the same text for a non-null userID, and sends the text "null"
        // when userID is null.
        mUserID.setValue(String.valueOf(userID));
        mUserID.createData();
    }
}

/*
 * Builds a two-field POST. Its enc_value joins the user name, device id, MD5 of the password and
 * the word more with newlines, then has HelperConsole DES-encrypt it with APP_KEY_SECRET and
 * Base64-encode it. app_key is a fixed value.
 */
package com.renbenix.camera360.cloud.request;

import com.renbenix.camera360.cloud.struct.HttpsRequestConsole;
import com.renbenix.camera360.cloud.struct.PostStruct;

import org.renbenix.cloudshare.support.HelperConsole;

public class LoginRequestConsole extends HttpsRequestConsole {

    /**
     * Key used for the enc_value encryption below.
     */
    static final public String APP_KEY_SECRET = "YOUR_APP_KEY_SECRET";

    static private final String ENC_VALUE_NAME   = "enc_value";
    static private final String APP_KEY_NAME     = "app_key";

    private PostStruct          mEnc          = null;
    private PostStruct          mAppKey       = null;

    public LoginRequestConsole(String protocol, String host, String userName, String deviceId, String password) {
        super(2, protocol, host);

        mEnc = new PostStruct("text", ENC_VALUE_NAME, "");
        mAppKey = new PostStruct("text", APP_KEY_NAME, "");

        mData[0] = mEnc;
        mData[1] = mAppKey;

        String passWord = HelperConsole.password_md5(password);
        // If encryption returns null, the request is disabled and neither field gets data.
        String sig = HelperConsole.encryptDESBase64(userName+"\n"+deviceId+"\n"+passWord+"\nmore", APP_KEY_SECRET, "YOUR_DES_IV", true);
        if (sig == null) {
            bEnable = false;
            return;
        }

        mEnc.setValue(sig);
        mEnc.createData();
        mAppKey.setValue("YOUR_APP_KEY");
        mAppKey.createData();
    }

}

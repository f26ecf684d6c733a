/*
 * Posts a mobile number, and optionally a password, to the binding endpoint and returns the reply
 * as a UserInfoResponse. The two constructors differ only in whether mPassword is set. getParams()
 * adds the common parameters, then the number, then the password only when one is present, and
 * last the signature. The raw string reply is parsed by UserInfoResponse, and a JSONException
 * during that parsing is reported through postError instead of a response.
 */
package com.renbenix.camera360.login.i.user;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.network.HttpStringRequest;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.login.model.LoginConfig;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.lib.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ApiPhoneBind extends ApiAsyncTaskBase<UserInfoResponse> {

    private String mPhoneNumber;
    private String mPassword;

    /**
     * Leaves mPassword null, so getParams() sends no password entry.
     */
    public ApiPhoneBind(Context context, String phonenumber) {
        super(context);
        mPhoneNumber = phonenumber;
    }

    public ApiPhoneBind(Context context, String phonenumber, String password) {
        super(context);
        mPhoneNumber = phonenumber;
        mPassword = password;
    }

    @Override
    public void get(final AsyncResult<UserInfoResponse> result) {
        final String url = LoginConfig.HOST + "/api/mobile/binding";

        final Request request = new HttpStringRequest(
                Request.Method.POST,
                url
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                LoginConfig.prepareCommonParams(mContext, params);

                params.put("mobile", mPhoneNumber);
                // TextUtils.isEmpty is true for both null and zero-length text, so either one
                // skips the password field. Any other value is sent in the form returned by
                // MD5.password_md5.
                if (!TextUtils.isEmpty(mPassword)) {
                    params.put("password", MD5.password_md5(mPassword));
                }
                // Computed after the optional password, so the signature input includes the
                // password whenever the password is sent.
                params.put("sig", NetworkUtils.getSigByParamMap(params));
                PGLog.i("test", url);
                return params;
            }

            @Override
            protected void onErrorResponse(Exception error) {
                postError(result, error);
            }

            @Override
            protected void onResponse(String s) {
                try {
                    // Passes an empty second argument, where most sibling requests in this package
                    // pass "mobile".
                    UserInfoResponse response = new UserInfoResponse(s,"");
                    postResponse(result, response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    postError(result, e);
                }
            }
        };
        execute(request);
    }
}

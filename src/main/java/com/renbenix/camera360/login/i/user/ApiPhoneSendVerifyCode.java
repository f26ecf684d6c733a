/*
 * Asks the server to send a verification code to a mobile number and returns a small status reply.
 * getParams() sends the common parameters, the number and a final signature. The reply text is
 * parsed by hand, key by key, into Response. Any JSONException from reading the body, the status
 * or the message is passed to onErrorResponse and so to postError.
 */
package com.renbenix.camera360.login.i.user;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.network.HttpStringRequest;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.login.model.LoginConfig;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.os.AsyncResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送验证码
 */
public class ApiPhoneSendVerifyCode extends ApiAsyncTaskBase<ApiPhoneSendVerifyCode.Response> {

    private String mPhoneNumber;

    public ApiPhoneSendVerifyCode(Context context, String phonenumber) {
        super(context);
        mPhoneNumber = phonenumber;
    }


    @Override
    public void get(final AsyncResult<Response> result) {
        final String url = LoginConfig.HOST + "/api/mobile/sendverifycode";
        final Request request = new HttpStringRequest(
                Request.Method.POST,
                url
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                LoginConfig.prepareCommonParams(mContext, params);

                params.put("mobile", mPhoneNumber);
                // The signature is added after the number so that its input covers the whole map.
                params.put("sig", NetworkUtils.getSigByParamMap(params));
                return params;
            }

            @Override
            protected void onErrorResponse(Exception error) {
                postError(result, error);
            }

            @Override
            protected void onResponse(String s) {
                try {
                    // Logged before parsing, so malformed replies are still recorded.
                    PGLog.i("test", "response:" + s);
                    JSONObject jsonObject = new JSONObject(s);
                    // Only status, data and message are copied; other keys are skipped. Absent
                    // keys leave status 0, message null and data false.
                    Iterator it = jsonObject.keys();
                    Response response = new Response();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        if (key.equals("status")) {
                            // If status cannot be read as an int, the JSONException skips
                            // postResponse and reaches the outer catch.
                            response.status = jsonObject.getInt(key);
                        } else if (key.equals("data")) {
                            // A data value that getBoolean cannot convert leaves data false and
                            // does not fail the reply. For example, {"data":1,"status":0} gives
                            // data false and status 0.
                            try {
                                response.data =jsonObject.getBoolean(key);
                            }catch(Exception e){
                                // data is not a boolean; keep the default
                            }
                        } else if (key.equals("message")) {
                            // Read only when the key is present; otherwise message stays null.
                            response.message = jsonObject.getString(key);
                        }
                    }
                    postResponse(result, response);
                } catch (JSONException e) {
                    // Calls the overridden onErrorResponse above, so a parse failure reaches the
                    // caller through postError.
                    onErrorResponse(e);
                }
            }
        };

        execute(request);
    }

    /**
     * Filled field by field from the reply; absent keys leave status 0, message null and data
     * false.
     */
    public static class Response{
        public int status;
        public String message;
        public boolean data;
    }

}

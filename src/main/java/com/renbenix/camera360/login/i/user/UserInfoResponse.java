package com.renbenix.camera360.login.i.user;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.renbenix.camera360.login.model.BaseResponse;
import com.renbenix.camera360.login.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account server reply whose data is the user's info. The site code names how the user logged
 * in ("mobile", "email", "sina", ...) and becomes the info's loginmode; an empty one leaves the
 * loginmode as the server sent it.
 */
public class UserInfoResponse extends BaseResponse<User.Info> {

    public UserInfoResponse(String json, String siteCode) throws JSONException {
        JSONObject object = new JSONObject(json);
        status = object.getInt("status");
        message = object.optString("message", null);
        // A failed call carries no info; data is then absent, null or not an object.
        JSONObject info = object.optJSONObject("data");
        if (info != null) {
            data = new Gson().fromJson(info.toString(), User.Info.class);
            if (!TextUtils.isEmpty(siteCode)) {
                data.loginmode = siteCode;
            }
        }
    }
}

/*
 * Adapts the SSO login API response to a void result. A non-200 status becomes a Fault with the
 * server's status and message. On success, the returned user info is wrapped in a new User and
 * saved.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.camera360.login.i.user.ApiSsoLogin;
import com.renbenix.camera360.login.i.user.UserInfoResponse;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

public class SsoLogin extends AsyncFutureAdapter<Void,UserInfoResponse> {
    public SsoLogin(Context context,String site, String uid) {
        super(new ApiSsoLogin(context,uid, site));
        mContext = context;
    }
    private Context mContext;

    @Override
    public Void adapte(UserInfoResponse result) throws Exception {
        if(result.status != 200){
            throw new Fault(result.status, result.message);
        }

        // The whole data object from the response becomes the user's info, not just selected
        // fields.
        User.Info user = result.data;
        new User(mContext,user).save();

        return null;
    }
}

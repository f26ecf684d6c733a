/*
 * Logs in by email and, when the reply succeeds, saves the returned user info as the local user.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.camera360.login.i.user.ApiEmailLogin;
import com.renbenix.camera360.login.i.user.UserInfoResponse;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

public class EmailLogin extends AsyncFutureAdapter<Void, UserInfoResponse> {
    private Context mContext;

    public EmailLogin(Context context, String email, String pwd) {
        // ApiEmailLogin takes email and password before the context, unlike the other email APIs.
        super(new ApiEmailLogin(email, pwd, context));
        mContext = context;
    }

    @Override
    public Void adapte(UserInfoResponse response) throws Exception {

        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }
        final User.Info Info = response.data;

        // The whole user is rebuilt from the reply, replacing whatever was saved before.
        final User user = new User(mContext, Info);
        user.save();
        return null;
    }
}

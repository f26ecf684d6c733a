/*
 * Registers an email account and, if the reply status is 200, saves the returned info as the local
 * user; other statuses surface as a Fault.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.camera360.login.i.user.ApiEmailRegister;
import com.renbenix.camera360.login.i.user.UserInfoResponse;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

public class EmailRegister extends AsyncFutureAdapter<Void, UserInfoResponse> {

    private Context mContext;

    public EmailRegister(Context context, String email, String pwd) {
        super(new ApiEmailRegister(context, email, pwd));
        mContext = context;
    }

    @Override
    public Void adapte(UserInfoResponse response) throws Exception {
        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }

        final User.Info Info = response.data;

        // Saving a fresh User from the reply replaces the stored user entirely, the same way an
        // email login does.
        final User user = new User(mContext, Info);
        user.save();
        return null;
    }
}

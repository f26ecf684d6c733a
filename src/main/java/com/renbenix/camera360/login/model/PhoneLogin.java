/*
 * Logs in with a phone and password through ApiPhoneLogin. On status 200 it builds a User from the
 * returned info and saves it, which makes that user the stored one. Any other status throws a
 * Fault and leaves the stored user unchanged.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.camera360.login.i.user.ApiPhoneLogin;
import com.renbenix.camera360.login.i.user.UserInfoResponse;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

public class PhoneLogin extends AsyncFutureAdapter<Void, UserInfoResponse> {
    
    private Context mContext;

    public PhoneLogin(Context context, String phone, String password) {
        // ApiPhoneLogin takes the context last, unlike the other phone requests here.
        super(new ApiPhoneLogin(phone, password, context));
        mContext = context;
    }

    @Override
    public Void adapte(UserInfoResponse response) throws Exception {
        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }
        User.Info info = response.data;
        User currentUser = new User(mContext, info);
        currentUser.save();
        
        return null;
    }
}

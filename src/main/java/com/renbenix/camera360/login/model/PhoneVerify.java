/*
 * Submits a phone and a verification code through ApiPhoneVerify. On status 200 it saves the
 * returned user info as the stored user. Any other status throws a Fault before anything is saved.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.camera360.login.i.user.ApiPhoneVerify;
import com.renbenix.camera360.login.i.user.UserInfoResponse;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

public class PhoneVerify  extends AsyncFutureAdapter<Void, UserInfoResponse> {

    private Context mContext;
    public PhoneVerify(Context context , String phone, String verifyCode) {
        super(new ApiPhoneVerify(context, phone, verifyCode));
        mContext = context;
    }

    @Override
    public Void adapte(UserInfoResponse response) throws Exception {
        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }
        User.Info info = response.data;
        User user = new User(mContext, info);
        user.save();
        
        return null;
    }

}

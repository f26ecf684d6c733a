/*
 * Binds a phone number through ApiPhoneBind. One constructor sends only the phone; the other sends
 * the phone with a verification code. adapte returns null on status 200 and throws a Fault with
 * the server's status and message on any other status, so callers see success as a completed Void
 * result.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.camera360.login.i.user.ApiPhoneBind;
import com.renbenix.camera360.login.i.user.UserInfoResponse;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

public class PhoneBind extends AsyncFutureAdapter<Void, UserInfoResponse> {

    private Context mContext;

    public PhoneBind(Context context, String phone) {
        super(new ApiPhoneBind(context, phone));
        mContext = context;
    }

    public PhoneBind(Context context, String phone, String verifyCode) {
        super(new ApiPhoneBind(context, phone, verifyCode));
        mContext = context;
    }

    @Override
    public Void adapte(UserInfoResponse response) throws Exception {
        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }
        return null;
    }

}

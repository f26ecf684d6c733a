/*
 * Starts phone password recovery through ApiPhoneFindPassword. A status of 200 completes with no
 * value; any other status throws a Fault with the server's status and message. Nothing is stored
 * locally.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.camera360.login.i.user.ApiPhoneFindPassword;
import com.renbenix.camera360.login.i.user.UserInfoResponse;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

public class PhoneFindPassword extends AsyncFutureAdapter<Void, UserInfoResponse> {

    public PhoneFindPassword(Context context, String phone) {
        super(new ApiPhoneFindPassword(context, phone));
    }

    @Override
    public Void adapte(UserInfoResponse response) throws Exception {
        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }
        return null;
    }

}

/*
 * Asks the server, through ApiPhoneSendVerifyCode, to send a verification code to a phone. A
 * status of 200 completes with no value; any other status throws a Fault with the server's status
 * and message.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.camera360.login.i.user.ApiPhoneSendVerifyCode;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

public class PhoneSendVerifyCode extends AsyncFutureAdapter<Void, ApiPhoneSendVerifyCode.Response> {

    public PhoneSendVerifyCode(Context context, String phone) {
        super(new ApiPhoneSendVerifyCode(context, phone));
    }

    @Override
    public Void adapte(ApiPhoneSendVerifyCode.Response response) throws Exception {
        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }
        return null;
    }

}

/*
 * Registers a phone and password through ApiPhoneRegister. A status of 200 completes with no value
 * and stores no user; any other status throws a Fault with the server's status and message.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.camera360.login.i.user.ApiPhoneRegister;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

public class PhoneRegister  extends AsyncFutureAdapter<Void, ApiPhoneRegister.Response> {
    public PhoneRegister(Context context, String phone, String password) {
        super(new ApiPhoneRegister(context, phone, password));
    }

    @Override
    public Void adapte(ApiPhoneRegister.Response response) throws Exception {
        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }
        return null;
    }

}

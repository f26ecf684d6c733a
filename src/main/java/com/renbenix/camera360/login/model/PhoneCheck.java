/*
 * Checks a phone number through ApiPhoneCheck and completes with no value when the check passes.
 * Any other status is thrown as a Fault carrying the server's status and message.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.camera360.login.i.user.ApiPhoneCheck;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

public class PhoneCheck extends AsyncFutureAdapter<Void, ApiPhoneCheck.Response> {

    public PhoneCheck(Context context, String phone) {
        super(new ApiPhoneCheck(context, phone));
    }

    @Override
    public Void adapte(ApiPhoneCheck.Response response) throws Exception {
        // Status 10536 is accepted as well as 200; every other status fails.
        if (response.status != 200 && response.status != 10536) {
            throw new Fault(response.status, response.message);
        }
        return null;
    }
}

/*
 * Checks an email with the email-check API and turns the reply status into success or a Fault.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.camera360.login.i.user.ApiEmailCheck;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

public class EmailCheck extends AsyncFutureAdapter<Void, ApiEmailCheck.Response> {

    public EmailCheck(Context context, String email) {
        super(new ApiEmailCheck(context, email));
    }

    /**
     * Statuses 200 and 10521 both complete normally; every other status throws a Fault with the
     * server's message.
     */
    @Override
    public Void adapte(ApiEmailCheck.Response response) throws Exception {

        if (response.status != 200 && response.status != 10521) {
            throw new Fault(response.status, response.message);
        }

        return null;
    }
}

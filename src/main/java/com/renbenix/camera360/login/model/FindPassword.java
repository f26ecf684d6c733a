/*
 * Requests password recovery for an email and converts the reply: status 200 completes with no
 * value, and any other status throws a Fault carrying the server message.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.camera360.login.i.user.ApiFindPassword;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

public class FindPassword extends AsyncFutureAdapter<Void, ApiFindPassword.Response> {

    public FindPassword(Context context, String email) {
        super(new ApiFindPassword(context, email));
    }

    @Override
    public Void adapte(ApiFindPassword.Response response) throws Exception {

        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }

        return null;
    }
}

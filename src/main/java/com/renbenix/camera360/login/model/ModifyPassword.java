/*
 * Runs ApiModifyPassword with the old, new and repeated passwords, then turns its response into a
 * result. A status of 200 yields the token found in response.data. Any other status is thrown as a
 * Fault that keeps the server's status and message.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.camera360.login.i.user.ApiModifyPassword;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

public class ModifyPassword extends AsyncFutureAdapter<String, ApiModifyPassword.Response> {

    public ModifyPassword(Context context, String oldPassword, String newPassword, String rePassword) {
        super(new ApiModifyPassword(context, oldPassword, newPassword, rePassword));
    }

    @Override
    public String adapte(ApiModifyPassword.Response response) throws Exception {
        // Only status 200 counts as success; for example, a status of 400 throws before
        // response.data is read.
        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        } else {
            return response.data.token;
        }
    }
}

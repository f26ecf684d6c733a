/*
 * Adapts the email bind API reply into a local change: on success it stores the returned email on
 * the saved user.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.camera360.login.i.user.ApiEmailBind;
import com.renbenix.camera360.login.i.user.UserInfoResponse;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

public class EmailBind extends AsyncFutureAdapter<Void, UserInfoResponse> {
    private Context mContext;

    public EmailBind(Context context, String email) {
        // Delegates with an empty password.
        this(context, email, "");
    }

    public EmailBind(Context context, String email, String pwd) {
        super(new ApiEmailBind(context, email, pwd));
        mContext = context;
    }

    /**
     * Any status other than 200 becomes a Fault; otherwise only the email field of the stored user
     * is replaced and saved, leaving its other fields as they were.
     */
    @Override
    public Void adapte(UserInfoResponse response) throws Exception {
        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }
        final User user = User.create(mContext);
        User.Info info = user.getInfo();
        info.email = response.data.email;
        user.save();
        return null;
    }
}

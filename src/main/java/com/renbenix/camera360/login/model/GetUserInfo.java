/*
 * Refreshes the saved user's profile from the server and stores the result.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.camera360.login.i.user.ApiUserInfo;
import com.renbenix.camera360.login.i.user.UserInfoResponse;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

public class GetUserInfo extends AsyncFutureAdapter<Void, UserInfoResponse> {

    private Context mContext;

    public GetUserInfo(Context context) {
        super(new ApiUserInfo(context));
        this.mContext = context;
    }

    @Override
    public Void adapte(UserInfoResponse response) throws Exception {
        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }

        User user = User.create(mContext);
        // A refresh needs an existing valid user; without one the reply is discarded and an
        // exception is thrown.
        if (!user.isValidate()) {
            throw new IllegalArgumentException("用户不合法");
        }

        User.Info oldInfo = user.getInfo();
        User.Info info = response.data;
        // The login mode and token are carried over from the saved user, because the saved copy is
        // replaced entirely by the new info below.
        info.loginmode = oldInfo.loginmode;
        info.token = oldInfo.token;

        user = new User(mContext, info);
        user.save();

        return null;
    }
}

/*
 * Binds an email to the account through ApiPhoneBindEmail. On status 200 it merges the returned
 * user info with the user already stored for this context and saves the result. Any other status
 * throws a Fault before the stored user is read or changed.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;
import android.text.TextUtils;

import com.renbenix.camera360.login.i.user.ApiPhoneBindEmail;
import com.renbenix.camera360.login.i.user.UserInfoResponse;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

public class PhoneBindEmail extends AsyncFutureAdapter<Void, UserInfoResponse> {

    private Context mContext;

    public PhoneBindEmail(Context context, String email) {
        super(new ApiPhoneBindEmail(context, email));
        mContext = context;
    }

    @Override
    public Void adapte(UserInfoResponse response) throws Exception {
        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }
        // The stored user is loaded so that fields the server leaves out can be kept.
        User oldUser = User.create(mContext);
        User.Info oldInfo = oldUser.getInfo();

        User.Info curInfo = response.data;

        // An empty or null token in the response keeps the stored token; for example, a returned
        // token of "" leaves the existing token in place. The userId check below works the same
        // way.
        if (TextUtils.isEmpty(curInfo.token)) {
            curInfo.token = oldInfo.token;
        }

        if (TextUtils.isEmpty(curInfo.userId)) {
            curInfo.userId = oldInfo.userId;
        }

        // Saving replaces the stored user with the merged info, so the info the server returned
        // wins for every field other than these two.
        User currentUser = new User(mContext, curInfo);
        currentUser.save();

        return null;
    }

}

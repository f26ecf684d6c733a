/*
 * Adapts the bind API's user-info response to a void result. On status 200 it copies the returned
 * third-party binding data onto the locally saved user and saves it. Otherwise it fails with a
 * Fault carrying the server's status and message.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.renbenix.camera360.login.i.user.ApiSsoBind;
import com.renbenix.camera360.login.i.user.UserInfoResponse;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

public class SsoBind extends AsyncFutureAdapter<Void,UserInfoResponse> {
    private Context mContext;

    public SsoBind(Context context,String site, String uid) {
        super(new ApiSsoBind(context,site, uid));
        mContext = context;
    }

    @Override
    public Void adapte(UserInfoResponse response) throws Exception {
        if(response.status == 200){
            User user = User.create(mContext);
            // Only the third field is replaced, and the rest of the stored user info is kept.
            user.getInfo().third = response.data.third;
            user.save();
        }else{
            throw new Fault(response.status, response.message);
        }

        return null;
    }
}

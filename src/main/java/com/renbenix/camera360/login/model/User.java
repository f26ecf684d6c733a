package com.renbenix.camera360.login.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbenix.Camera360Lib.network.HttpStringRequest;
import com.renbenix.camera360.login.i.user.UserInfoResponse;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.os.AsyncFuture;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.lib.os.Fault;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * The signed-in user, kept on the phone: create reads the stored user, save stores one, logout
 * forgets it (the last account name stays for the login form).
 */
public class User {

    private static final String PREF_NAME = "pg_user";
    private static final String KEY_INFO = "user_info";
    private static final String KEY_LAST_USER_NAME = "last_user_name";

    /**
     * The account's details as the account server sends them.
     */
    public static class Info {
        /**
         * "" until the server gives one (HelperConsole tests it against "").
         */
        public String userId = "";
        public String token;
        public String email;
        public String mobile;
        public String nickname;
        public String avatar;
        public String gender;
        public String description;
        public String language;
        public String birthday;
        /**
         * How the user signed in: "email", "mobile" or a third site's name ("sina", "qzone", ...).
         */
        public String loginmode;
        /**
         * 1 when the user asked to reset a forgotten password and must set a new one.
         */
        public int forgetPass;
        /**
         * 1 when the account has a password.
         */
        public int setPass;
        public int certificated;
        public long lastLoginTime;
        public long regDateTime;
        public ThirdSites third;

        /**
         * The third-party accounts bound to the user.
         */
        public static class ThirdSites {
            public SinaSite sina;
            public QQSite qzone;
            public FacebookSite facebook;
            public TwitterSite twitter;

            public static class Site {
                public String id;
                public String nickname;
                public String avatar;
            }

            public static class SinaSite extends Site {
            }

            public static class QQSite extends Site {
            }

            public static class FacebookSite extends Site {
            }

            public static class TwitterSite extends Site {
            }
        }
    }

    private final Context mContext;
    private final Info mInfo;

    public User(Context context, Info info) {
        mContext = context.getApplicationContext();
        mInfo = info;
    }

    /**
     * The stored user; one with no details (getInfo() null) when nobody is signed in.
     */
    public static User create(Context context) {
        String json = prefs(context).getString(KEY_INFO, null);
        Info info = null;
        if (json != null) {
            try {
                info = new Gson().fromJson(json, Info.class);
            } catch (JsonSyntaxException e) {
                info = null;
            }
        }
        return new User(context, info);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The signed-in user's details; null when nobody is signed in.
     */
    public Info getInfo() {
        return mInfo;
    }

    /**
     * Stores this user as the signed-in one; its email (or else mobile) becomes the last user
     * name.
     */
    public void save() {
        SharedPreferences.Editor editor = prefs(mContext).edit();
        editor.putString(KEY_INFO, new Gson().toJson(mInfo));
        String name = !TextUtils.isEmpty(mInfo.email) ? mInfo.email : mInfo.mobile;
        if (!TextUtils.isEmpty(name)) {
            editor.putString(KEY_LAST_USER_NAME, name);
        }
        editor.commit();
    }

    /**
     * Forgets the signed-in user.
     */
    public void logout() {
        prefs(mContext).edit().remove(KEY_INFO).commit();
    }

    /**
     * True when the user has an id and a token from the server.
     */
    public boolean isLogin() {
        return mInfo != null && !TextUtils.isEmpty(mInfo.userId) && !TextUtils.isEmpty(mInfo.token);
    }

    /**
     * True when the stored details are complete enough to call the server with: id, token and
     * login mode.
     */
    public boolean isValidate() {
        return isLogin() && !TextUtils.isEmpty(mInfo.loginmode);
    }

    /**
     * The account name last signed in with, "" when none.
     */
    public String getLastUserName() {
        return prefs(mContext).getString(KEY_LAST_USER_NAME, "");
    }

    /**
     * The user's picture; the one of the third site signed in with when the user has none.
     */
    public String getAvatar() {
        if (mInfo == null) {
            return null;
        }
        if (!TextUtils.isEmpty(mInfo.avatar) || mInfo.third == null || mInfo.loginmode == null) {
            return mInfo.avatar;
        }
        Info.ThirdSites.Site site = null;
        if ("sina".equals(mInfo.loginmode)) {
            site = mInfo.third.sina;
        } else if ("qzone".equals(mInfo.loginmode)) {
            site = mInfo.third.qzone;
        } else if ("facebook".equals(mInfo.loginmode)) {
            site = mInfo.third.facebook;
        } else if ("twitter".equals(mInfo.loginmode)) {
            site = mInfo.third.twitter;
        }
        return site != null ? site.avatar : mInfo.avatar;
    }

    /**
     * Asks the account server for the new nickname and stores it once the server has it; a status
     * other than 200 (10012 taken, 420 account gone, ...) comes back as a Fault.
     */
    public AsyncFuture<Void> changeNickname(final String nickname) {
        return new AsyncFutureAdapter<Void, UserInfoResponse>(new ApiAsyncTaskBase<UserInfoResponse>(mContext) {
            @Override
            public void get(final AsyncResult<UserInfoResponse> result) {
                execute(new HttpStringRequest(Request.Method.POST, LoginConfig.HOST + LoginConfig.URL_UPDATE_USER) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        LoginConfig.prepareCommonParams(mContext, params);
                        params.put("nickname", nickname);
                        params.put("sig", NetworkUtils.getSigByParamMap(params));
                        return params;
                    }

                    @Override
                    protected void onErrorResponse(Exception error) {
                        postError(result, error);
                    }

                    @Override
                    protected void onResponse(String json) {
                        try {
                            postResponse(result, new UserInfoResponse(json, ""));
                        } catch (JSONException e) {
                            postError(result, e);
                        }
                    }
                });
            }
        }) {
            @Override
            public Void adapte(UserInfoResponse response) throws Exception {
                if (response.status != 200) {
                    throw new Fault(response.status, response.message);
                }
                mInfo.nickname = response.data.nickname;
                save();
                return null;
            }
        };
    }
}

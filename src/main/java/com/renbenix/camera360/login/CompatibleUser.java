/*
 * Reads the legacy login preferences once and, when they are flagged as carrying extra data,
 * parses that JSON into a user id, a token, profile fields and up to four third-party site
 * records, then builds a User.Info from them and saves it. adapter drives the flow: it calls
 * clearBeforeUserInfo, walks the top-level keys, and in the "third" array takes the login mode
 * from the entry flagged isLogin. checkArgmentValidate gates the save, processAvatar settles the
 * avatar URL, and createAndSaveUser fills the remaining fields with empty defaults before calling
 * save.
 */
package com.renbenix.camera360.login;

import android.content.Context;
import android.text.TextUtils;

import com.renbenix.camera360.login.model.User;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenix.cloudshare.support.SharedPreferencesSettings;

/**
 * 将旧版登录偏好中保存的用户数据转换为新的 User 并保存
 */
public class CompatibleUser {

    public static void adapter(Context context) {
        HashMap<String, String> data = SharedPreferencesSettings.getPreferencesForLogin(context);
        // Boolean.valueOf yields true only for "true" in any letter case, so a missing
        // hasExtraData key or any other text ends the call with nothing done.
        Boolean hasExtra = Boolean.valueOf(data.get("hasExtraData"));
        if (hasExtra) {
            // clearBeforeUserInfo runs before the JSON is read, so it takes effect even when the
            // extra data is empty, unparsable or fails validation and no User is saved.
            SharedPreferencesSettings.clearBeforeUserInfo(context);
            String extraValue = data.get("extraData");
            if (!TextUtils.isEmpty(extraValue)) {
                try {
                    JSONObject object = new JSONObject(extraValue);
                    JSONArray array = null;
                    String userId = null;
                    String localKey = null;
                    String nickName = "";
                    String face = "";
                    String cdn = "";
                    String email = "";
                    // Defaults to email; only a third-party entry with isLogin true replaces it,
                    // and if several entries have it the last one in the array wins. An isLogin
                    // entry with no name sets it to null, which then fails validation.
                    String loginMode = "email";

                    User.Info.ThirdSites.SinaSite sinaSite = null;
                    User.Info.ThirdSites.TwitterSite twitterSite = null;
                    User.Info.ThirdSites.FacebookSite faceBookSite = null;
                    User.Info.ThirdSites.QQSite qzoneSite = null;
                    // A key that is absent leaves its default above, while a value that cannot be
                    // read as the requested type, such as a "third" that is not an array, throws
                    // JSONException and abandons the whole migration.
                    for (Iterator it = object.keys();it.hasNext();) {
                        String key = (String) it.next();

                        if (key.equals("userId")) {
                            userId = object.getString(key);
                        } else if (key.equals("localkey")) {
                            localKey = object.getString(key);
                        } else if (key.equals("third")) {
                            array = object.getJSONArray(key);
                            // Each entry's fields are collected first and mapped only afterwards,
                            // because isLogin, name and the other keys may appear in any order
                            // inside the entry.
                            for (int i = 0;i < array.length();i++) {
                                JSONObject thirdObject = array.getJSONObject(i);
                                Iterator iterator = thirdObject.keys();
                                boolean isLogin = false;
                                String typeName = null;
                                String nickname = null;
                                String face3rdSite = null;
                                String id = null;
                                while (iterator.hasNext()) {
                                    String elKey = (String) iterator.next();
                                    if (elKey.equals("isLogin")) {
                                        isLogin = thirdObject.getBoolean(elKey);
                                    } else if (elKey.equals("name")) {
                                        typeName = thirdObject.getString(elKey);
                                    } else if (elKey.equals("nickname")) {
                                        nickname = thirdObject.getString(elKey);
                                    } else if (elKey.equals("face")) {
                                        face3rdSite = thirdObject.getString(elKey);
                                    } else if (elKey.equals("id")) {
                                        id = thirdObject.getString(elKey);
                                    }
                                }
                                if (isLogin) {
                                    loginMode = typeName;
                                }
                                // Only the four known names produce a site record; any other name
                                // can still set the login mode above but is otherwise dropped. A
                                // repeated name replaces the earlier record of that type.
                                if (!TextUtils.isEmpty(typeName)) {
                                    if (typeName.equals("qzone")) {
                                        qzoneSite = new User.Info.ThirdSites.QQSite();
                                        qzoneSite.avatar = face3rdSite;
                                        qzoneSite.nickname = nickname;
                                        qzoneSite.id = id;
                                    } else if (typeName.equals("sina")) {
                                        sinaSite = new User.Info.ThirdSites.SinaSite();
                                        sinaSite.avatar = face3rdSite;
                                        sinaSite.nickname = nickname;
                                        sinaSite.id = id;
                                    } else if (typeName.equals("facebook")) {
                                        faceBookSite = new User.Info.ThirdSites.FacebookSite();
                                        faceBookSite.avatar = face3rdSite;
                                        faceBookSite.nickname = nickname;
                                        faceBookSite.id = id;
                                    } else if (typeName.equals("twitter")) {
                                        twitterSite = new User.Info.ThirdSites.TwitterSite();
                                        twitterSite.avatar = face3rdSite;
                                        twitterSite.nickname = nickname;
                                        twitterSite.id = id;
                                    }
                                }
                            }

                        } else if (key.equals("email")) {
                            email = object.getString(key);
                        } else if (key.equals("cdn")) {
                            cdn = object.getString(key);
                        } else if (key.equals("face")) {
                            face = object.getString(key);
                        } else if (key.equals("nickname")) {
                            nickName = object.getString(key);
                        }
                    }
                    // Nothing is saved unless userId, localkey and the login mode are all
                    // non-empty.
                    if (checkArgmentValidate(userId, localKey, loginMode)) {
                        String imageUrl = processAvatar(cdn, face, loginMode, sinaSite,
                                qzoneSite, faceBookSite, twitterSite);
                        createAndSaveUser(context, userId, localKey,
                                imageUrl, nickName, email, loginMode, sinaSite, qzoneSite, faceBookSite, twitterSite);
                        return;
                    }
                } catch (JSONException e) {
                    // Any JSON error, in the outer object or in a third-party entry, ends the
                    // migration without saving a User.
                    return;
                }
            }
        }
    }

    /**
     * Returns true only when user id, token and login mode are all non-null and non-empty; the
     * token passed in is the legacy localkey value.
     */
    private static boolean checkArgmentValidate(String userid,
                                                String token, String loginMode) {
        if (TextUtils.isEmpty(userid)) {
            return false;
        }
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        if (TextUtils.isEmpty(loginMode)) {
            return false;
        }
        return true;
    }

    private static void createAndSaveUser(Context context, String userId, String token, String avatar,
                                   String nickname, String email, String loginmode,
                                   User.Info.ThirdSites.SinaSite sinaSite, User.Info.ThirdSites.QQSite qzoneSite,
                                   User.Info.ThirdSites.FacebookSite faceSite, User.Info.ThirdSites.TwitterSite twitterSite) {
        // Fields the legacy data does not carry get fixed empty values: blank strings and zero
        // counters and times.
        User.Info info = new User.Info();
        info.userId = userId;
        info.token = token;
        info.email = email;
        info.loginmode = loginmode;
        info.nickname = nickname;
        info.avatar = avatar;
        info.gender = "";
        info.description = "";
        info.forgetPass = 0;
        info.lastLoginTime = 0L;
        info.language = "";
        info.birthday = "";
        info.regDateTime = 0L;
        info.certificated = 0;
        // The ThirdSites holder is created only when at least one site was parsed, so with no
        // third-party accounts info.third keeps whatever the new User.Info gave it.
        if ((sinaSite != null) || (qzoneSite != null) || (faceSite != null) || (twitterSite != null)) {
            info.third = new User.Info.ThirdSites();
            if (sinaSite != null) {
                info.third.sina = sinaSite;
            }
            if (qzoneSite != null) {
                info.third.qzone = qzoneSite;
            }
            if (faceSite != null) {
                info.third.facebook = faceSite;
            }
            if (twitterSite != null) {
                info.third.twitter = twitterSite;
            }
        }
        // The User wraps the filled info and save persists it; this class never reads it back.
        User user = new User(context, info);
        user.save();
    }

    private static String processAvatar(String cdn, String face,
                                       String loginMode,
                                       User.Info.ThirdSites.SinaSite sinaSite, User.Info.ThirdSites.QQSite qzoneSite,
                                       User.Info.ThirdSites.FacebookSite faceSite, User.Info.ThirdSites.TwitterSite twitterSite) {
        String avatar;
        // An absolute http or https face is kept as is; anything else is treated as a path
        // appended to cdn with a fixed width-130 image-view suffix, so cdn "A/" and face "b.jpg"
        // give "A/b.jpg?imageView/2/w/130". From adapter face is never null, since it starts as an
        // empty string.
        if ((face.startsWith("http://")) || (face.startsWith("https://"))) {
            avatar = face;
        } else {
            avatar = cdn + face + "?imageView/2/w/" + 130;
        }
        // When face is empty or the literal "null", or cdn is empty, the avatar of the site
        // matching the login mode replaces the default, even if face was a full URL; with an empty
        // cdn, a full https face and mode sina with a parsed sina record, the sina avatar is
        // returned. For email mode, or when that site record is missing, the composed default
        // stands.
        if ((face == null) || (face.equals("")) || (face.equals("null")) || (cdn == null) || (cdn.equals(""))) {
            // The qzone branch assigns instead of returning, but reaches the same final return
            // with the qzone avatar.
            if (loginMode.equals("qzone")) {
                if (qzoneSite != null) {
                    avatar = qzoneSite.avatar;
                }
            } else if (loginMode.equals("sina")) {
                if (sinaSite != null) {
                    return sinaSite.avatar;
                }
            } else if (loginMode.equals("facebook")) {
                if (faceSite != null) {
                    return faceSite.avatar;
                }
            } else if ((loginMode.equals("twitter") && (twitterSite != null))) {
                return twitterSite.avatar;
            }
        }
        return avatar;
    }
}

/*
 * Keeps third-party share site state in the private "bind_info" preferences file and rebuilds
 * WebSiteInfoBean and DispatchBean objects from it. Per-site values are stored under keys made by
 * appending a field suffix to the site code. Dispatch-wide values (auth, share, timespan, location
 * time, last locale, and the comma-joined active site list) use bare keys. saveDispatch parses a
 * server JSON reply and writes the site list and any bound account data. It then reloads the beans
 * through getBufferWeb and resetWebSiteInfoBean so memory matches storage. Icons are loaded for
 * each site from assets, then from app-private files, and optionally from the network.
 */
package com.renbenix.share.bind;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.renbenix.share.net.NetConnection;
import com.renbenix.share.util.ShareModuleUtil;
import com.renbenix.share.website.ShareResultBean;
import com.renbenix.share.website.WebSiteInfoBean;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享微博账号相关的SharedPreferences操作工具
 */
public class BindSharedPreferences {

    /**
     * Public so other code can read or write the same flag directly; needUpdateDispatchBean and
     * setNeedUpdateDispatchBean use it as a plain boolean with default false.
     */
    public static final String KEY_NEED_UPDATE_DISPATCH = "pref_key_need_update_dispatch";

    /**
     * 文件名
     */
    private static final String BIND_INFO = "bind_info";
    /**
     * 微博的响应code--status
     */
    private static final String STATUS = "status";
    /**
     * 微博请求返回的message
     */
    private static final String MESSAGE = "message";
    /**
     * 文本
     */
    private static final String TEXT = "text";
    /**
     * 微博的accessToken
     */
    private static final String TOKEN = "token";
    /**
     * 微博登陆的URL
     */
    private static final String LOGINURL = "loginUrl";
    /**
     * 是否被绑定
     */
    private static final String BINDING = "binding";
    /**
     * token过期时间
     */
    private static final String EXPIRE_IN = "expire_in";
    /**
     * 微博账号选中后的时间
     */
    private static final String TIMESPAN = "timespan";
    /**
     * 保存的用户昵称
     */
    private static final String NICKNAME = "nickname";
    /**
     * 保存的用户头像
     */
    private static final String AVATAR = "avatar";
    /**
     * 用户的微博id
     */
    private static final String UID = "uid";
    /**
     * 站点的URL
     */
    private static final String SITE_URL = "site_url";
    /**
     * 微博登陆的site_name
     */
    private static final String SITE_NAME = "site_name";
    /**
     * 站点的可选状态
     */
    private static final String ATABLE = "atable";
    /**
     * 激活的站点列表
     */
    private static final String ACTIVE_SITES = "active_sites";
    /**
     * dispatch from server
     */
    private static final String AUTH = "auth";
    /**
     * Bare keys, not prefixed with a site code; AUTH, SHARE, TIMESPAN, LOCATIONTIME and
     * LAST_LOCALE together form the cached dispatch, and a non-null AUTH alone makes readFromSP
     * report a cache.
     */
    private static final String SHARE = "share";
    private static final String LOCATIONTIME = "locationtime";
    private static final String LAST_LOCALE = "last_locale";
    /**
     * sso object
     */
    private static final String SSO = "ssoable";
    /**
     * These three suffixes are written only when the server sent a complete ssoable object, and
     * resetWebSiteInfoBean rebuilds an SsoBean only when all three are present.
     */
    private static final String APP_KEY = "app_key";
    private static final String APP_SECRET = "app_secret";
    private static final String REDIRECT_URL = "redirect_url";
    /**
     * Case matters in these suffixes: a site code "sina" gives the key "sinaActivate" for the
     * selection flag.
     */
    private static final String ACTIVATE = "Activate";
    private static final String IS_TRUE = "isTrue";
    private static final String THRID_FACE = "thirdFace";

    /**
     * Index 0 is the "on" icon and index 1 the "off" icon; getBindIcon relies on this order to
     * choose setOnBitmap or setOffBitmap.
     */
    private static final String[] ICONS = new String[] {"_on.png", "_off.png"};

    /**
     * 获取SharedPreferences对象
     *
     * @param 上下文对象
     * @return SharedPreferences对象
     */
    private static SharedPreferences getShared(Context context) {

        // Every accessor goes through the same file name in private mode, so all methods here
        // share one preferences store.
        SharedPreferences sp = context.getSharedPreferences(BIND_INFO,
                Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * 保存用户绑定信息
     *
     * @param 上下文对象
     * @param resjson 保存信息
     * @return 错误信息
     */
    public static String saveWebSiteInfo(String resjson, WebSiteInfoBean wb,
            Context context) {
        // The bean is marked active before saving, so the ACTIVATE key written by the
        // four-argument overload is persisted as true.
        wb.setActivate(true);// 标识该网站被选中
        return saveWebSiteInfo(resjson, wb, context, true);
    }

    /**
     * 清除用户具体站点的相关信息
     *
     * @param 上下文对象
     * @return 是否清除成功
     */
    public static boolean clearWebSite(Context context, WebSiteInfoBean wb) {

        // The Sina web-bind flag is a global key, so it is reset here as well as the per-site
        // keys.
        if (SinaBinder.isSinaSite(wb.site_code)) {
            // 清除sina的标识
            BindSharedPreferences.setSinaNeedWebBind(context, false);
        }

        // Only account and selection keys are removed; SITE_URL, SITE_NAME, ATABLE and the SSO
        // keys stay, so the site remains listed and can be re-bound without a new dispatch.
        Editor editor = getShared(context).edit();
        editor.remove(wb.site_code + MESSAGE);
        editor.remove(wb.site_code + TEXT);
        editor.remove(wb.site_code + STATUS);
        editor.remove(wb.site_code + TOKEN);
        editor.remove(wb.site_code + LOGINURL);
        editor.remove(wb.site_code + BINDING);
        editor.remove(wb.site_code + EXPIRE_IN);
        editor.remove(wb.site_code + TIMESPAN);
        editor.remove(wb.site_code + NICKNAME);
        editor.remove(wb.site_code + AVATAR);
        editor.remove(wb.site_code + UID);
        editor.remove(wb.site_code + ACTIVATE);
        editor.remove(wb.site_code + IS_TRUE);
        editor.remove(wb.site_code + THRID_FACE);

        // 清空对象
        wb.setMessage(null);
        wb.setText(null);
        // Numeric fields are reset to 0, the same defaults resetWebSiteInfoBean uses when a key is
        // missing.
        wb.setStatus(0);
        wb.setToken(null);
        wb.setLoginUrl(null);
        wb.setBinding(0);
        wb.setExpire_in(0);
        wb.setTimespan(0);
        wb.setNickName(null);
        wb.setAvatar(null);
        wb.setUid(null);
        wb.setActivate(false);
        wb.setIsTrue(0);
        wb.setThirdFace(null);

        // 设置需要clear的
        addClearWebSite(wb.site_code, context);

        // commit writes synchronously and reports success. The clear-site set was already written
        // by its own editor through apply, so that write does not depend on this result.
        return editor.commit();
    }

    /**
     * 添加到待清除的Web集合
     *
     * @param site_code
     */
    public static void addClearWebSite(String site_code, Context context) {
        // Reads the existing set first, so repeated calls accumulate codes; the HashSet drops a
        // duplicate code.
        Set<String> sites = getClearWebSite(context);
        Editor editor = getShared(context).edit();
        sites.add(site_code);
        Iterator<String> it = sites.iterator();
        String key = "clear_website";
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            sb.append(it.next()).append(",");
        }
        // The set holds at least the code just added, so the builder ends with one trailing comma
        // that this removes; for codes "qq" and "sina" the stored value is "qq,sina" or "sina,qq",
        // because HashSet order is not fixed.
        sb.delete(sb.length() - 1, sb.length());
        editor.putString(key, sb.toString()).apply();

    }

    /**
     * 获取待清除的Website
     */
    public static Set<String> getClearWebSite(Context context) {
        String key = "clear_website";
        // Returns a fresh, mutable set each call; it is empty when nothing has been stored, and
        // callers can change it without touching storage.
        String siteCodes = getShared(context).getString(key, null);
        Set<String> sites = new HashSet<>();
        if (siteCodes != null) {
            String[] temps = siteCodes.split(",");
            sites.addAll(Arrays.asList(temps));
        }
        return sites;
    }

    /**
     * 从SharedPreferences重设WebSiteInfoBean
     *
     * @param context
     * @param wb
     * @param isPart
     */
    public static void resetWebSiteInfoBean(Context context, WebSiteInfoBean wb,
            boolean isPart) {
        // Without a site code no key can be formed, so the bean is left unchanged.
        if (wb == null || TextUtils.isEmpty(wb.site_code)) {
            return;
        }
        String code = wb.site_code;
        SharedPreferences sp = getShared(context);
        wb.setMessage(sp.getString(code + MESSAGE, null));
        wb.setText(sp.getString(code + TEXT, null));
        wb.setStatus(sp.getInt(code + STATUS, 0));
        wb.setToken(sp.getString(code + TOKEN, null));
        wb.setLoginUrl(sp.getString(code + LOGINURL, null));
        wb.setBinding(sp.getInt(code + BINDING, 0));
        wb.setExpire_in(sp.getLong(code + EXPIRE_IN, 0));
        // For a full reset (isPart false) a missing timespan defaults to the current time; a
        // partial refresh leaves it 0.
        wb.setTimespan(sp.getLong(code + TIMESPAN, isPart ? 0 : System.currentTimeMillis()));
        wb.setNickName(sp.getString(code + NICKNAME, null));
        wb.setAvatar(sp.getString(code + AVATAR, null));
        wb.setUid(sp.getString(code + UID, null));
        wb.setIsTrue(sp.getInt(code + IS_TRUE, 0));
        wb.setThirdFace(sp.getString(code + THRID_FACE, null));
        wb.setAtable(sp.getBoolean(code + ATABLE, false));
        wb.setActivate(sp.getBoolean(code + ACTIVATE, false));

        // 图片资源
        getBindIcon(sp.getString(code + SITE_URL, null), wb, context, false);

        String key = sp.getString(code + APP_KEY, null);
        String secret = sp.getString(code + APP_SECRET, null);
        String url = sp.getString(code + REDIRECT_URL, null);
        // If any of the three SSO values is missing, the bean's existing SSO object is not
        // replaced.
        if (key != null && secret != null && url != null) {
            WebSiteInfoBean.SsoBean sso = new WebSiteInfoBean.SsoBean();
            sso.setAppKey(key);
            sso.setAppSecret(secret);
            sso.setRedirectUrl(url);
            wb.setSso(sso);
        }
    }

    /**
     * 保存用户绑定成功后的相关信息
     *
     * @param resjson 保存的微博请求返回json串
     * @param context 上下文对象
     * @param wb 当前操作的WebSiteInfoBean，确保已经调用resetWebSiteInfoBean赋值
     * @param isAccessTokenObtained 是否已获取了第三方网站的AccessToken
     * @return 错误信息
     */
    public static String saveWebSiteInfo(String resjson, WebSiteInfoBean wb,
            Context context, boolean isAccessTokenObtained) {
        // Return contract: null on success; the server message when the status check fails; an
        // empty string when the JSON is malformed or a required field is missing.
        String message = null;
        try {
            JSONObject jsonObject = new JSONObject(resjson);
            // Only replies from a token request carry a status; for bind entries inside a dispatch
            // reply (false here) the check is skipped. getString returns the text form, so a
            // numeric status 200 also matches "200".
            if (isAccessTokenObtained && !"200".equals(jsonObject.getString(STATUS))) {
                return jsonObject.getString(MESSAGE);// 返回错误信息
            }
            // Each getString or getLong throws JSONException if its field is missing; then the
            // bean may already be partly updated, and nothing is written to preferences.
            wb.setNickName(jsonObject.getString(NICKNAME));
            wb.setExpire_in(jsonObject.getLong(EXPIRE_IN));
            wb.setToken(jsonObject.getString(TOKEN));
            wb.setUid(jsonObject.getString(UID));
            wb.setTimespan(System.currentTimeMillis());
            if (isAccessTokenObtained) {
                // When no token request was made, message and status keep the bean's current
                // values and are written back unchanged.
                wb.setMessage(jsonObject.getString(MESSAGE));
                wb.setStatus(jsonObject.getInt(STATUS));
            }
            wb.setAvatar(jsonObject.getString(AVATAR));

            // A separate editor from the caller's, applied on its own; saveDispatch's ACTIVATE
            // write for the same site uses the same value, so the order of the two applies does
            // not matter.
            Editor editor = getShared(context).edit();
            editor.putString(wb.site_code + NICKNAME, wb.getNickName());
            editor.putBoolean(wb.site_code + ACTIVATE, wb.isActivate());
            editor.putString(wb.site_code + UID, wb.getUid());
            editor.putLong(wb.site_code + EXPIRE_IN, wb.getExpire_in());// 截止时间
            editor.putString(wb.site_code + TOKEN, wb.getToken());
            editor.putString(wb.site_code + MESSAGE, wb.getMessage());
            editor.putInt(wb.site_code + STATUS, wb.getStatus());
            editor.putString(wb.site_code + AVATAR, wb.getAvatar());
            // A fresh clock reading is stored rather than the bean's timespan, so the two can
            // differ by a few milliseconds.
            editor.putLong(wb.site_code + TIMESPAN, System.currentTimeMillis());

            editor.apply();
        } catch (JSONException e) {
            message = "";
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 查询用户选中的站点列表
     *
     * @param context 上下文对象
     * @return 选中文件list
     */
    public static WebSiteInfoBean[] getBufferWeb(Context context) {

        // Returns null when no active site list has been stored, and callers must check for that.
        SharedPreferences sp = getShared(context);
        String code = sp.getString(ACTIVE_SITES, null);
        WebSiteInfoBean[] wbs = null;
        if (code != null) {
            // The list was written comma-joined in server order, so the array keeps that order;
            // "qq,sina" gives two beans, each filled from the "qq…" and "sina…" keys.
            String[] codeStrings = code.split(",");
            wbs = new WebSiteInfoBean[codeStrings.length];
            for (int i = 0; i < wbs.length; i++) {
                wbs[i] = new WebSiteInfoBean(codeStrings[i], sp.getString(
                        codeStrings[i] + SITE_NAME, ""));
                // A full reset, so a site with no stored timespan gets the current time.
                resetWebSiteInfoBean(context, wbs[i], false);
            }
        }
        return wbs;
    }

    /**
     * 获取分享网站信息缓存
     */
    public static DispatchBean getServerDispatchBean(Context context) {
        // Returns null when no auth value is cached. The array may also be null if no site list
        // was ever stored.
        SharedPreferences sp = getShared(context);
        if (readFromSP(context)) {
            DispatchBean distachBean = new DispatchBean();
            distachBean.setAuth(sp.getString(AUTH, null));
            distachBean.setShare(sp.getString(SHARE, null));
            distachBean.setTimespan(sp.getLong(TIMESPAN, 0));
            distachBean.setLocationTime(sp.getLong(LOCATIONTIME, 0));
            distachBean.setLastLocale(sp.getString(LAST_LOCALE, null));
            distachBean.setArray(BindSharedPreferences.getBufferWeb(context));
            return distachBean;
        }
        return null;
    }

    /**
     * 保存服务返回的token，share，timespan，activesites信息
     */
    public static void saveDispatch(Context context, DispatchBean dispatchBean,
            String json) throws JSONException {

        // Values are staged on this editor and only applied near the end, after the bind entries
        // have been processed.
        Editor editor = getShared(context).edit();

        // Each required top-level field (auth, share, timespan, active_sites) throws JSONException
        // if absent, which this method passes on to the caller.
        JSONObject jsonObject = new JSONObject(json);
        dispatchBean.setAuth(jsonObject.getString(AUTH));// 保存token
        dispatchBean.setShare(jsonObject.getString(SHARE));
        dispatchBean.setTimespan(jsonObject.getLong(TIMESPAN));// 保存timespan
        dispatchBean.setLocationTime(System.currentTimeMillis());
        dispatchBean.setLastLocale(ShareModuleUtil.getLocationInfo());

        editor.putString(AUTH, dispatchBean.getAuth());// 保存token
        editor.putString(SHARE, dispatchBean.getShare());
        editor.putLong(TIMESPAN, dispatchBean.getTimespan());
        editor.putLong(LOCATIONTIME, dispatchBean.getLocationTime());
        editor.putString(LAST_LOCALE, dispatchBean.getLastLocale());

        // Each array entry must contain site_code, site_name, atable and site_url; a missing one
        // throws and stops the whole save before anything from this editor is applied.
        JSONArray array = jsonObject.getJSONArray(ACTIVE_SITES);// 保存activesites
        StringBuilder shareWbSiteCodes = new StringBuilder();
        WebSiteInfoBean[] wbs = new WebSiteInfoBean[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            wbs[i] = new WebSiteInfoBean(obj.getString("site_code"),
                    obj.getString("site_name"));
            try {
                // A missing ssoable object throws here and is caught, so that site simply has no
                // SSO keys written.
                JSONObject sso = obj.getJSONObject(SSO);
                if (sso != null) {
                    WebSiteInfoBean.SsoBean ssoBean = new WebSiteInfoBean.SsoBean();
                    ssoBean.setAppKey(sso.getString(APP_KEY));
                    ssoBean.setAppSecret(sso.getString(APP_SECRET));
                    ssoBean.setRedirectUrl(sso.getString(REDIRECT_URL));
                    wbs[i].setSso(ssoBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            wbs[i].setAtable(obj.getBoolean(ATABLE));
            // Passes true, so an icon found neither in assets nor in private files is downloaded
            // from the site URL and cached.
            getBindIcon(obj.getString(SITE_URL), wbs[i], context, true);

            shareWbSiteCodes.append(wbs[i].site_code);
            // A comma goes between codes only, so three sites give "a,b,c" with no trailing
            // separator.
            if (i != array.length() - 1)
                shareWbSiteCodes.append(",");

            editor.putString(wbs[i].site_code + SITE_URL,
                    obj.getString(SITE_URL));
            editor.putString(wbs[i].site_code + SITE_NAME,
                    wbs[i].site_name);
            editor.putBoolean(wbs[i].site_code + ATABLE, wbs[i].isAtable());
            if (wbs[i].getSso() != null) {
                editor.putString(wbs[i].site_code + APP_KEY, wbs[i]
                        .getSso().getAppKey());
                editor.putString(wbs[i].site_code + APP_SECRET,
                        wbs[i].getSso().getAppSecret());
                editor.putString(wbs[i].site_code + REDIRECT_URL,
                        wbs[i].getSso().getRedirectUrl());
            }

            // 所有站点的状态都设为激活
            wbs[i].setActivate(true);
            // In this overload every site from the server becomes selected, and any earlier user
            // choice is overwritten.
            editor.putBoolean(wbs[i].site_code + ACTIVATE, true);
        }
        // 网站集合
        dispatchBean.setArray(wbs);

        // 保存已绑定的网站信息
        try {
            // The bind array is optional: if it is missing or broken, the exception is caught and
            // logged, and the rest of the dispatch is still saved.
            JSONArray bindArray = jsonObject.getJSONArray("bind");
            for (int i = 0; i < bindArray.length(); i++) {
                JSONObject obj = bindArray.getJSONObject(i);
                String site_code = obj.getString("site_code");

                // Matches by site code against the freshly built array, so bind entries for codes
                // not in active_sites are ignored.
                for (WebSiteInfoBean wb : dispatchBean.getArray()) {
                    if (site_code.equals(wb.site_code)) {
                        // false skips the status check, since bind entries come from the dispatch
                        // reply rather than a token request.
                        saveWebSiteInfo(obj.toString(), wb, context, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dispatchBean.refreshBindArray();

        // 保持网站集合字符串
        editor.putString(ACTIVE_SITES, shareWbSiteCodes.toString());
        // apply updates the in-memory preferences at once, so the getBufferWeb call below already
        // sees the new site list and account data.
        editor.apply();

        // 重新赋值，保持与内存数据一致
        WebSiteInfoBean[] notBindWbs = BindSharedPreferences.getBufferWeb(context);
        // Replaces the beans built above with ones reloaded from storage; the loaded icons and SSO
        // objects are rebuilt through resetWebSiteInfoBean.
        dispatchBean.setArray(notBindWbs);
    }

    /**
     * 验证转Dispatch完毕
     */
    public static boolean needUpdateDispatchBean(Context context) {
        return getShared(context).getBoolean(KEY_NEED_UPDATE_DISPATCH, false);
    }

    /**
     * 设置验证转Dispatch标记
     */
    public static void setNeedUpdateDispatchBean(Context context, boolean isUpdate) {
        Editor editor = getShared(context).edit();
        editor.putBoolean(KEY_NEED_UPDATE_DISPATCH, isUpdate);
        // commit is synchronous, so the flag is on disk before the method returns.
        editor.commit();
    }

    /**
     * 保存服务返回的token，share，timespan，activesites信息
     *
     * @throws JSONException
     */
    public static void saveDispatch(Context context, DispatchBean dispatchBean,
            String json, boolean isSetNew) throws JSONException {
        // Fails early with a JSONException, so callers handle an empty reply the same way as
        // malformed JSON.
        if (json == null || json.length() == 0 || dispatchBean == null) {
            throw new JSONException("Server's response is null or dispathBean is null.");
        }

        Editor editor = getShared(context).edit();

        JSONObject jsonObject = new JSONObject(json);
        dispatchBean.setAuth(jsonObject.getString(AUTH));// 保存token
        dispatchBean.setShare(jsonObject.getString(SHARE));
        dispatchBean.setTimespan(jsonObject.getLong(TIMESPAN));// 保存timespan
        dispatchBean.setLocationTime(System.currentTimeMillis());
        dispatchBean.setLastLocale(ShareModuleUtil.getLocationInfo());

        editor.putString(AUTH, dispatchBean.getAuth());// 保存token
        editor.putString(SHARE, dispatchBean.getShare());
        editor.putLong(TIMESPAN, dispatchBean.getTimespan());
        editor.putLong(LOCATIONTIME, dispatchBean.getLocationTime());
        editor.putString(LAST_LOCALE, dispatchBean.getLastLocale());

        JSONArray array = jsonObject.getJSONArray(ACTIVE_SITES);// 保存activesites
        StringBuilder shareWbSiteCodes = new StringBuilder();
        WebSiteInfoBean[] wbs = new WebSiteInfoBean[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            wbs[i] = new WebSiteInfoBean(obj.getString("site_code"),
                    obj.getString("site_name"));
            try {
                JSONObject sso = obj.getJSONObject(SSO);
                if (sso != null) {
                    WebSiteInfoBean.SsoBean ssoBean = new WebSiteInfoBean.SsoBean();
                    ssoBean.setAppKey(sso.getString(APP_KEY));
                    ssoBean.setAppSecret(sso.getString(APP_SECRET));
                    ssoBean.setRedirectUrl(sso.getString(REDIRECT_URL));
                    wbs[i].setSso(ssoBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            wbs[i].setAtable(obj.getBoolean(ATABLE));
            getBindIcon(obj.getString(SITE_URL), wbs[i], context, true);

            shareWbSiteCodes.append(wbs[i].site_code);
            if (i != array.length() - 1)
                shareWbSiteCodes.append(",");

            editor.putString(wbs[i].site_code + SITE_URL,
                    obj.getString(SITE_URL));
            editor.putString(wbs[i].site_code + SITE_NAME,
                    wbs[i].site_name);
            editor.putBoolean(wbs[i].site_code + ATABLE, wbs[i].isAtable());
            if (wbs[i].getSso() != null) {
                editor.putString(wbs[i].site_code + APP_KEY, wbs[i]
                        .getSso().getAppKey());
                editor.putString(wbs[i].site_code + APP_SECRET,
                        wbs[i].getSso().getAppSecret());
                editor.putString(wbs[i].site_code + REDIRECT_URL,
                        wbs[i].getSso().getRedirectUrl());
            }

            // 已绑定的网站保留原有的激活状态
            boolean isActive = true;
            // The previous state is looked up before setArray replaces the bean's array below;
            // after that the old entries could no longer be found.
            WebSiteInfoBean resultWeb = dispatchBean.getWebSite(wbs[i].site_code);
            // Only previously bound sites keep the user's selection; new or unbound sites are
            // selected by default.
            if (resultWeb != null && resultWeb.isBindedWebSite()) {
                isActive = resultWeb.isActivate();
            }
            wbs[i].setActivate(isActive);
            editor.putBoolean(wbs[i].site_code + ACTIVATE, isActive);
        }
        // 网站集合
        dispatchBean.setArray(wbs);

        // 保存已绑定的网站信息
        try {
            JSONArray bindArray = jsonObject.getJSONArray("bind");
            for (int i = 0; i < bindArray.length(); i++) {
                JSONObject obj = bindArray.getJSONObject(i);
                String site_code = obj.getString("site_code");

                for (WebSiteInfoBean wb : dispatchBean.getArray()) {
                    if (site_code.equals(wb.site_code)) {
                        saveWebSiteInfo(obj.toString(), wb, context, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dispatchBean.refreshBindArray();

        // 保持网站集合字符串
        editor.putString(ACTIVE_SITES, shareWbSiteCodes.toString());
        editor.apply();

        // isSetNew reloads all beans from storage; otherwise the current beans are kept and only
        // stale account data is cleared.
        if (isSetNew) {
            // 重新赋值，保持与内存数据一致
            WebSiteInfoBean[] notBindWbs = BindSharedPreferences.getBufferWeb(context);
            dispatchBean.setArray(notBindWbs);
        } else {
            // 修改绑定网站状态
            removeBufferedBindObj(context, dispatchBean);
        }
    }

    /**
     * 清除已不再绑定的站点的缓存信息
     */
    private static void removeBufferedBindObj(Context context, DispatchBean dispatchBean) {
        SharedPreferences sp = getShared(context);
        // Reads the site list that saveDispatch has just applied, so the codes checked are the new
        // active sites.
        String code = sp.getString(ACTIVE_SITES, null);
        if (code != null) {
            String[] codeStrings = code.split(",");

            List<String> receivedWebCode = new ArrayList<>();
            // Builds the set of codes the server still reports as bound; refreshBindArray in the
            // caller prepares that bind array before this runs.
            for (WebSiteInfoBean webSiteInfoBean : dispatchBean.getBindArray()) {
                receivedWebCode.add(webSiteInfoBean.site_code);
            }

            // 清除不在绑定列表中的站点的绑定信息
            for (String tempCode : codeStrings) {
                // Removes only the token, uid, expiry, nickname and avatar of sites that are no
                // longer bound; their selection, name, URL and SSO keys are kept.
                if (!receivedWebCode.contains(tempCode)) {
                    Editor editor = sp.edit();
                    editor.remove(tempCode + UID);
                    editor.remove(tempCode + EXPIRE_IN);
                    editor.remove(tempCode + NICKNAME);
                    editor.remove(tempCode + AVATAR);
                    editor.remove(tempCode + TOKEN);
                    editor.apply();
                    // 清除sina的标识
                    if (SinaBinder.isSinaSite(tempCode)) {
                        BindSharedPreferences.setSinaNeedWebBind(context, false);
                    }
                }
            }
        }
    }

    /**
     * 设置是否选中
     *
     * @param context 上下文对象
     * @param atable 是否选中
     * @return 是否设置成功
     */
    public static boolean changeActivate(WebSiteInfoBean wb, boolean atable,
            Context context) {
        // The bean is updated even if the commit below fails, so memory and storage can then
        // differ.
        wb.setActivate(atable);
        Editor editor = getShared(context).edit();
        editor.putBoolean(wb.site_code + ACTIVATE, atable);
        return editor.commit();
    }

    /**
     * 从本地文件中获取图标
     */
    public static void getBindIcon(String resPath, WebSiteInfoBean wsib, Context context,
            boolean isSavePic) {
        // Runs twice, once per ICONS entry; each pass tries the next source only while no bytes
        // have been found yet.
        InputStream is = null;
        for (int i = 0; i < ICONS.length; i++) {
            byte[] data = null;

            // 从Assets中获取
            try {
                // Assets are looked up under "icon/" with the site code and suffix, for example
                // "icon/sina_on.png"; a missing asset throws and is logged, then the private-file
                // lookup is tried.
                AssetFileDescriptor fd = context.getAssets().openFd(
                        "icon/" + wsib.site_code + ICONS[i]);
                is = fd.createInputStream();
                data = NetConnection.getByteArray(is);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 从本地文件中获取
            if (data == null) {
                try {
                    is = context.openFileInput(wsib.site_code + ICONS[i]);
                    data = NetConnection.getByteArray(is);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 从网络获取并本地存储
            if (isSavePic && data == null && resPath != null) {
                // resPath must contain a dot; for "a/b/sina.png" the "on" pass fetches
                // "a/b/sina_on.png". Without a dot, lastIndexOf gives -1 and substring throws,
                // which is not caught here.
                String iconPath = resPath.substring(0, resPath.lastIndexOf(".")) + ICONS[i];
                data = NetConnection.getByteArray(iconPath);
                try {
                    // The downloaded bytes are stored under the same name used by the private-file
                    // lookup above, so later calls with isSavePic false find them.
                    FileOutputStream iconFos = context.openFileOutput(wsib.site_code
                            + ICONS[i], Context.MODE_PRIVATE);
                    ShareModuleUtil.saveFiles(iconFos, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A source that yields no bytes leaves that bitmap unchanged on the bean instead of
            // clearing it.
            if (data != null) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Full-size decode in 32-bit ARGB: no downsampling and no bounds-only pass.
                opt.inSampleSize = 1;
                opt.inJustDecodeBounds = false;
                opt.inDither = false;
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
                        data.length, opt);
                if (i == 0)
                    wsib.setOnBitmap(bitmap);
                else
                    wsib.setOffBitmap(bitmap);
            }
        }
    }

    /**
     * 判断是否可以能做勾选
     *
     * @param sitecode 站点codd
     * @return 是否可勾选
     */
    public static boolean isAttantionable(String sitecode) {

        // Matching ignores case, so "QQ" and "Sina" also count; a null sitecode throws
        // NullPointerException.
        if (sitecode.equalsIgnoreCase("qq")
                || sitecode.equalsIgnoreCase("sina")
                || sitecode.equalsIgnoreCase("facebook")
                || sitecode.equalsIgnoreCase("twitter")) {
            return true;
        }

        return false;
    }

    /**
     * 清空绑定sina前需要清空标识信息
     */
    public static void setSinaNeedWebBind(Context context, boolean isNeedBind) {
        // 处理SinaBinder设置
        Editor editor = getShared(context).edit();
        // The key is global rather than site-prefixed. clearWebSite and removeBufferedBindObj set
        // it to false when a Sina site is cleared.
        editor.putBoolean("isSinaNeedWebBind", isNeedBind);
        editor.apply();
    }

    public static boolean isSelectedBind(Context context) {
        // Opens the same file as getShared, so it reads the value saveSelectedBind writes; it is
        // false until that has been called.
        SharedPreferences sp = context.getSharedPreferences(BIND_INFO,
                Context.MODE_PRIVATE);
        return sp.getBoolean("isSelectedBind", false);
    }

    /**
     * 保存用户是否手动选择绑定微博
     * 
     * @param context
     * @param selectedBind
     */
    public static void saveSelectedBind(Context context, boolean selectedBind) {
        SharedPreferences.Editor editor = getShared(context).edit();
        editor.putBoolean("isSelectedBind", selectedBind);
        editor.apply();
    }

    /**
     * 判断是否应该从SP中读取Dispatch
     * 
     * @param context
     * @return
     */
    public static boolean readFromSP(Context context) {
        SharedPreferences sp = getShared(context);
        // Only the auth key is checked; any stored auth string counts as a usable dispatch cache,
        // even if other dispatch fields are missing.
        if (sp.getString(AUTH, null) != null) {
            return true;
        }
        return false;
    }

    /**
     * 刷新dispatch 中的绑定站点
     * 
     * @param context
     * @param wsib
     */
    public static void refreshWebSiteInfo(Context context, WebSiteInfoBean wsib) {
        // A null bean is ignored. The partial reset that follows leaves timespan 0 when nothing is
        // stored, instead of using the current time.
        if (wsib == null) {
            return;
        }
        resetWebSiteInfoBean(context, wsib, true);
    }

    /**
     * 刷新存储在SP中的token信息
     * 
     * @param context
     * @param resultBean
     * @return
     */
    public static boolean refreshWebSiteTokenInfo(Context context, ShareResultBean resultBean) {
        // Updates storage only when the result asks for a refresh and the site already has a
        // non-empty stored token; otherwise it returns false and writes nothing.
        if (resultBean != null && resultBean.isRefresh()) {
            SharedPreferences sp = getShared(context);
            String temp = sp.getString(resultBean.getWsib().site_code + TOKEN,
                    null);
            if (!TextUtils.isEmpty(temp)) {
                String site_code = resultBean.getWsib().site_code;
                String token = resultBean.getRefreshToken();
                long expireIn = resultBean.getExpiredTime();
                Editor editor = sp.edit();
                editor.putLong(site_code + EXPIRE_IN, expireIn);
                editor.putString(site_code + TOKEN, token);
                // The timespan is reset to now so the new expiry is measured from the refresh.
                editor.putLong(site_code + TIMESPAN, System.currentTimeMillis());
                return editor.commit();
            }
        }
        return false;
    }

    /**
     * 清除定位时间
     * 
     * @param context
     * @return
     */
    public static boolean clearLocationTime(Context context) {
        Editor editor = getShared(context).edit();
        // Stored as 0 rather than removed; because getServerDispatchBean also defaults to 0,
        // readers see the same value either way.
        editor.putLong(LOCATIONTIME, 0L);
        return editor.commit();
    }
}

/*
 * Keeps one process-wide DispatchBean, the site list and bind state, and drives the flows that
 * load it, refresh it and bind sites to it. getDispatchBean fills the static cache from memory,
 * then from BindSharedPreferences, then from a dispatch asset bundled for the locale.
 * WebSitesThread calls isNeedDispatch and then requestDispatch, which fetches a new dispatch from
 * ServiceConnection, unpacks it with encryptResult and stores it through saveDispatch.
 * startWebActivity binds one site through Sina or QQ single sign-on when possible and otherwise
 * opens WebViewActivity on a signed login URL. Most other static methods persist a change through
 * BindSharedPreferences and then update or refresh the cached bean.
 */
package com.renbenix.share.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.at.AtManager;
import com.renbenix.share.bind.web.WebViewActivity;
import com.renbenix.share.net.ServiceConnection;
import com.renbenix.share.util.Base64;
import com.renbenix.share.util.DES;
import com.renbenix.share.util.ShareModuleUtil;
import com.renbenix.share.website.ShareResultBean;
import com.renbenix.share.website.WebSiteInfoBean;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import mineRio.Android.Camera360.R;

public class BindManager {
    /**
     * Shared cache read by almost every method here; only getDispatchBean and release hold the
     * BindManager.class lock while touching it, and null means it must be loaded again.
     */
    public static DispatchBean dispatchBean;
    
    /**
     * Receives the URL that a successful Sina or QQ SSO login in startWebActivity returns; stays
     * null until setBindCallback is called.
     */
    private BindCallback mBindCallback;
    
    public interface BindCallback {
        void ssoBindService(String authUrl, String webSite);
    }

    /**
     * One BindManager per Activity; because WeakHashMap keys are weak, an entry goes away once its
     * Activity is garbage-collected.
     */
    private static WeakHashMap<Context, BindManager> instanceMap = new WeakHashMap<Context, BindManager>();

    /**
     * Persists the flag first and then mirrors it on the cached bean's entry for the site, loading
     * the bean if the cache is empty, so memory and storage agree.
     */
    public static boolean changeActivate(WebSiteInfoBean webSiteInfo,
            Context context, boolean isActivate) {
        boolean changed = BindSharedPreferences.changeActivate(webSiteInfo,
                isActivate, context);
        if (dispatchBean == null) {
            dispatchBean = getDispatchBean(context);
        }
        dispatchBean.getWebSite(webSiteInfo.site_code).setActivate(isActivate);
        return changed;
    }

    public static void clearDispatchBean() {
        dispatchBean = null;
    }

    /**
     * The bind array is rebuilt and the site's AtManager file deleted only when storage reports
     * the site was cleared.
     */
    public static boolean clearWebSite(WebSiteInfoBean webSiteInfo, Context context) {
        boolean cleared = BindSharedPreferences.clearWebSite(context, webSiteInfo);
        if (cleared) {
            dispatchBean.refreshBindArray();
            AtManager.clearFile(context, webSiteInfo.site_code);
        }
        return cleared;
    }

    /**
     * Reverses the server's packing: Base64-decodes the text, runs the bytes through DES.des,
     * gunzips the result in 1024-byte chunks and builds a String with the platform default
     * charset. On any exception the error is only printed, and whatever was read before it is
     * returned, which may be an empty string.
     */
    public static String encryptResult(String result) {
        byte[] namesResources = Base64.decode(result);

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        GZIPInputStream in = null;
        try {
            in = new GZIPInputStream(new ByteArrayInputStream(DES.des(namesResources)));
            // read bytes from the input stream and store them in buffer
            byte[] buffer = new byte[1024];
            int len;

            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return new String(out.toByteArray());
    }

    /**
     * Returns null when no bean or bind array is available, otherwise a new list of the bound
     * sites whose isAtable() is true, possibly empty.
     */
    public static List<WebSiteInfoBean> getAtList(Context context) {
        DispatchBean bean = getDispatchBean(context);
        List<WebSiteInfoBean> list = null;
        if (bean != null && bean.getBindArray() != null) {
            list = new ArrayList<WebSiteInfoBean>();
            for (WebSiteInfoBean webSiteInfoBean : bean.getBindArray()) {
                if (webSiteInfoBean.isAtable()) {
                    list.add(webSiteInfoBean);
                }
            }
        }

        return list;
    }

    /**
     * The class lock makes the load run once when several threads find the cache empty at the same
     * time.
     */
    public static DispatchBean getDispatchBean(Context context) {

        synchronized (BindManager.class) {
            if (dispatchBean == null) {
                dispatchBean = BindSharedPreferences.getServerDispatchBean(context);
                if (dispatchBean == null) {
                    BufferedReader in = null;
                    try {
                        // Locale picks the bundled asset, for example "zh-TW" reads
                        // "dispatch.json-zh-HK" and "fr-FR" falls back to "dispatch.json-en-US".
                        String locationInfo = ShareModuleUtil.getLocationInfo();
                        StringBuffer buffer = new StringBuffer("dispatch.json-");
                        if (locationInfo.equals("zh-CN")) {
                            buffer.append("zh-CN");
                        } else if (locationInfo.equals("zh-HK") || locationInfo.equals("zh-TW")) {
                            buffer.append("zh-HK");
                        } else {
                            buffer.append("en-US");
                        }

                        in = new BufferedReader(
                                new InputStreamReader(context.getAssets()
                                        .open(buffer.toString())));

                        StringBuilder sb = new StringBuilder();

                        String line = null;
                        // readLine drops line breaks, so the JSON text is joined into one line.
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                        }

                        try {
                            // The new bean and the asset text go to
                            // BindSharedPreferences.saveDispatch together; a JSONException there
                            // is only printed, and the new bean stays in the cache.
                            dispatchBean = new DispatchBean();

                            BindSharedPreferences.saveDispatch(context, dispatchBean, sb.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs after the asset was read, even if saveDispatch failed; an
                        // IOException from opening or reading the asset skips it and can leave the
                        // cache null.
                        BindSharedPreferences.clearLocationTime(context);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }

            return BindManager.dispatchBean;
        }
    }

    /**
     * The lock on instanceMap keeps two threads from creating separate managers for the same
     * Activity.
     */
    public static BindManager getInstance(Activity activity) {
        BindManager instance = null;
        synchronized (instanceMap) {
            instance = instanceMap.get(activity);
            if (instance == null) {
                instance = new BindManager();
                instanceMap.put(activity, instance);
            }
        }
        return instance;
    }

    /**
     * Searches the full site array rather than the bind array and returns null when no site code
     * matches.
     */
    public static WebSiteInfoBean getWebSiteInfoBean(String site_code) {
        for (WebSiteInfoBean bean : dispatchBean.getArray()) {
            if (site_code.equals(bean.site_code)) {
                return bean;
            }
        }

        return null;
    }
    
    public static void getWebSites(IBindProcess bindProcess, Context context) {
        // Handing the thread the application context keeps the background work from holding on to
        // an Activity.
        new WebSitesThread(bindProcess, context.getApplicationContext()).getWebSites(true);
    }

    /**
     * Same flow as getWebSites with callbacks that do nothing and needUpdate false, so a fetch is
     * started only when the cache is more than seven days old or the locale changed.
     */
    public static void getWebSitesSilence(Context context) {
        new WebSitesThread(new IBindProcess() {
            
            @Override
            public void stopProgress() {
            }
            
            @Override
            public void finishBind() {
            }
            
            @Override
            public void fail() {
            }
            
            @Override
            public void beforeThread() {
            }
        }, context.getApplicationContext()).getWebSites(false);
    }

    /**
     * With needUpdate true, a missing bean or a stale stored dispatch clears the cache and asks
     * for a fetch. Otherwise a fetch is needed when the location time is older than seven days or
     * the current locale differs from the one last stored.
     */
    public static boolean isNeedDispatch(Context context, boolean needUpdate) {
        DispatchBean dispatchBean = BindManager.getDispatchBean(context);
        if (needUpdate && (dispatchBean == null || BindSharedPreferences.needUpdateDispatchBean(context))) {
            BindManager.clearDispatchBean();

            return true;
        }
        // 7 * 24 * 3600 * 1000 is 604,800,000 ms, which still fits in an int before it is compared
        // with the long difference.
        if ((System.currentTimeMillis() - dispatchBean.getLocationTime()) > (7 * 24 * 3600 * 1000)) {
            return true;
        }

        if (!ShareModuleUtil.getLocationInfo().equals(dispatchBean.getLastLocale())) {
            return true;
        }

        return false;
    }
    
    /**
     * The login URL takes the form authUrl + "/login.json?v=<app
     * version>&site=<site>&callbackurl=&focus_us=<0 or 1>&cuid=<cloud user id>&lang=<locale>",
     * with focus_us set to 1 only when focusUsSina is true.
     */
    private void redirectToWebAuth(Activity activity, String authUrl, String webSite, boolean focusUsSina) {
        int focus_us_result = 0;
        if(focusUsSina) {
            focus_us_result = 1;
        }
        
        StringBuilder builder = new StringBuilder(authUrl);
        builder.append("/login.json?v=").append(ShareModuleUtil.getMyVersion(activity)).append("&site=")
                .append(webSite).append("&callbackurl=").append("").append("&focus_us=")
                .append(String.valueOf(focus_us_result))
                .append("&cuid=").append(ShareAccess.getCloudUserId(activity))
                .append("&lang=").append(ShareModuleUtil.getLocationInfo());
        // addSig works on the builder itself, so it has to run before builder.toString() is put
        // into the Intent.
        ServiceConnection.addSig(builder);
        
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("WEB_PATH", builder.toString());
        // Request code 1, the same one startBind uses, so the caller's onActivityResult sees both
        // flows under one code.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Skips quietly when there is no result or no dispatch, otherwise stamps each bound entry with
     * the matching site code with the new token, expiry and the current time, then persists the
     * same result.
     */
    public static void refreshLocalWebSiteToken(Context context, ShareResultBean result) {
        if (result == null) {
            return;
        }

        DispatchBean dispatchBean = BindManager.getDispatchBean(context);
        if (dispatchBean == null) {
            return;
        }

        String site_code = result.getWsib().site_code;
        String refreshToken = result.getRefreshToken();
        long expiredTime = result.getExpiredTime();

        for (WebSiteInfoBean bean : dispatchBean.getBindArray()) {
            if (site_code.equals(bean.site_code)) {
                bean.setToken(refreshToken);
                bean.setExpire_in(expiredTime);
                bean.setTimespan(System.currentTimeMillis());
            }
        }

        BindSharedPreferences.refreshWebSiteTokenInfo(context, result);
    }

    public static void release() {
        synchronized (BindManager.class) {
            dispatchBean = null;
        }
    }

    /**
     * Runs on a WebSitesThread, so callbacks fire off the main thread. On success finishBind comes
     * before stopProgress, and any network or JSON failure calls fail instead. The cache is
     * replaced only after the response was stored.
     */
    public static void requestDispatch(Context mContext, IBindProcess bindProcess) {
        try {
            String result = ServiceConnection.getServiceConnection(mContext).getWebSites();
            GLogger.e("requestDispatch", "response src = \n" + result);
            result = encryptResult(result);
            // the decrypted dispatch carries app keys and secrets, so only its size is logged
            GLogger.e("requestDispatch", "response dec length = " + result.length());

            saveDispatch(mContext, new DispatchBean(), result);

            if (bindProcess != null) {
                bindProcess.finishBind();
                bindProcess.stopProgress();
            }
        } catch (ConnectTimeoutException e) {
            if (bindProcess != null) {
                bindProcess.fail();
            }
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            if (bindProcess != null) {
                bindProcess.fail();
            }
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            if (bindProcess != null) {
                bindProcess.fail();
            }
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            if (bindProcess != null) {
                bindProcess.fail();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (bindProcess != null) {
                bindProcess.fail();
            }
        }
    }

    /**
     * Storage is written first, so when it throws JSONException the cached bean is left unchanged.
     */
    public static void saveDispatch(Context context, DispatchBean dispatchBean, String result)
            throws JSONException {
        BindSharedPreferences.saveDispatch(context, dispatchBean, result);
        BindManager.dispatchBean = dispatchBean;
    }

    /**
     * A null message from storage means success: the success stat is sent and the string resource
     * share_bindsuc is returned. Any other value is counted as a failure and returned to the
     * caller as it is.
     */
    public static String saveWebSiteInfo(String result, WebSiteInfoBean bean, Context context, boolean isAuthing) {
        String str = BindSharedPreferences.saveWebSiteInfo(result, bean, context);

        if (str == null) {
            ShareAccess.statShareSiteBindSuccess(bean.site_code);
        } else {
            ShareAccess.statShareSiteBindFail(bean.site_code);
        }

        // Runs after either outcome, so the bind array reflects whatever storage now holds.
        dispatchBean.refreshBindArray();

        if (str == null) {
            str = context.getString(R.string.share_bindsuc);
        }
        
        return str;
    }

    /**
     * The flag is passed to BindActivity under the extra name "is_share_into".
     */
    public static void startBind(Activity activity, boolean isShareInto) {
        Intent intent = new Intent(activity, BindActivity.class);
        intent.putExtra("is_share_into", isShareInto);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Does nothing but log when no dispatch is cached. Otherwise it fetches the bind data from the
     * server, unpacks it with encryptResult and saves it over the cached bean with the extra false
     * argument, reporting to bindProcess the same way requestDispatch does.
     */
    public static void syncBindInfosOfCloud(Context context, IBindProcess bindProcess) {
        if (dispatchBean != null) {
            try {
                String result = ServiceConnection.getServiceConnection(context).getBindObject();
                result = encryptResult(result);
                // the decrypted bind info carries tokens, so only its size is logged
                GLogger.e("sync", "sync results length = " + result.length());
                // The bean is read again here, so the save targets whatever the cache holds after
                // the network call returned.
                dispatchBean = BindManager.getDispatchBean(context);
                BindSharedPreferences.saveDispatch(context, dispatchBean, result, false);

                if (bindProcess != null) {
                    bindProcess.finishBind();
                    bindProcess.stopProgress();
                }

            } catch (ConnectTimeoutException e) {
                if (bindProcess != null) {
                    bindProcess.fail();
                }
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                if (bindProcess != null) {
                    bindProcess.fail();
                }
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                if (bindProcess != null) {
                    bindProcess.fail();
                }
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                if (bindProcess != null) {
                    bindProcess.fail();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (bindProcess != null) {
                    bindProcess.fail();
                }
            }
        } else {
            GLogger.e("sync", "Local dispatchBean is null");
        }
    }
    
    public void setBindCallback(BindCallback callback) {
        mBindCallback = callback;
    }
    
    /**
     * Sina uses SSO only when the site entry has SSO settings and validateSina passes; QQ does the
     * same with validateQzone, except on the "HTC 802w" model, which always takes the web path.
     * The SSO keys are set on static fields of the binder classes before login starts.
     */
    public void startWebActivity(final Activity activity, final String authUrl, final String webSite,
            final boolean isAttention) {
        final Context applicationContext = activity.getApplicationContext();
        DispatchBean dispatchBean = BindManager.getDispatchBean(applicationContext);
        final WebSiteInfoBean webSiteInfo = dispatchBean.getWebSite(webSite);
        final String apiHost = dispatchBean.getAuth();
        if (SinaBinder.isSinaSite(webSite)) {
            if (null == webSiteInfo || webSiteInfo.getSso() == null || !SinaBinder.validateSina(applicationContext)) {
                SinaBinder.mBindBySso = false;
                redirectToWebAuth(activity, authUrl, webSite, isAttention);
                return;
            }
            SinaBinder.setAppKey(webSiteInfo.getSso().getAppKey());
            SinaBinder.setAppSecret(webSiteInfo.getSso().getAppSecret());
            SinaBinder.setRedirectUrl(webSiteInfo.getSso().getRedirectUrl());
            SinaBinder sinaBinder = new SinaBinder();
            SinaBinder.mBindBySso = true;
            sinaBinder.ssoLogin(activity, new SinaBinder.ISinaSSOLoginCallback() {
                @Override
                public void onCancelled() {
                }

                @Override
                public void onFailed(String message) {
                    // After an SSO failure the web login goes to the dispatch's auth host, not to
                    // the authUrl passed in by the caller.
                    redirectToWebAuth(activity, apiHost, webSite, isAttention);
                }

                @Override
                public void onSuccessed(String authUrl) {
                    if (mBindCallback != null) {
                        // Nothing happens when no callback was set.
                        mBindCallback.ssoBindService(authUrl, webSite);
                    }
                }
            });
        } else if (!Build.MODEL.equals("HTC 802w") && QQBinder.isQQSite(webSite)) {
            // Unlike the Sina branch, a null webSiteInfo is not checked here before getSso() is
            // called.
            if (webSiteInfo.getSso() == null || !QQBinder.validateQzone(activity)) {
                QQBinder.mSSOLogin = false;
                redirectToWebAuth(activity, authUrl, webSite, isAttention);
                return;
            }
            QQBinder.setAppKey(webSiteInfo.getSso().getAppKey());
            QQBinder.setAppSecret(webSiteInfo.getSso().getAppSecret());
            QQBinder.mSSOLogin = true;
            QQBinder qqBinder = new QQBinder();
            qqBinder.ssoLogin(activity, new QQBinder.IQQSSOLoginCallback() {
                @Override
                public void onCancelled() {
                }

                @Override
                public void onFailed(String message) {
                    redirectToWebAuth(activity, apiHost, webSite, isAttention);
                }

                @Override
                public void onSuccessed(String authUrl) {
                    if (mBindCallback != null) {
                        mBindCallback.ssoBindService(authUrl, webSite);
                    }
                }
            });
        } else {
            redirectToWebAuth(activity, authUrl, webSite, isAttention);
        }
    }

    private static class WebSitesThread extends Thread {
        private IBindProcess mBindProcess;
        private Context mContext;

        public WebSitesThread(IBindProcess bindProcess, Context context) {
            mBindProcess = bindProcess;
            mContext = context;
        }

        
        /**
         * When no fetch is needed, finishBind runs at once on the caller's thread and beforeThread
         * is never called. A thread can be started only once, which is why each call site creates
         * a new WebSitesThread.
         */
        public void getWebSites(boolean needUpdate) {
            if (!isNeedDispatch(mContext, needUpdate)) {
                mBindProcess.finishBind();
                return;
            }
            this.mBindProcess.beforeThread();
            start();
        }

        @Override
        public void run() {
            // 请求服务器获取dispatch信息
            requestDispatch(mContext, mBindProcess);
        }
    }
}

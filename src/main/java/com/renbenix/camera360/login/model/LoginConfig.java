/*
 * Holds the login settings: relative API paths, the two server hosts, a Volley retry policy, and
 * one shared instance created on first use. That instance stores the app key, the channel and the
 * Sina and QQ single sign-on helpers. The login flows read these helpers through getInstance(), so
 * the helpers must be registered with setSinaSso and setQQSso first, or those flows take their web
 * view path. prepareCommonParams fills one request parameter map together with RemoteConstants.
 */
package com.renbenix.camera360.login.model;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.renbenix.lib.network.HttpUtils;

import java.util.Map;

import mineRio.Android.Camera360.RemoteConstants;

/**
 * 登录配置信息
 */
public class LoginConfig {
    
    /**
     * Read only when the class is initialized, to choose HOST_CLOUD and HOST. Assigning it later
     * does not change those hosts, because the assignment itself first runs the class initializer
     * while the value is still false.
     */
    public static boolean DEBUG = false;

    /**
     * Each path starts with a slash and has no host, so a caller must join it to a host value.
     */
    public static final String URL_EMAIL_BIND = "/api/third/login/bindingEmail";
    public static final String URL_EMAIL_CHECK = "/api/user/checkemail";
    public static final String URL_FIND_PASSWORD = "/api/user/forgetpassword";
    public static final String URL_MODIFY_PASSWORD = "/api/user/changepassword";
    public static final String URL_USER_INFO = "/api/user/info";
    public static final String URL_UPDATE_USER = "/api/user/updateInfo";
    public static final String URL_LOCATION_GET = "/geo/info/";
    public static final String URL_PHONE_CHECK = "/api/mobile/check";
    public static final String PHONE_FIND_PASSWORD_URL = "/api/mobile/forgetpassword";
    public static final String PHONE_BIND_EMAIL_URL = "/api/mobile/bindingEmail";
    public static final String PHONE_GET_VERIFY_CODE_URL = "/api/mobile/getCode";
    public static final String SNS_CALL_RESULT = "/api/third/login/callbackResult";
    public static final String EMAIL_LOGIN_ADDR = "/api/user/login";
    public static final String PHONE_BIND_URL = "/api/mobile/binding";
    public static final String PHONE_DELETE_URL = "/api/mobile/remove";
    public static final String PHONE_VERIFY_URL = "/api/mobile/verify";
    public static final String PHONE_LOGIN_ADDR = "/api/mobile/login";
    public static final String PHONE_SEND_VERIFY_URL = "/api/mobile/sendverifycode";
    public static final String SNS_LOGIN_ADDR = "/api/third/login/index";
    public static final String REGISTER_EMAIL_URL = "/api/user/register";
    public static final String REGISTER_PHONE_URL = "/api/mobile/register";
    public static final String SNS_BIND_ADDR = "/api/third/login/binding";
    public static final String SNS_SSO_LOGIN_ADDR = "/api/third/login/sso";
    public static final String SNS_SSO_BIND_ADDR = "/api/third/login/bindingSso";

    /**
     * Both hosts are computed once, at class initialization, and DEBUG is false at that point, so
     * each takes its second string.
     */
    public static String HOST_CLOUD = DEBUG ? "https://cloudtest.vendor.example" : "https://cloud.vendor.example";
    public static String HOST = DEBUG ? "http://itest.vendor.example" : "https://i.vendor.example";
    /**
     * Under Volley's DefaultRetryPolicy, zero retries means each request is sent exactly once, so
     * the backoff multiplier has no effect.
     */
    public static final int DEFAULT_MAX_RETRIES = 0;
    public static final int DEFAULT_BACKOFF_MULT = 0;
    /**
     * 15 * 1000 = 15000 ms timeout for the single attempt.
     */
    public static final int DEFAULT_TIMEOUT_MS = 15 * 1000;

    private static LoginConfig mInstance;

    private String appKey = "";

    private SinaSso sinaSso = null;
    
    private QQSso qqSso = null;
    
    private String channel ="";

    public LoginConfig() {
    }

    /**
     * Builds a new policy on every call, so requests share no retry state; each request gets one
     * attempt of at most 15000 ms.
     */
    public static RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    public void init(Context context) {
        DeviceInfo.initDevice(context);
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards. Objects made
     * with the public constructor are separate and are not seen here.
     */
    public static LoginConfig getInstance() {
        if (mInstance == null) {
            mInstance = new LoginConfig();
        }
        return mInstance;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appkey) {
        this.appKey = appkey;
    }

    public SinaSso getSinaSso() {
        return sinaSso;
    }
    
    public QQSso getQQSso(){
        return qqSso;
    }
    
    public void setQQSso(QQSso qqSso) {
        this.qqSso = qqSso;
    }

    public void setSinaSso(SinaSso sinaSso) {
        this.sinaSso = sinaSso;
    }

    /**
     * Puts the encoded appkey entry into the map first, then lets RemoteConstants add its common
     * parameters to the same map, so params must be mutable.
     */
    public static void prepareCommonParams(Context context, Map<String, String> params) {
        params.put("appkey", HttpUtils.encodeUrlInputParams("YOUR_APP_KEY"));
        RemoteConstants.prepareCommonParams(context, params);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
    
    public String getChannel() {
        return channel;
    }
}

/*
 * Holds one site's SSO configuration (site name, app key, secret, redirect URL, auth string) and
 * the token data a login returns, exposed through plain getters and setters. Subclasses pass their
 * site name to the protected constructor and read the fields directly.
 */
package com.renbenix.camera360.login.model;

public class Sso {
    /**
     * The String fields start as empty strings, not null, so their getters return "" until a
     * setter runs.
     */
    protected String auth = "";
    // 自定义site
    protected String site = "";
    // appkey
    protected String appkey = "";
    // secret
    protected String appsecret = "";
    // redirecturl
    protected String redirecturl = "";
    // sso登录鉴权返回信息
    protected SsoInfo ssoInfo;

    protected Sso(String site) {
        this.site = site;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getAppsecret() {
        return appsecret;
    }

    public String getAuth() {
        return auth;
    }

    public String getRedirecturl() {
        return redirecturl;
    }

    public String getSite() {
        return site;
    }

    public SsoInfo getSsoInfo() {
        return ssoInfo;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setRedirecturl(String redirecturl) {
        this.redirecturl = redirecturl;
    }

    public void setSsoInfo(SsoInfo ssoInfo) {
        this.ssoInfo = ssoInfo;
    }

    /**
     * Every token field, including expires_in, is held as a String.
     */
    public static  class SsoInfo {
        public String uid;
        public String access_token;
        public String refresh_token;
        public String expires_in;
    }
}

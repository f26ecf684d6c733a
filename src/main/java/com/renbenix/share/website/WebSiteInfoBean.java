/*
 * Holds one share site's identity, icons and account state for the sharing screens. site_code and
 * site_name are fixed at construction. The icons, token, uid, nickname, SSO settings and the other
 * fields are filled through setters afterwards. Equality and hashing use only site_code, so two
 * beans for the same site compare equal whatever their account data, and isBindedWebSite reads the
 * nickname to report whether an account is linked.
 */
package com.renbenix.share.website;

import android.graphics.Bitmap;

public class WebSiteInfoBean {

    /**
     * On- and off-state icons; WebSiteDefaultControl reads the on-state one for its default bitmap
     * list.
     */
    private Bitmap offBitmap;
    private Bitmap onBitmap;
    private String token;
    private String uid;
    private String avatar;
    private int isTrue;
    private String site_url;
    private int status;
    private long timespan;
    private String message;
    private int binding;
    private long expire_in;
    /**
     * SSO settings for the site, held in the nested SsoBean; null until setSso is called.
     */
    private SsoBean sso;
    private String nickName;
    private String thirdFace;
    private String loginUrl;
    private String text;
    /**
     * Public and final: the site identity cannot change after construction, which keeps a bean's
     * hashCode stable while it sits in a hash-based collection.
     */
    public final String site_code;
    public final String site_name;

    private boolean activate;//用户手动激活
    private boolean atable;//判定是否激活了

    /**
     * Both values are stored as given; a null code is handled by equals and hashCode.
     */
    public WebSiteInfoBean(String site_code, String site_name) {
        this.site_code = site_code;
        this.site_name = site_name;
    }

    public boolean isActivate() {
        return activate;
    }

    public void setActivate(boolean activate) {
        this.activate = activate;
    }

    public boolean isAtable() {
        return atable;
    }

    public void setAtable(boolean atable) {
        this.atable = atable;
    }

    public void setOffBitmap(Bitmap offBitmap) {
        this.offBitmap = offBitmap;
    }

    public void setOnBitmap(Bitmap onBitmap) {
        this.onBitmap = onBitmap;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Bitmap getOffBitmap() {
        return offBitmap;
    }

    public Bitmap getOnBitmap() {
        return onBitmap;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIsTrue() {
        return isTrue;
    }

    public void setIsTrue(int isTrue) {
        this.isTrue = isTrue;
    }

    public String getSite_url() {
        return site_url;
    }

    public void setSite_url(String site_url) {
        this.site_url = site_url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimespan() {
        return timespan;
    }

    public void setTimespan(long timespan) {
        this.timespan = timespan;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getBinding() {
        return binding;
    }

    public void setBinding(int binding) {
        this.binding = binding;
    }

    public long getExpire_in() {
        return expire_in;
    }

    public void setExpire_in(long expire_in) {
        this.expire_in = expire_in;
    }

    public SsoBean getSso() {
        return sso;
    }

    public void setSso(SsoBean sso) {
        this.sso = sso;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getThirdFace() {
        return thirdFace;
    }

    public void setThirdFace(String thirdFace) {
        this.thirdFace = thirdFace;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int hashCode() {
        // Only site_code feeds the hash, matching equals; a null code gives 31 * 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((site_code == null) ? 0 : site_code.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so a subclass instance never equals a plain WebSiteInfoBean,
        // even with the same site_code.
        if (getClass() != obj.getClass())
            return false;
        WebSiteInfoBean other = (WebSiteInfoBean) obj;
        // Two null site codes count as equal; otherwise String.equals decides, so "qq" and "QQ"
        // differ.
        if (site_code == null) {
            if (other.site_code != null)
                return false;
        } else if (!site_code.equals(other.site_code))
            return false;
        return true;
    }

    /**
     * Plain holder for a site's redirect URL, app key and app secret; each field starts null and
     * is set only through its setter.
     */
    public static class SsoBean {
        private String redirectUrl;
        private String appKey;
        private String appSecret;

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public void setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public void setAppSecret(String appSecret) {
            this.appSecret = appSecret;
        }
    }

    /**
     * 是否绑定了网站
     *
     * @return boolean
     */
    public boolean isBindedWebSite() {
        // Any non-null nickname, even an empty string, counts as bound; the token and uid are not
        // checked.
        if (getNickName() != null) {
            return true;
        }
        return false;
    }


}

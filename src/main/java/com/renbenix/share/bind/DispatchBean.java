package com.renbenix.share.bind;

import android.content.Context;

import com.renbenix.share.website.WebSiteInfoBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The share dispatch: the auth and share hosts, the server's time, and the share sites with the
 * ones the user has bound.
 */
public class DispatchBean {

    /**
     * At most this many sites are offered on the share page.
     */
    private static final int SHARE_PAGE_SITES = 8;

    private String auth;
    private String share;
    /**
     * The server's time (seconds) when the dispatch was fetched.
     */
    private long timespan;
    /**
     * This phone's time (ms) when the dispatch was fetched.
     */
    private long locationTime;
    private String lastLocale;
    private WebSiteInfoBean[] array;
    private final List<WebSiteInfoBean> bindArray = new ArrayList<WebSiteInfoBean>();

    /**
     * The site of the current dispatch, or null.
     */
    public static WebSiteInfoBean getWebSite(String siteCode, Context context) {
        DispatchBean bean = BindManager.getDispatchBean(context);
        return bean == null ? null : bean.getWebSite(siteCode);
    }

    /**
     * The site with this code, or null.
     */
    public WebSiteInfoBean getWebSite(String siteCode) {
        if (array != null) {
            for (WebSiteInfoBean bean : array) {
                if (bean.site_code.equals(siteCode)) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Collects the bound sites again after a bind or an unbind.
     */
    public void refreshBindArray() {
        bindArray.clear();
        if (array != null) {
            for (WebSiteInfoBean bean : array) {
                if (bean.isBindedWebSite()) {
                    bindArray.add(bean);
                }
            }
        }
    }

    public List<WebSiteInfoBean> getBindArray() {
        return bindArray;
    }

    public WebSiteInfoBean[] getArray() {
        return array;
    }

    public void setArray(WebSiteInfoBean[] array) {
        this.array = array;
        refreshBindArray();
    }

    public List<WebSiteInfoBean> getArrayForList() {
        List<WebSiteInfoBean> list = new ArrayList<WebSiteInfoBean>();
        if (array != null) {
            list.addAll(Arrays.asList(array));
        }
        return list;
    }

    public List<WebSiteInfoBean> getArrayForListLimitSize8() {
        List<WebSiteInfoBean> list = getArrayForList();
        return list.size() > SHARE_PAGE_SITES ? list.subList(0, SHARE_PAGE_SITES) : list;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public long getTimespan() {
        return timespan;
    }

    public void setTimespan(long timespan) {
        this.timespan = timespan;
    }

    public long getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    public String getLastLocale() {
        return lastLocale;
    }

    public void setLastLocale(String lastLocale) {
        this.lastLocale = lastLocale;
    }
}

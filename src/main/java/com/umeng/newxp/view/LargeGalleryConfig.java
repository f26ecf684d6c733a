/*
 * Options for a LargeGallery: a parent view, a bind listener and a page-change listener.
 */
package com.umeng.newxp.view;

import android.view.View;

import com.umeng.newxp.controller.XpListenersCenter;

public class LargeGalleryConfig {
    private View parentView;

    /**
     * Set only within this package. LargeGallery passes the stored view to the page-change
     * listener as its third argument.
     */
    protected void setParentView(View parentView) {
        this.parentView = parentView;
    }

    private XpListenersCenter.LargeGalleryBindListener bindListener;
    private XpListenersCenter.onPageChangedListener pageChangedListener;

    public XpListenersCenter.LargeGalleryBindListener getBindListener() {
        return bindListener;
    }

    public XpListenersCenter.onPageChangedListener getPageChangedListener() {
        return pageChangedListener;
    }

    /**
     * 返回父View 对象
     */
    public View getParent() {
        return parentView;
    }


    /**
     * Returns this so calls can be chained. setPageChangedListener returns void and cannot be
     * chained.
     */
    public LargeGalleryConfig setBindListener(XpListenersCenter.LargeGalleryBindListener bindListener) {
        this.bindListener = bindListener;
        return this;
    }

    /**
     * 设置滚动监听
     */
    public void setPageChangedListener(XpListenersCenter.onPageChangedListener pageChangedListener) {
        this.pageChangedListener = pageChangedListener;
    }

}

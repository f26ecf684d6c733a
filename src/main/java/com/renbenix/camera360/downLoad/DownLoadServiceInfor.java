/*
 * Plain mutable holder for one downloadable item's details: title, text, URL, expected MD5,
 * version code and name, display flags, a target file path and a DownloadManager reference. Each
 * field has a getter and setter that store or return the value as given, with no validation or
 * derived values.
 */
package com.renbenix.camera360.downLoad;

import android.app.DownloadManager;

public class DownLoadServiceInfor {
    /**
     * Only stored and returned, never called by this class.
     */
    private DownloadManager mDownloadManager;
    private String mTitle;
    private String mContent;
    private String mUrl;
    /**
     * Kept as given, with no format or length check.
     */
    private String mMd5;

    private int mVersionCode;
    private String mVersionName;
    /**
     * The flags default to false until their setters are called.
     */
    private boolean mSilent;
    private boolean mNewTag;
    private boolean mForceUpdate;
    private boolean mShowDialog;

    /**
     * Not derived from mUrl and stays null until setDownloadFilePath is called.
     */
    private String mDownloadFilePath;

    public String getContent() {
        return mContent;
    }

    public String getDownloadFilePath() {
        return mDownloadFilePath;
    }

    public DownloadManager getDownloadManager() {
        return mDownloadManager;
    }

    public String getMd5() {
        return mMd5;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public boolean isForceUpdate() {
        return mForceUpdate;
    }

    public boolean isNewTag() {
        return mNewTag;
    }

    public boolean isShowDialog() {
        return mShowDialog;
    }

    public boolean isSilent() {
        return mSilent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public void setDownloadFilePath(String mDownloadFilePath) {
        this.mDownloadFilePath = mDownloadFilePath;
    }

    public void setDownloadManager(DownloadManager mDownloadManager) {
        this.mDownloadManager = mDownloadManager;
    }

    public void setForceUpdate(boolean mForceUpdate) {
        this.mForceUpdate = mForceUpdate;
    }

    public void setMd5(String mMd5) {
        this.mMd5 = mMd5;
    }

    public void setNewTag(boolean mNewTag) {
        this.mNewTag = mNewTag;
    }

    public void setShowDialog(boolean mShowDialog) {
        this.mShowDialog = mShowDialog;
    }

    public void setSilent(boolean mSilent) {
        this.mSilent = mSilent;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public void setVersionCode(int mVersionCode) {
        this.mVersionCode = mVersionCode;
    }

    public void setVersionName(String mVersionName) {
        this.mVersionName = mVersionName;
    }

}

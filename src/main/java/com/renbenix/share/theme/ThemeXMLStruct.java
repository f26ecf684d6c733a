/*
 * Holds the data for one theme entry together with the widgets that display it, and shares no
 * logic with other classes. It holds id, title, URL prefix, preview, template, tag, push, content,
 * default, update and description values as plain fields, plus an activity number. It also tracks
 * three state flags: whether an update is needed, whether the info came from a local file, and
 * whether the theme has been downloaded. The ImageView, ThemeButton and TextView references are
 * attached by the caller and read back later, so this object can reach its on-screen row.
 */
package com.renbenix.share.theme;

import android.widget.ImageView;
import android.widget.TextView;

public class ThemeXMLStruct {
    //id
    private int nId = 0;
    private String strUrlPrefix = "";
    //title
    private String strTitle = "";
    private String strSmall = "";
    private String strPreviewName = "";
    /**
     * Backs setPreviewUrl and getPreviewUrl despite the different spelling.
     */
    private String strPriviewUrl = "";
    private int nActivity = 0;
    private String strTag = "";
    private String strDefault = "";
    private String strUpdate = "";
    //template url
    private String strTemplate = "";
    private String push = "";
    private String content = "";
    /**
     * Starts as null, unlike the other string fields, which start empty, so getDescription returns
     * null until setDescription is called.
     */
    private String description = null;

    //need update
    private boolean bNeedUpdate = true;
    //Load from local file
    private boolean bLocalInfo = false;
    /**
     * Starts false, and setDownloaded can only set it to true; no method here clears it.
     */
    private boolean bDownloaded = false;

    /**
     * These widget references stay null until their setters run, so their getters can return null.
     */
    private ImageView mImageView;
    private ThemeButton mButton;
    private TextView mTextView;
    //constructor
    public ThemeXMLStruct() {
        super();
    }

    public void setImageView(ImageView imageView) {
        mImageView = imageView;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * Does nothing when no button has been attached yet.
     */
    public void enableThemeButton() {
        if (mButton != null) {
            mButton.setClickable(true);
        }
    }

    public void setThemeButton(ThemeButton button) {
        mButton = button;
    }

    public ThemeButton getThemeButton() {
        return mButton;
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void setTag(String str) {
        strTag = str;
    }

    public String getTag() {
        return strTag;
    }

    public void setPush(String tag) {
        push = tag;
    }

    public String getPush() {
        return push;
    }

    public void setContent(String tag) {
        content = tag;
    }

    public String getContent() {
        return content;
    }

    public void setLocalInfo(boolean b) {
        bLocalInfo = b;
    }

    public boolean getLocalInfo() {
        return bLocalInfo;
    }

    public void setDownloaded() {
        bDownloaded = true;
    }

    public boolean getDownloaded() {
        return bDownloaded;
    }

    /**
     * Flips bNeedUpdate from its initial true to false, and no method sets it back.
     */
    public void disneedUpdate() {
        bNeedUpdate = false;
    }

    public boolean getNeedUpdate() {
        return bNeedUpdate;
    }

    public void setUpdate(String strUpdate) {
        this.strUpdate = strUpdate;
    }

    public String getUpdate() {
        return strUpdate;
    }

    public void setDefault(String strDefault) {
        this.strDefault = strDefault;
    }

    public String getDefault() {
        return strDefault;
    }

    public void setDescription(String tag) {
        description = tag;
    }

    public String getDescription() {
        return description;
    }

    //id
    public void setId(int nId) {
        this.nId = nId;
    }

    public int getId() {
        return nId;
    }

    public void setUrlPrefix(String str) {
        strUrlPrefix = str;
    }

    public String getUrlPrefix() {
        return strUrlPrefix;
    }

    //title
    public void setTitle(String str) {
        strTitle = str;
    }

    public String getTitle() {
        return strTitle;
    }

    public void setSmall(String str) {
        strSmall = str;
    }

    public String getSmall() {
        return strSmall;
    }

    //theme preview url
    public void setPreviewUrl(String str) {
        strPriviewUrl = str;
    }

    public String getPreviewUrl() {
        return strPriviewUrl;
    }

    public void setPreviewName(String str) {
        strPreviewName = str;
    }

    public String getPreviewName() {
        return strPreviewName;
    }

    public int getActivity() {
        return nActivity;
    }

    public void setActivity(int n) {
        nActivity = n;
    }

    //template url
    public void setTemplate(String str) {
        strTemplate = str;
    }

    public String getTemplate() {
        return strTemplate;
    }
}

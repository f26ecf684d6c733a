/*
 * Adds an app's package name, version code and version name to a ContentItem. These are read from
 * properties on this device or from JSON sent by a peer, and written back out as JSON. Each
 * override calls up first, so the id, name and size come along with them.
 */
package com.lenovo.content.item;

import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentProperties;
import com.lenovo.content.base.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An installed application shared as its package file.
 */
public class AppItem extends ContentItem {
    /**
     * Keep these fields free of initializers: readProperties and readJson set them while the
     * superclass constructor runs, and an initializer would run afterwards and reset them.
     */
    protected String packageName;
    protected int versionCode;
    protected String versionName;

    public AppItem(ContentProperties properties) {
        super(ContentType.APP, properties);
    }

    public AppItem(AppItem item) {
        super(item);
        this.packageName = item.packageName;
        this.versionCode = item.versionCode;
        this.versionName = item.versionName;
    }

    public AppItem(JSONObject object) throws JSONException {
        super(ContentType.APP, object);
    }

    @Override
    protected void readProperties(ContentProperties properties) {
        super.readProperties(properties);
        this.packageName = properties.getString(ContentProperties.AppProps.KEY_PACKAGE_NAME, "");
        this.versionCode = properties.getInt(ContentProperties.AppProps.KEY_VERSION_CODE, 0);
        this.versionName = properties.getString(ContentProperties.AppProps.KEY_VERSION_NAME, "");
    }

    @Override
    protected void writeJson(JSONObject object) throws JSONException {
        super.writeJson(object);
        object.put("packagename", this.packageName);
        object.put("versioncode", this.versionCode);
        object.put("versionname", this.versionName);
    }

    @Override
    protected void readJson(JSONObject object) throws JSONException {
        super.readJson(object);
        // packagename and versioncode are required and throw JSONException when absent, while
        // versionname falls back to an empty string.
        this.packageName = object.getString("packagename");
        this.versionCode = object.getInt("versioncode");
        this.versionName = object.optString("versionname", "");
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}

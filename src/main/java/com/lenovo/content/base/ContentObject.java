package com.lenovo.content.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of items and containers: a content type, an id and a name, built from properties (when
 * loaded on this device) or from JSON (when described by a peer). Subclasses add their fields in
 * readProperties, writeJson and readJson, each calling up first.
 */
public abstract class ContentObject {

    private final ContentType contentType;
    private String id;
    private String name;
    private ContentPath contentPath;

    protected ContentObject(ContentType contentType, ContentProperties properties) {
        this.contentType = contentType;
        readProperties(properties);
    }

    protected ContentObject(ContentType contentType, JSONObject object) throws JSONException {
        this.contentType = contentType;
        readJson(object);
    }

    protected ContentObject(ContentObject other) {
        this.contentType = other.contentType;
        this.id = other.id;
        this.name = other.name;
    }

    protected void readProperties(ContentProperties properties) {
        id = properties.getString(ContentProperties.ObjectProps.KEY_ID, "");
        name = properties.getString(ContentProperties.ObjectProps.KEY_NAME, "");
    }

    protected void writeJson(JSONObject object) throws JSONException {
        object.put("type", contentType.toString());
        object.put("id", id);
        object.put("name", name);
    }

    protected void readJson(JSONObject object) throws JSONException {
        id = object.getString("id");
        name = object.optString("name", "");
    }

    /**
     * The JSON form a peer reads back with the JSON constructor of the same class.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        writeJson(object);
        return object;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ContentPath getContentPath() {
        return contentPath;
    }

    void setContentPath(ContentPath contentPath) {
        this.contentPath = contentPath;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [type = " + contentType + ", id = " + id + ", name = " + name + "]";
    }
}

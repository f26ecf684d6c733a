package com.lenovo.content.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single piece of content backed by a file. The file path is this device's own: it is not sent
 * to peers, and a received item gets the path it was saved under.
 */
public class ContentItem extends ContentObject {

    private long size;
    private String filePath;

    public ContentItem(ContentType contentType, ContentProperties properties) {
        super(contentType, properties);
    }

    public ContentItem(ContentType contentType, JSONObject object) throws JSONException {
        super(contentType, object);
    }

    protected ContentItem(ContentItem other) {
        super(other);
        this.size = other.size;
        this.filePath = other.filePath;
    }

    @Override
    protected void readProperties(ContentProperties properties) {
        super.readProperties(properties);
        size = properties.getLong(ContentProperties.ItemProps.KEY_FILE_SIZE, 0L);
        filePath = properties.getString(ContentProperties.ItemProps.KEY_FILE_PATH, "");
    }

    @Override
    protected void writeJson(JSONObject object) throws JSONException {
        super.writeJson(object);
        object.put("filesize", size);
    }

    @Override
    protected void readJson(JSONObject object) throws JSONException {
        super.readJson(object);
        size = object.getLong("filesize");
        filePath = "";
    }

    public long getSize() {
        return size;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}

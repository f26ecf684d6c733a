/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Loads what the app shares: a file by its path, a photo by its MediaStore id, a folder
 * as a container; and makes an item back from the JSON a peer sent.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lenovo.content.base.ContentContainer;
import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentProperties;
import com.lenovo.content.base.ContentType;
import com.lenovo.content.item.AppItem;
import com.lenovo.content.item.FileItem;
import com.lenovo.content.item.PhotoItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;

public final class ContentLoader {

    private ContentLoader() {
    }

    /**
     * Null when there is no such file or photo, or for another content type.
     */
    public static ContentItem loadItem(Context context, ContentType type, String key) {
        if (type == ContentType.FILE) {
            File file = new File(key);
            return file.isFile() ? fileItem(file) : null;
        }
        if (type == ContentType.PHOTO) {
            Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media.DATA}, MediaStore.Images.Media._ID + " = ?",
                    new String[] {key}, null);
            if (c == null) {
                return null;
            }
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                File file = new File(c.getString(0));
                if (!file.isFile()) {
                    return null;
                }
                ContentProperties props = properties(key, file);
                return new PhotoItem(props);
            } finally {
                c.close();
            }
        }
        return null;
    }

    /**
     * A folder with its files as items and its sub-folders as children; null for anything else.
     */
    public static ContentContainer loadContainer(Context context, ContentType type, String key) {
        File dir = new File(key);
        if (type != ContentType.FILE || !dir.isDirectory()) {
            return null;
        }
        ContentProperties props = new ContentProperties();
        props.add(ContentProperties.ObjectProps.KEY_ID, dir.getAbsolutePath());
        props.add(ContentProperties.ObjectProps.KEY_NAME, dir.getName());
        ContentContainer container = new ContentContainer(type, props);
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    container.addItem(fileItem(file));
                } else if (file.isDirectory()) {
                    container.addChild(loadContainer(context, type, file.getAbsolutePath()));
                }
            }
        }
        return container;
    }

    static ContentItem fromJson(JSONObject js) throws JSONException {
        ContentType type = ContentType.fromString(js.getString("type"));
        if (type == ContentType.FILE) {
            return new FileItem(js);
        } else if (type == ContentType.PHOTO) {
            return new PhotoItem(js);
        } else if (type == ContentType.APP) {
            return new AppItem(js);
        }
        return new ContentItem(type, js);
    }

    private static FileItem fileItem(File file) {
        ContentProperties props = properties(file.getAbsolutePath(), file);
        props.add(ContentProperties.FileProps.KEY_LAST_MODIFIED, file.lastModified());
        return new FileItem(props);
    }

    private static ContentProperties properties(String id, File file) {
        ContentProperties props = new ContentProperties();
        props.add(ContentProperties.ObjectProps.KEY_ID, id);
        props.add(ContentProperties.ObjectProps.KEY_NAME, file.getName());
        props.add(ContentProperties.ItemProps.KEY_FILE_PATH, file.getAbsolutePath());
        props.add(ContentProperties.ItemProps.KEY_FILE_SIZE, file.length());
        return props;
    }
}

package com.renbenix.camera360.gallery.data.model;

import android.net.Uri;

/**
 * The table of this app's own photos (the sandbox "photoproject" table), served by
 * C360PhotoProvider. One row per photo taken or imported, keyed by its taken time.
 */
public class C360Photo {
    public static final String AUTHORITY = "com.renbenix.camera360.gallery.c360photo";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/photo");
    public static final String TABLE = "photoproject";

    public static final String ID = "id";
    public static final String TOKEN_MILLIS = "tokenMillis";
    public static final String SAVE_PATH = "effectPhotoSavePath";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String DIRECT = "direct";
    public static final String CAMERA_MODE = "cameraModeIndex";
    public static final String PROJECT_STATE = "projectState";
    public static final String EFFECT_ALIAS = "eftAlias";
    public static final String EFFECT_APPENDIX = "eftAppendix";
}

package com.renbenix.camera360.feedback;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Feedback database
 *
 */
public class Camera360FeedbackDatabaseField implements BaseColumns {

    public static final String AUTHORITY = "com.renbenix.camera360.crab.feedback";
    public static final String TABLE_PATH = "c360_feedback";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_PATH);

    public static final String MESSAGE = "message";
    public static final String NAME = "name";
    public static final String TIME = "time";
    public static final String STATUS = "status";

}

package com.renbenix.album.provider;

import android.net.Uri;

/**
 * The cloud album's local tables, served by PGAlbumProvider: the photos of the timeline
 * (PGPhotoInfo) and the server's photo groups (PGPhotoGroup).
 */
public final class PGAlbum {
    public static final String AUTHORITY = "mineRio.Android.Camera360.pgalbum";

    private PGAlbum() {
    }

    /**
     * One row per cloud photo, keyed by its id. date is the day's local midnight in ms, week the
     * weekday digit the server gives, timestamp the upload time in ms.
     */
    public static final class PGPhotoInfo {
        public static final String TABLE = "photo_info";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

        public static final String PHOTO_KEY = "photo_key";
        public static final String PHOTO_ID = "photo_id";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String HAS_AUDIO = "hasAudio";
        public static final String AVG_COLOR = "avgColor";
        public static final String PHOTO_CRC32 = "photo_crc32";
        public static final String TIMESTAMP = "timestamp";
        public static final String DATE = "date";
        public static final String WEEK = "week";

        private PGPhotoInfo() {
        }
    }

    /**
     * One row per photo group: its name, the dates it spans and the joined checksums of its
     * photos, in timeline order.
     */
    public static final class PGPhotoGroup {
        public static final String TABLE = "photo_group";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

        public static final String GROUP_ID = "group_id";
        public static final String GROUP_NAME = "group_name";
        public static final String BEGIN_DATE = "begin_date";
        public static final String END_DATE = "end_date";
        public static final String GROUP_PHOTO_CRC32S = "group_photo_crc32s";
        public static final String END_TIMESTAMP = "end_timestamp";

        private PGPhotoGroup() {
        }
    }
}

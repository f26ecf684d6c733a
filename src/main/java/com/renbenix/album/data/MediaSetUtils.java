package com.renbenix.album.data;

import android.os.Environment;

/**
 * Ids of the album's buckets: the camera folder (as the media store numbers buckets, by the
 * folder path) and the cloud timeline.
 */
public class MediaSetUtils {
    public static final long CAMERA_BUCKET_ID = getBucketId(
            Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera");

    public static final long CLOUD_BUCKET_ID = getBucketId("cloud");

    public static int getBucketId(String path) {
        return path.toLowerCase().hashCode();
    }
}

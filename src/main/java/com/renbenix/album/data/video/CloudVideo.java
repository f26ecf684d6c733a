package com.renbenix.album.data.video;

import android.database.Cursor;

import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.image.CloudMediaItem;

/**
 * A cloud video, read like a photo; its still image comes from the image host by its key.
 */
public class CloudVideo extends CloudMediaItem {
    public CloudVideo(MediaPath path, Cursor cursor, PGAlbumApp application) {
        super(path, cursor, application);
    }
}

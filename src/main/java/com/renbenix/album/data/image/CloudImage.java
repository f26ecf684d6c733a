package com.renbenix.album.data.image;

import android.database.Cursor;

import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.provider.PGAlbum;

/**
 * A cloud photo. PROJECTION is the column order every cloud item is read in: key (the option
 * identity) and id (the identity) first.
 */
public class CloudImage extends CloudMediaItem {
    public static final String[] PROJECTION = {
            PGAlbum.PGPhotoInfo.PHOTO_KEY,
            PGAlbum.PGPhotoInfo.PHOTO_ID,
            PGAlbum.PGPhotoInfo.WIDTH,
            PGAlbum.PGPhotoInfo.HEIGHT,
            PGAlbum.PGPhotoInfo.HAS_AUDIO,
            PGAlbum.PGPhotoInfo.AVG_COLOR,
            PGAlbum.PGPhotoInfo.PHOTO_CRC32,
            PGAlbum.PGPhotoInfo.TIMESTAMP,
    };

    public CloudImage(MediaPath path, Cursor cursor, PGAlbumApp application) {
        super(path, cursor, application);
    }
}

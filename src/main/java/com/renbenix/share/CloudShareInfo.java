package com.renbenix.share;

import android.graphics.Bitmap;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * What a share of photos from the cloud album carries: one ShareItem per photo, the first photo's
 * URL and thumbnail, the text and the album link. It travels to the site share page as an Intent
 * extra; the thumbnail bitmap stays behind.
 */
public class CloudShareInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = CloudShareInfo.class.getSimpleName();

    /**
     * One cloud photo: its id, its storage key and its size.
     */
    public static class ShareItem implements Serializable {
        private static final long serialVersionUID = 1L;

        public String pid;
        public String key;
        public int w;
        public int h;
        public boolean hasAudio;

        @Override
        public String toString() {
            return pid + "/" + key + "/" + w + "x" + h + (hasAudio ? "/audio" : "");
        }
    }

    public ShareType shareType;

    /**
     * URL of the first photo.
     */
    public String imageUrl;

    /**
     * A local copy of the first photo's thumbnail, once written.
     */
    public String imagePath;

    public String title;

    public String themeName;

    /**
     * The photo-wall link of these photos, once fetched.
     */
    public String cloudAlbumUrl;

    public double latitude;

    public double longitude;

    public String address;

    private transient Bitmap mThumbnailBitmap;

    private final List<ShareItem> mShareItems = new ArrayList<ShareItem>();

    public List<ShareItem> getShareItems() {
        return mShareItems;
    }

    public int getCount() {
        return mShareItems.size();
    }

    public boolean isMultiplePhotoes() {
        return mShareItems.size() > 1;
    }

    /**
     * True for a single photo with sound: it is shared as its sound page rather than as a photo.
     */
    public boolean isAudioPhoto() {
        return mShareItems.size() == 1 && mShareItems.get(0).hasAudio;
    }

    /**
     * Photos are shared through a photo-wall link, except a sound photo, which has its own page.
     */
    public boolean isNeedPhotoWall() {
        return !isAudioPhoto();
    }

    /**
     * The photos' ids as a JSON array, e.g. ["p1","p2"].
     */
    public String getPidsJsonString() {
        JSONArray array = new JSONArray();
        for (ShareItem item : mShareItems) {
            array.put(item.pid);
        }
        return array.toString();
    }

    public boolean hasLocationInfo() {
        return latitude != 0 || longitude != 0;
    }

    public Bitmap getThumbnailBitmap() {
        return mThumbnailBitmap;
    }

    public void setThumbnailBitmap(Bitmap bitmap) {
        mThumbnailBitmap = bitmap;
    }

    /**
     * Writes the thumbnail to the share file and points imagePath at it; without a thumbnail
     * imagePath stays as it is.
     */
    public void genImagePathFromThumbnailBitmap() {
        if (mThumbnailBitmap == null || mThumbnailBitmap.isRecycled()) {
            return;
        }
        try {
            if (FileUtils.saveBitmap(ShareConstants.NORMAL_SHARE_FILE_PATH, mThumbnailBitmap, 95)) {
                imagePath = ShareConstants.NORMAL_SHARE_FILE_PATH;
            }
        } catch (IOException e) {
            GLogger.e(TAG, e);
        }
    }

    @Override
    public String toString() {
        return "CloudShareInfo[" + shareType + ", " + mShareItems + ", url=" + imageUrl + ", album=" + cloudAlbumUrl + "]";
    }
}

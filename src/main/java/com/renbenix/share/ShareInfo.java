package com.renbenix.share;

import android.graphics.Bitmap;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.share.util.ShareModuleUtil;

import java.io.IOException;
import java.io.Serializable;

/**
 * What a share of a local photo carries: the image (a file, a bitmap or an uploaded URL), its
 * sound, the photo's place and effect, and the text and screen orientation of the share UI. It
 * travels to the site share page as an Intent extra; the bitmaps stay behind.
 */
public class ShareInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = ShareInfo.class.getSimpleName();

    /**
     * Longest side of the thumbnail that goes with a share to the chat apps.
     */
    private static final int THUMBNAIL_SIZE = 150;

    public ShareType shareType;

    public String imagePath;

    /**
     * Where the image was uploaded to; set for sound photos, which are shared as a link.
     */
    public String imageUrl;

    public transient Bitmap imageBitmap;

    public transient Bitmap thumbnailBitmap;

    public boolean isAudioFile;

    /**
     * The photo's sound (the JSON of its sound sandbox), null for a photo without sound.
     */
    public String soundInfo;

    public int uiOrientation;

    public String uiContent = "";

    /**
     * Appended to uiContent in the text handed to other apps.
     */
    public String uiTag = "";

    /**
     * True when the share starts from the home page guide.
     */
    public boolean fromHomePage;

    public double latitude;

    public double longitude;

    public String address;

    public String effectAlias;

    public String cameraMode;

    public boolean hasLocationInfo() {
        return latitude != 0 || longitude != 0;
    }

    /**
     * Writes imageBitmap to the share file and points imagePath at it; without a bitmap imagePath
     * stays as it is.
     */
    public void genImagePathFromImageBitmap() {
        if (imageBitmap == null || imageBitmap.isRecycled()) {
            return;
        }
        try {
            if (FileUtils.saveBitmap(ShareConstants.NORMAL_SHARE_FILE_PATH, imageBitmap, 95)) {
                imagePath = ShareConstants.NORMAL_SHARE_FILE_PATH;
            }
        } catch (IOException e) {
            GLogger.e(TAG, e);
        }
    }

    /**
     * Makes thumbnailBitmap from the image file, upright and at most THUMBNAIL_SIZE on its longer
     * side; null when the file can't be read.
     */
    public void buildThumbnailBitmap() {
        Bitmap bitmap = ShareModuleUtil.getRotateBitmap(
                ShareModuleUtil.getBitmap(imagePath, THUMBNAIL_SIZE, THUMBNAIL_SIZE), imagePath);
        thumbnailBitmap = scaleDown(bitmap, THUMBNAIL_SIZE);
    }

    /**
     * The bitmap scaled so that its longer side is at most size, or itself when it already is.
     */
    static Bitmap scaleDown(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= size) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * size / longer),
                Math.max(1, bitmap.getHeight() * size / longer), true);
    }
}

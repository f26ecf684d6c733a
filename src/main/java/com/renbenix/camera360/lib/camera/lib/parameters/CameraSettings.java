/*
 * Static helpers that turn the camera's supported picture and preview sizes into choices for the
 * app. Picture lists go through filterPictureSize, which removes sizes whose aspect ratio matches
 * no preview size, sorts them by area and passes them to convertSizeType. convertSizeType builds
 * PicSizeInfo entries with initPictureSizeEntry and marks them valid or invalid in matchLimit;
 * both read the current camera id from the CameraSettingModel and CameraManager singletons.
 * getDefaultPictureSize and getBestPicSize pick a Point size near a pixel limit that matches the
 * screen ratio. getOptimalPreviewSize tries ever wider ratio tolerances through
 * tryGetOptimalPreviewSize before it ignores the ratio altogether.
 */
package com.renbenix.camera360.lib.camera.lib.parameters;

import android.graphics.Point;
import android.hardware.Camera.Size;

import com.renbenix.camera360.lib.camera.lib.CameraManager;
import com.renbenix.lib.UIContants;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 *
 * This class provides util methods and members used by Camera Parameters
 */
public final class CameraSettings {
    private static final String TAG = CameraSettings.class.getSimpleName();
    /**
     * Pixel-area cap of 1,200,000 that the two-argument getOptimalPreviewSize passes on as maxLen.
     */
    public static final int DEFAULT_MAX_PREVIEW_SIZE = 1000 * 1200;
    public static final int PREVIEW_DEFAULT_DEGREE = 90;

    /**
     * Bit flags meant to be OR-ed together; UPDATE_PARAM_ALL is -1, so every bit is set and it
     * tests true against each flag.
     */
    public static final int UPDATE_PARAM_INITIALIZE = 1;
    public static final int UPDATE_PARAM_ZOOM = 1 << 1;
    public static final int UPDATE_PARAM_PICTURE_INFO = 1 << 2;
    public static final int UPDATE_PARAM_PREFERENCE = 1 << 3;
    public static final int UPDATE_PARAM_ALL = -1;

    private static final int MIN_PREVIEW_SIZE = 50000; // w * h, the lowest w * h limit
    /**
     * Upper bound for maxLen in getOptimalPreviewSize, and also the limit getDefaultPictureSize
     * uses when the first size reaches MAX_PICTURE_SIZE.
     */
    private static final int MAX_PREVIEW_SIZE = 1000 * 5000;
    private static final int MIN_PICTURE_SIZE = 1000 * 1000;
    /**
     * Area above which getBestPicSize stops its downward scan, and the first-size area at which
     * getDefaultPictureSize switches its limit.
     */
    private static final int MAX_PICTURE_SIZE = 10000 * 1000;
    private static final float PICTURE_ASPECT_TOLERANCE = 0.05f;
    /**
     * Three widening ratio tolerances, tried in order by getOptimalPreviewSize.
     */
    private static final float PREVIEW_ASPECT_TOLERANCE = 0.01f;
    private static final float PREVIEW_ASPECT_TOLERANCE2 = 0.05f;
    private static final float PREVIEW_ASPECT_TOLERANCE3 = 0.18f;
    private static final float RATIO_16X9 = 16f / 9;
    private static final float RATIO_4X3 = 4f / 3;

    private static final float RATIO_1X1 = 1f;
    private static final float RATIO_3X2 = 3f/2F;
    private static final float RATIO_16X10=16f/10F;
    private static final float RATIO_5X3=5f/3F;




    public enum PictureRatio {
        RATIO_16X9,
        RATIO_4X3,
        RATIO_16X10,
        RATIO_5X3,
        RATIO_3X2,
        RATIO_1X1,
        RATIO_OTHER
    }

    /**
     * Sizes in "widthxheight" text form that filterPictureSizeByPreviewSize always removes, even
     * when their ratio matches a preview size.
     */
    private static final String[] filterSizeList = {"352x288"};

    /**
     * Picture size plus derived data. The outer class writes the fields directly, and only getters
     * are exposed. picTruePix is the raw area, picPix is the rounded value from
     * initPictureSizeEntry, and isValid is set by matchLimit.
     */
    public static class PicSizeInfo {
        private Size picSize;
        private int picPix;
        private int picTruePix = 0;
        private boolean isValid = false;
        private PictureRatio pictureRatio = PictureRatio.RATIO_OTHER;

        public PicSizeInfo() {
        }

        public boolean getIsValid() {
            return isValid;
        }

        public int getPicPix() {
            return picPix;
        }

        public Size getPicSize() {
            return picSize;
        }

        public PictureRatio getPictureRatio() {
            return pictureRatio;
        }
    }

    private CameraSettings() {
    }

    /**
     * Given a outter size info list, this method will convert them into our
     * defined format and return a list of PicSize Info
     *
     * @param rawList raw camera sizes, may be null or empty
     * @return the converted list, or null if rawList is null or empty
     */
    private static List<PicSizeInfo> convertSizeType(List<Size> rawList) {
        // Null or empty input gives null rather than an empty list, so callers must check for
        // null.
        if (rawList == null || rawList.size() <= 0) {
            return null;
        }

        List<PicSizeInfo> result = new ArrayList<CameraSettings.PicSizeInfo>();
        for (Size t : rawList) {
            PicSizeInfo entry = initPictureSizeEntry(t);

            // picPix is 0 for areas of about 50,000 pixels or less (for example 176x144 = 25,344
            // rounds to 0), so such tiny sizes are dropped.
            if (entry.picPix != 0) {
                result.add(entry);
            }

        }
        // MPA limit
        matchLimit(result);
        return result;
    }

    /**
     * Filters picture sizes by the preview aspect ratios and sorts them
     * from largest to smallest.
     *
     * @param pictureSizeList
     * @param previewSize
     * @return
     */
    protected static List<PicSizeInfo> filterPictureSize(List<Size> pictureSizeList, List<Size> previewSize) {

        if (pictureSizeList == null) {
            return null;
        }
        // The copy is taken first because filterPictureSizeByPreviewSize removes entries from the
        // caller's list in place. If nothing survives, the unfiltered copy is used, so the ratio
        // filter never leaves an empty result.
        List<Size> backupPicSize = new ArrayList<Size>(pictureSizeList);

        filterPictureSizeByPreviewSize(previewSize, pictureSizeList);

        if (pictureSizeList.size() <= 0) {
            pictureSizeList = backupPicSize;
        }
        // order list
        Collections.sort(pictureSizeList, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                long p1 = lhs.height * lhs.width;
                long p2 = rhs.height * rhs.width;
                // Positive when rhs is larger, giving largest-area-first order. matchLimit depends
                // on this order when it stops at the first small size and when it keeps the
                // earlier of two duplicates.
                return (int) (p2 - p1);
            }
        });

        return convertSizeType(pictureSizeList);
    }
      /**
     * Removes picture sizes whose aspect ratio matches no preview size,
     * as well as sizes listed in filterSizeList.
     *
     * @param previewSizeList
     * @param pictureSizeList
     */
    private static void filterPictureSizeByPreviewSize(List<Size> previewSizeList, List<Size> pictureSizeList) {
        // Removes through the iterator, so the caller's list itself is changed; previewSizeList
        // must be non-null.
        Iterator<Size> iterator = pictureSizeList.iterator();
        while (iterator.hasNext()) {
            Size pictureSize = iterator.next();
            float picRatio = pictureSize.width * 1f / pictureSize.height;
            boolean hasSameRatio = false;
            for (Size previewSize : previewSizeList) {
                float previewRatio = previewSize.width * 1f / previewSize.height;
                float ratioDelta = Math.abs(picRatio - previewRatio);
                // A picture size is kept when its width/height ratio is within 0.02 of any preview
                // ratio. For example, 4000x3000 (1.333) is kept against a 1440x1080 preview
                // (1.333), while 4000x2250 (1.778) is removed when only 4:3 previews exist.
                if (!(ratioDelta > 0.02f)) {
                    hasSameRatio = true;
                    break;
                }
            }
            // filter out the sizes in filterSizeList
            for(String size : filterSizeList) {
                String picSize = String.format("%dx%d", pictureSize.width, pictureSize.height);
                if (size.equals(picSize)) {
                    // A listed size is removed even when a ratio matched above.
                    hasSameRatio = false;
                    break;
                }
            }
            if (!hasSameRatio) {
                iterator.remove();
            }
        }
    }
    /**
     * Selects the picture size used for id photos.
     *
     * @param pictureSizeList
     * @param previewSize
     * @return
     */
    protected static PicSizeInfo filterPictureSizeForIdPhoto(List<Size> pictureSizeList, List<Size> previewSize) {
        if (pictureSizeList == null) {
            GLogger.i("IdPhotoCamera", "pictureSizeList is null");
            return null;
        }
        if (previewSize == null) {
            GLogger.i("IdPhotoCamera", "picPreviewList is null");
            return null;
        }
        // Same copy-then-fallback as in filterPictureSize, since the filter below edits the
        // caller's list.
        List<Size> backupPicSize = new ArrayList<Size>(pictureSizeList);

        filterPictureSizeByPreviewSize(previewSize, pictureSizeList);

        if (pictureSizeList.size() <= 0) {
            GLogger.i("IdPhotoCamera", "pictureList.size == 0 so return the backupPicSize");
            pictureSizeList = backupPicSize;
        }

        // order list
        Collections.sort(pictureSizeList, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                long p1 = lhs.height * lhs.width;
                long p2 = rhs.height * rhs.width;
                // Ascending by area here, unlike filterPictureSize, so the selection loop below
                // meets the smallest qualifying size first.
                return (int) (p1 - p2);
            }
        });

        List<PicSizeInfo> compareList = new ArrayList<CameraSettings.PicSizeInfo>();

        for (Size t : pictureSizeList) {
            // Built directly rather than through initPictureSizeEntry, so picPix stays 0 and
            // isValid stays false on the returned entry.
            PicSizeInfo entry = new PicSizeInfo();
            entry.picSize = t;
            entry.picTruePix = t.height * t.width;
            entry.pictureRatio = getPictureRadio(t);
            GLogger.i("IdPhotoCamera", "entry.picSize width =" + entry.picSize.width
                    + "entry.picSize height = " + entry.picSize.height);
            GLogger.i("IdPhotoCamera", "entry.pictureRatio" + entry.pictureRatio);

            // get picture ratio
            if (entry.pictureRatio == PictureRatio.RATIO_4X3 && entry.picTruePix >= 800 * 600) {
                // add the enties which we need
                compareList.add(entry);
            }

        }
        // select the best SIZE
        if (compareList.size() > 0) {
            // Candidates are 4:3 sizes of at least 480,000 pixels. The loop returns the smallest
            // one above 5,000,000 pixels, and otherwise the largest. For example, with 1600x1200,
            // 2592x1944 (5,038,848) and 4000x3000 it returns 2592x1944.
            for (int i = 0; i < compareList.size(); i++) {
                if (compareList.get(i).picTruePix > 5 * 1000 * 1000) {
                    PicSizeInfo targetPicture = compareList.get(i);
                    GLogger.i("IdPhotoCamera", "id photo picture size = " + targetPicture.picSize.width + "/" + targetPicture.picSize.height);

                    return targetPicture;
                }
            }
            return compareList.get(compareList.size() - 1);

        } else {
            // No 4:3 size reaches 800x600 in area, so there is no id photo size.
            return null;
        }

    }

    /**
     * Picks the size closest to the pixel limit that matches the screen ratio.
     *
     * @param sizes
     * @param limit
     * @return
     */
    private static Point getBestPicSize(List<Point> sizes, int limit, float screenRatio) {
        int size = sizes.size();
        int realSize = 0;
        // Works on indices and assumes no sort order: realSize is the highest index whose area
        // exceeds limit, or 0 if none does.
        for (int i = size - 1; i >= 0; i--) {
            Point sizeTemp = sizes.get(i);
            if (sizeTemp.x * sizeTemp.y > limit) {
                realSize = i;
                break;
            }
        }

        Point sizeTemp;
        // Scans from realSize toward index 0 and returns the first size matching screenRatio,
        // stopping once an area exceeds MAX_PICTURE_SIZE. For example, sizes [4000x3000,
        // 3264x2448, 2560x1440, 1920x1080] with limit 3,000,000 give realSize 2, and on a 16:9
        // screen the scan returns 2560x1440.
        for (int i = realSize; i >= 0; i--) {
            sizeTemp = sizes.get(i);
            if (sizeTemp.x * sizeTemp.y > MAX_PICTURE_SIZE) {
                break;
            }
            if (isSame(sizeTemp, screenRatio)) {
                return sizeTemp;
            }
        }

        // Then tries higher indices; if no size matches the ratio, the size at realSize is
        // returned.
        for (int i = realSize + 1; i <= size - 1; i++) {
            sizeTemp = sizes.get(i);
            if (isSame(sizeTemp, screenRatio)) {
                return sizeTemp;
            }
        }

        return sizes.get(realSize);
    }

    /**
     * Chooses the default picture size based on the largest size and the screen ratio.
     *
     * @param sizes
     * @param cameraId
     * @return
     */
    protected static Point getDefaultPictureSize(List<Point> sizes, int cameraId) {
        // sizes must be non-empty; the area of its first entry decides the limit.
        Point size = sizes.get(0);
        int pixel = size.x * size.y;
        int limit;

        // The limit is never below 3,000,000. For example, 3264x2448 = 7,990,272 gives 3,995,136,
        // while 4160x3120 = 12,979,200 is at or above MAX_PICTURE_SIZE and gives MAX_PREVIEW_SIZE,
        // 5,000,000.
        if (pixel <= 3000000) {
            limit = 3000000;
        } else if (pixel >= MAX_PICTURE_SIZE) {
            limit = MAX_PREVIEW_SIZE;
        } else {
            limit = pixel / 2;
            if (limit < 3000000) {
                limit = 3000000;
            }
        }

        float screenRatio = RATIO_16X9;
        int screenWidth = UIContants.getDisplaySize().getWidth();
        int screenHeight = UIContants.getDisplaySize().getHeight();
        // The ratio is long side over short side, so screen orientation does not matter, and 16:9
        // is kept when a display dimension is not positive. isSame measures sizes the same way.
        if (screenWidth > 0 && screenHeight > 0) {
            if (screenWidth > screenHeight) {
                screenRatio = screenWidth / (float) screenHeight;
            } else {
                screenRatio = screenHeight / (float) screenWidth;
            }
        }

        GLogger.i(TAG,"Get screen size:" + screenWidth + "/" + screenHeight);

	    return getBestPicSize(sizes, limit, screenRatio);
    }

		/**
     * Given a capability info set, this method will return a optimal preview
     * size with they may be aspect ratio intolerance
     *
     * @param sizes       preview size set
     * @param aspectRatio target aspect ratio
     * @return the best match preview size
     */
    protected static SizeInfo getOptimalPreviewSize(List<Size> sizes, float aspectRatio) {
        return getOptimalPreviewSize(sizes, aspectRatio, DEFAULT_MAX_PREVIEW_SIZE);
    }

    protected static SizeInfo getOptimalPreviewSize(List<Size> sizes, float aspectRatio, int maxLen) {
        // maxLen is a pixel-area cap. Values outside 50,000 to 5,000,000 are replaced by 5,000,000
        // rather than clamped to the nearer bound.
        if (maxLen > MAX_PREVIEW_SIZE || maxLen < MIN_PREVIEW_SIZE) {
            maxLen = MAX_PREVIEW_SIZE;
        }
        if (sizes == null)
            return null;

        Size size = null;
        final SizeInfo info = UIContants.getDisplaySize();

        // The shorter display side is the target compared against each size's height.
        int displayHeight = Math.min(info.getWidth(), info.getHeight());
        // Tolerances of 0.01, 0.05 and then 0.18 are tried in turn, so an exact-ratio size wins
        // over a merely close one even if its height is further from the target.
        size = tryGetOptimalPreviewSize(sizes, aspectRatio, PREVIEW_ASPECT_TOLERANCE,
                displayHeight, maxLen);
        if (size != null) {
            return SizeInfo.parseSize(size);
        }

        size = tryGetOptimalPreviewSize(sizes, aspectRatio, PREVIEW_ASPECT_TOLERANCE2,
                displayHeight, maxLen);
        if (size != null) {
            return SizeInfo.parseSize(size);
        }

        size = tryGetOptimalPreviewSize(sizes, aspectRatio, PREVIEW_ASPECT_TOLERANCE3,
                displayHeight, maxLen);
        if (size != null) {
            return SizeInfo.parseSize(size);
        }
        GLogger.w(TAG, "No preview size match the aspect ratio");

        // Cannot find the one match the aspect ratio. This should not happen.
        // Ignore the requirement.
        int minDiff = Integer.MAX_VALUE;
        for (Size size1 : sizes) {
            int h = size1.width * size1.height;
            if (h > maxLen) {
                continue;
            }

            if (Math.abs(size1.height - displayHeight) < minDiff) {
                size = size1;
                minDiff = Math.abs(size1.height - displayHeight);
            }
        }

        return SizeInfo.parseSize(size);
    }

    /**
     * get Picture Radio including 16*9/4*3/16*10/5*3/3*2/1*1
     *
     * @param size picture size
     * @return
     */
    private static PictureRatio getPictureRadio(Size size) {
        // The ratio is width/height, so a portrait size such as 3000x4000 (0.75) comes back as
        // RATIO_OTHER.
        float ratio = size.width * 1F / size.height;
		
		// Each band is ±0.05 and the first match wins. The 16:10 band (1.55 to 1.65) and the 5:3
		// band (about 1.617 to 1.717) overlap, so a ratio of 1.63 is reported as RATIO_16X10; the
		// check order decides such cases.
		if (ratio >= RATIO_16X9 - 0.05F && ratio <= RATIO_16X9 + 0.05F){ 
            return PictureRatio.RATIO_16X9;
		}
        if (ratio >= RATIO_4X3 - 0.05F && ratio <= RATIO_4X3 + 0.05F) {
            return PictureRatio.RATIO_4X3;
        }else if(ratio >= RATIO_16X10 - 0.05F && ratio <= RATIO_16X10 + 0.05F){
            return PictureRatio.RATIO_16X10;
        }else if(ratio >= RATIO_5X3 - 0.05F && ratio <= RATIO_5X3 + 0.05F){
            return PictureRatio.RATIO_5X3;
        }else if(ratio >= RATIO_3X2 - 0.05F && ratio <= RATIO_3X2 + 0.05F){
            return PictureRatio.RATIO_3X2;
        }else if(ratio >= RATIO_1X1 - 0.05F && ratio <= RATIO_1X1 + 0.05F){
            return PictureRatio.RATIO_1X1;
        }

        return PictureRatio.RATIO_OTHER;
    }

    /**
     * init picture size entry
     *
     * @param size picture size
     * @return
     */
    private static PicSizeInfo initPictureSizeEntry(Size size) {
        PicSizeInfo entry = new PicSizeInfo();
        entry.picSize = size;
        entry.picTruePix = size.width * size.height;
        // The camera id is read from the shared model at call time, so the result depends on which
        // camera is current.
        CameraSettingModel model = CameraSettingModel.instance();
        int cameraId = model.getCameraId();

        if (!CameraManager.instance().isFrontCamera(cameraId)) {
            // picPix is the area in units of 10,000 pixels, rounded. Rear sizes above 1,000,000
            // round to whole megapixels (4000x3000 gives 1200; 1920x1080 = 2,073,600 gives 200),
            // and the rest round to tenths (1280x720 = 921,600 gives 90).
            if (entry.picTruePix > 1000000) {
                entry.picPix = 100 * (int) Math.rint(entry.picTruePix / 1000000f);
            } else {
                entry.picPix = 10 * (int) Math.rint(entry.picTruePix / 100000f);
            }
        } else {
            // The front camera always rounds to tenths, so 1920x1080 gives 210 here.
            entry.picPix = 10 * (int) Math.rint(entry.picTruePix / 100000f);
        }
        // judge whether the picture size is 16/9, 4/3, 16/10, 5/3, 3/2, 1/1, other
        entry.pictureRatio = getPictureRadio(size);

        return entry;
    }

    /**
     * True when the size's long-over-short ratio is within PICTURE_ASPECT_TOLERANCE (0.05) of
     * screenRatio, for either orientation.
     */
    private static boolean isSame(Point sizeTemp, float screenRatio) {
        float ratio = sizeTemp.x / (float) sizeTemp.y;
        if (sizeTemp.y > sizeTemp.x) {
            ratio = sizeTemp.y / (float) sizeTemp.x;
        }
        return Math.abs(ratio - screenRatio) < PICTURE_ASPECT_TOLERANCE;
    }

    /**
     * MP limit, make sure that at least one small picture size is valid
     * and drop duplicates of the same pixel count and ratio.
     *
     * @param infoList
     */
    private static void matchLimit(List<PicSizeInfo> infoList) {

        boolean atLeast1Mpa = true;
        // support all photo sizes in front camera.
        CameraSettingModel model = CameraSettingModel.instance();
        int cameraId = model.getCameraId();

        // Expects the largest-first order from filterPictureSize. Large sizes, and every size on a
        // front camera, are marked valid. On a rear camera the scan stops at the first size with
        // picPix of 100 or less and a known ratio, marking only that one valid, so later, smaller
        // sizes stay invalid.
        for (PicSizeInfo t : infoList) {
            if (t.picPix <= 100 && (!CameraManager.instance().isFrontCamera(cameraId))) {
                if (t.pictureRatio != PictureRatio.RATIO_OTHER) {
                    t.isValid = true;
                    atLeast1Mpa = false;
                    break;
                }
            } else {
                t.isValid = true;
            }
        }

        // If no small size had a known ratio, the first small size of any ratio is made valid so a
        // rear camera still offers one.
        if (atLeast1Mpa && (!CameraManager.instance().isFrontCamera(cameraId))) {
            for (PicSizeInfo t : infoList) {
                if (t.picPix <= 100) {
                    t.isValid = true;
                    break;
                }
            }

        }

        // A later entry with the same picPix and ratio as an earlier one is marked invalid, and
        // the earlier entry is left as it is, even when it is itself invalid.
        for (int i = 0; i < infoList.size() - 1; i++) {
            PicSizeInfo t1 = infoList.get(i);
            for (int j = i + 1; j < infoList.size(); j++) {
                PicSizeInfo t2 = infoList.get(j);
                if (t1.picPix == t2.picPix) {
                    if (t1.pictureRatio.equals(t2.pictureRatio)) {
                        t2.isValid = false;
                    }
                }
            }
        }
    }

    /**
     * Finds the size within the ratio tolerance whose height is closest to targetHeight.
     *
     * @param sizes
     * @param targetRatio
     * @param ratioTolerance
     * @param targetHeight
     * @return
     */
    private static Size tryGetOptimalPreviewSize(List<Size> sizes, float targetRatio
            , float ratioTolerance, int targetHeight, int maxLen) {
        Size optimalSize = null;

        int minDiff = Integer.MAX_VALUE;

        for (Size size : sizes) {
            int h = size.width * size.height;

            // The minimum height is half the target, capped at 360: a target of 1080 gives 360,
            // and a target of 600 gives 300.
            int min = targetHeight / 2;

            if (min > 360) {
                min = 360;
            }

            if (h > maxLen || size.height < min) {
                continue;
            }

            float ratio = size.width / (float) size.height;
            if (Math.abs(ratio - targetRatio) > ratioTolerance)
                continue;

            // Strict less-than keeps the earlier size on ties, and null is returned if nothing
            // qualifies. For example, with target 1080, ratio 16/9, tolerance 0.01 and maxLen
            // 1,200,000, 1920x1080 is skipped for its area of 2,073,600, and 1280x720 (height
            // difference 360) beats 960x540 (difference 540).
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        return optimalSize;
    }
}

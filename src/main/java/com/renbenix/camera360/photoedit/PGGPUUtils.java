/*
 * Works out how to crop a picture to a chosen frame ratio (codes 1 = 16:9, 2 = 4:3, 3 = 3:2, 4 =
 * 1:1), and writes Exif into a saved effect file. The crop comes back in one of three forms: a
 * command fragment, a float ratio or a normalized PGRect. Each ratio helper first swaps the size
 * so the width is the longer side. It then returns null or 0 when the picture already matches the
 * target within DEVIATION, which callers treat as "no crop". Orientation 90 or 270 flips the
 * string and float results to portrait. writeExifInfo fills in missing Exif on the PictureInfo
 * before writing, and removes the temp file in a finally block.
 */
package com.renbenix.camera360.photoedit;

import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.lib.image.Exif;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;

import us.renbenix.androidsdk.PGRect;

public final class PGGPUUtils {
    private static final String TAG = PGGPUUtils.class.getSimpleName();

    private PGGPUUtils() {
    }

    /**
     * Tolerance for isEqual: 1920x1080 gives 1.7778 and matches 16:9, while 4:3 (1.3333) and 3:2
     * (1.5) are far more than this apart.
     */
    private static final float DEVIATION = 0.002f;

    /**
     * 获取CPU版拼图FrameCMD
     *
     * @param ratio frame ratio type: 1 = 16:9, 2 = 4:3, 3 = 3:2, 4 = 1:1
     */
    public static String getCPUPicFrame(int ratio, int orientation, SizeInfo size) {
        // Ratio code 0 means no frame, so no fragment is produced.
        if (ratio == 0 || !SizeInfo.isValidSize(size)) {
            return null;
        }

        int w, h;
        w = size.getWidth();
        h = size.getHeight();
        // Swap so w is the long side, whichever way the size is reported; for example 3000x4000
        // becomes w=4000, h=3000, so cutRatio is 1.3333.
        if (w < h) {
            w = size.getHeight();
            h = size.getWidth();
        }
        float rat = 0;
        float cutRatio = (float) w / (float) h;
        switch (ratio) {
            case 1:
                rat = 16.0f / 9.0f;
                break;
            case 4:
                rat = 1.0f;
                break;
            case 2:
                rat = 4.0f / 3.0f;
                break;
            case 3:
                rat = 3.0f / 2.0f;
                break;
            default:
                return null;
        }
        if (rat < 0.01f) {
            return null;
        }

        // A picture already at the target needs no crop; for example 4000x3000 with ratio 2
        // returns null.
        if (isEqual(cutRatio, rat)) {
            return null;
        }
        // For rotations 90 and 270 the pair is swapped to match the upright picture; 1:1 needs no
        // swap.
        switch (ratio) {
            case 1:
                if (orientation == 90 || orientation == 270) {
                    return ";cutratio=9,16";
                }
                return ";cutratio=16,9";
            case 4:
                return ";cutratio=1,1";
            case 2:
                if (orientation == 90 || orientation == 270) {
                    return ";cutratio=3,4";
                }
                return ";cutratio=4,3";
            case 3:
                if (orientation == 90 || orientation == 270) {
                    return ";cutratio=2,3";
                }
                return ";cutratio=3,2";
        }
        return null;
    }

    /**
     * Float form of getCPUPicFrame, returning 0 wherever that method returns null. For example,
     * ratio 1 with orientation 90 on 4000x3000 gives rat 1.7778 against cutRatio 1.3333, so it
     * returns 1/1.7778 = 0.5625.
     */
    public static float getCpuPicFramef(int ratio, int orientation, SizeInfo size) {
        float rat = 0;
        if (ratio == 0 || !SizeInfo.isValidSize(size)) {
            return 0;
        }
        int w, h;
        w = size.getWidth();
        h = size.getHeight();
        if (w < h) {
            w = size.getHeight();
            h = size.getWidth();
        }
        float cutRatio = (float) w / (float) h;
        switch (ratio) {
            case 1:
                rat = 16.0f / 9.0f;
                break;
            case 4:
                rat = 1;
                break;
            case 2:
                rat = 4.0f / 3.0f;
                break;
            case 3:
                rat = 3.0f / 2.0f;
                break;
        }
        // An unknown ratio code has no case above, so rat stays 0 and the method returns here.
        if (rat < 0.01f) {
            return 0;
        }
        if (isEqual(cutRatio, rat)) {
            return 0;
        }
        if (orientation == 90 || orientation == 270) {
            return 1 / rat;
        }
        return rat;
    }

    /**
     * 获取相框区域
     */
    protected static PGRect getPictureFrameRect(SizeInfo pictureSize, int frameRatio, int orientation) {
        // Returns the area to keep as fractions of the picture. Invalid sizes, code 0, unknown
        // codes and pictures already at the target ratio all give null.
        if (!SizeInfo.isValidSize(pictureSize) || frameRatio == 0) {
            return null;
        }
        float width = pictureSize.getWidth();
        float height = pictureSize.getHeight();

        if (width < height) {
            width = pictureSize.getHeight();
            height = pictureSize.getWidth();
        }
        float originalRatio = width / height;
        float targetRatio = 0;
        switch (frameRatio) {
            case 4:
                targetRatio = 1;
                break;
            case 1:
                // 1920/1080 is the same value as 16/9.
                targetRatio = 1920f / 1080f;
                break;
            case 3:
                targetRatio = 3 / 2f;
                break;
            case 2:
                targetRatio = 4 / 3f;
                break;
            default:
                return null;
        }
        if (isEqual(originalRatio, targetRatio)) {
            return null;
        }

        float padHeight;
        float padWidth;

        PGRect rectf;
        // The picture is wider than the target, so the long side is trimmed. For example 4000x3000
        // to 1:1 gives pad = (1 - 1/1.3333)/2 = 0.125. With orientation 0 or 180 the pad goes into
        // the first and third arguments, otherwise into the second and fourth.
        if (originalRatio > targetRatio) {
            padHeight = (1f - targetRatio / originalRatio) / 2;
            if (orientation % 180 == 0) {
                rectf = new PGRect(padHeight, 0, 1 - padHeight, 1);
            } else {
                rectf = new PGRect(0, padHeight, 1, 1 - padHeight);
            }
        } else {
            // The picture is narrower than the target. For example 4000x3000 to 16:9 gives pad =
            // (1 - 1.3333/1.7778)/2 = 0.125, applied on the other axis pair.
            padWidth = (1f - originalRatio / targetRatio) / 2;
            if (orientation % 180 == 0) {
                rectf = new PGRect(0, padWidth, 1, 1 - padWidth);
            } else {
                rectf = new PGRect(padWidth, 0, 1 - padWidth, 1);
            }
        }
        return rectf;
    }

    /**
     * Ratio comparison shared by the three crop helpers to detect "already at target".
     */
    public static boolean isEqual(float left, float right) {
        return Math.abs(left - right) <= DEVIATION;
    }

    /**
     * CPU版本添加exif信息
     */
    protected static boolean writeExifInfo(PictureInfo info, byte[] data, String mTempSavePath) {
        // Exif is read only when the info has none yet: from the in-memory JPEG bytes if given,
        // otherwise from the original file.
        if (info.getExifData() == null) {
            if (data != null) {
                info.setExifData(Exif.getExifData(data));
            } else {
                info.setExifData(Exif.getExifData(info.getOrgPath()));
            }
        }
        byte[] result = Exif.getDefaultPGExifData(info, 0);
        boolean success = true;
        // If writing Exif fails, the temp file is copied unchanged, so the effect file exists
        // without the new Exif; if the copy fails too, false is returned.
        try {
            Exif.exifToJpegFile(mTempSavePath, info.getEffectPath(), result);
        } catch (IOException e) {
            GLogger.e(TAG, e);
            try {
                FileUtils.copySingleFile(mTempSavePath, info.getEffectPath());
            } catch (IOException ignored) {
                success = false;
            }
        } finally {

            // The temp file is removed on success and on failure alike, so callers must not read
            // mTempSavePath afterwards.
            File socFile = new File(mTempSavePath);
            if (socFile.exists()) {
                socFile.delete();
            }
        }
        return success;
    }
}

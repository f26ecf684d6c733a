/*
 * Decodes each photo path into a PuzzlePhotoDrawable, with a power-of-two sample size chosen so
 * each photo roughly fits a 3:4 slot. The slot has twice an equal share of the maxWidth by
 * maxHeight area, so photos are decoded larger than the area strictly needs.
 */
package com.renbenix.camera360.puzzle.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbenix.album.utils.Utils;
import com.renbenix.camera360.puzzle.view.PuzzlePhotoDrawable;

import java.util.ArrayList;
import java.util.List;

public class PuzzleDrawableFactory {

    /**
     * @param paths 图片列表
     * @param rotates 图片角度
     * @param maxWidth 最大宽
     * @param maxHeight 最大高
     * @return 按约定大小缩放的图片
     */
    public static List<PuzzlePhotoDrawable> getPuzzlePhotoDrawables(List<String> paths, List<Integer> rotates, int maxWidth, int maxHeight) {

        List<PuzzlePhotoDrawable> list = new ArrayList<PuzzlePhotoDrawable>();

        // 按比例 w : h = 3 : 4 ，计算单张宽高，减策略，故扩大
        int singleWidth = new Long(Math.round(Math.sqrt(2.0f * (0.75f * maxHeight * maxWidth) / paths.size()))).intValue();
        int singleHeight = Math.round(singleWidth * 4 / 3.0f);

        for (int i = 0; i < paths.size(); i++) {

            // 读取每个位置的数据
            String path = paths.get(i);
            int rotate = 0;
            if (null != rotates) {
                // When given, rotates needs at least as many entries as paths; when null, every
                // photo is treated as unrotated.
                rotate = rotates.get(i);
            }

            PuzzlePhotoDrawable drawable = new PuzzlePhotoDrawable();

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);

            double scale = 0;
            if (rotate == 90 || rotate == 270) {
                // For 90 and 270 degrees the stored height lies along the slot width, so the axes
                // are compared crosswise. Example: a 4000x3000 unrotated photo against 707x943
                // gives rounded ratios 6 and 3, and the smaller, 3, is used.
                scale = Math.min(Math.round((float) opts.outHeight / singleWidth), Math.round((float) opts.outWidth / singleHeight));
            } else {
                scale = Math.min(Math.round((float) opts.outWidth / singleWidth), Math.round((float) opts.outHeight / singleHeight));
            }

            // A photo smaller than the slot rounds to 0, so the ratio is held at 1 before it goes
            // to nextPowerOf2.
            scale = Math.max(scale, 1);
            opts.inSampleSize = Utils.nextPowerOf2((int)scale);

            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);

            drawable.setBitmap(bitmap, rotate);

            list.add(drawable);
        }

        return list;
    }
}

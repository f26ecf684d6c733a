/*
 * Computes the size a source takes when scaled uniformly against a bound, in two ways that differ
 * only in which per-axis factor wins. The larger factor covers the bound and overflows one side,
 * for centre crop, while the smaller fits inside it. Both methods log inputs, factors and result.
 */
package com.renbenix.lib.util;

import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.Camera360Lib.log.GLogger;

public class MathUtils {

    private static final String TAG = MathUtils.class.getSimpleName();

    /**
     * 中央裁剪后的尺寸, 中央裁剪有两种方式
     * 1. 根据宽度计算高度
     * 2. 根据高度计算宽度
     */
    public static SizeInfo scaleSizeByCenterCrop(SizeInfo srcSize, SizeInfo boundSize) {
        GLogger.i(TAG, "srcSize:" + srcSize.getWidth() + "/" + srcSize.getHeight()
                + ", boundSize:" + boundSize.getWidth() + "/" + boundSize.getHeight());
        // Float division keeps fractional factors; a zero source side gives Infinity or NaN
        // instead of an exception.
        float scaleWidth = boundSize.getWidth() / (float) (srcSize.getWidth());
        float scaleHeight = boundSize.getHeight() / (float) (srcSize.getHeight());
        GLogger.i(TAG, "Compute scale:" + scaleWidth + "/" + scaleHeight);
        int outWidth, outHeight;
        // For 320x480 into 720x1280 the factors are 2.25 and about 2.667, so this takes the height
        // branch: 1280 high and 853 wide, covering the bound. Equal factors also go here.
        if (scaleWidth > scaleHeight) {
            // 根据宽度计算高度
            outWidth = boundSize.getWidth();
            // The cast truncates, so 853.33 becomes 853 and the result can fall a pixel short of
            // exact proportion.
            outHeight = (int) (scaleWidth * srcSize.getHeight());
            GLogger.i(TAG, "Compute size according to width:" + outWidth + "/" + outHeight);
        } else {
            // 根据高度计算宽度
            outHeight = boundSize.getHeight();
            outWidth = (int) (scaleHeight * srcSize.getWidth());
            GLogger.i(TAG, "Compute size according to height:" + outWidth + "/" + outHeight);
        }
        return new SizeInfo(outWidth, outHeight);
    }

    /**
     * 缩放到边界内的尺寸,不是中央裁剪，按较小的缩放比例缩放，使一边等于boundSize的对应边，
     * 另一边不超过boundSize的对应边
     */
    public static SizeInfo scaleSizeToBound(SizeInfo srcSize, SizeInfo boundSize) {
        GLogger.i(TAG, "srcSize:" + srcSize.getWidth() + "/" + srcSize.getHeight()
                + ", boundSize:" + boundSize.getWidth() + "/" + boundSize.getHeight());
        float scaleWidth = boundSize.getWidth() / (float) (srcSize.getWidth());
        float scaleHeight = boundSize.getHeight() / (float) (srcSize.getHeight());
        GLogger.i(TAG, "Compute scale:" + scaleWidth + "/" + scaleHeight);
        int outWidth, outHeight;
        // The same 320x480 into 720x1280 takes the width branch here, giving 720 by 1080, which
        // fits inside the bound.
        if (scaleWidth < scaleHeight) {
            // 根据宽度计算高度
            outWidth = boundSize.getWidth();
            outHeight = (int) (scaleWidth * srcSize.getHeight());
            GLogger.i(TAG, "Compute size according to width:" + outWidth + "/" + outHeight);
        } else {
            // 根据高度计算宽度
            outHeight = boundSize.getHeight();
            outWidth = (int) (scaleHeight * srcSize.getWidth());
            GLogger.i(TAG, "Compute size according to height:" + outWidth + "/" + outHeight);
        }
        return new SizeInfo(outWidth, outHeight);
    }
}

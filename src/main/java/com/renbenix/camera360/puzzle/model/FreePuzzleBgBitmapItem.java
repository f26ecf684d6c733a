/*
 * Plain holder for one free-puzzle background cloth: a local thumbnail path, a local path to the
 * full image, and a flag saying whether the full image is present locally.
 */
package com.renbenix.camera360.puzzle.model;

/**
 * 解析自由拼图背景布的解析对象
 *
 */
public class FreePuzzleBgBitmapItem {

    /**
     * 自由拼图背景布的缩略图的本地保存路径
     */
    private String mFreePuzzleBgMinBitmapPath;

    /**
     * 自由拼图背景布的原图的本地保存路径
     */
    private String mFreePuzzleBgOrgBitmapPath;

    /**
     * 本地是否已有相关的背景布图片
     */
    private boolean mIsHasOrgBitmap = true;

    public String getFreePuzzleBgMinBitmapPath() {
        return mFreePuzzleBgMinBitmapPath;
    }

    public String getFreePuzzleBgOrgBitmapPath() {
        return mFreePuzzleBgOrgBitmapPath;
    }

    public boolean isHasOrgBitmap() {
        return mIsHasOrgBitmap;
    }

    /**
     * Despite its parameter name, this sets the thumbnail path that getFreePuzzleBgMinBitmapPath
     * returns.
     */
    public void setFreePuzzleBgMinBitmapPath(String bgOrgBitmapPath) {
        this.mFreePuzzleBgMinBitmapPath = bgOrgBitmapPath;
    }

    public void setFreePuzzleBgOrgBitmapPath(String bgFinalBitmapPath) {
        this.mFreePuzzleBgOrgBitmapPath = bgFinalBitmapPath;
    }

    public void setIsHasOrgBitmap(boolean hasOrgBitmap) {
        this.mIsHasOrgBitmap = hasOrgBitmap;
    }

}

package com.renbenix.lib.util;

public class MathUitls {

    /**
     * clipInfo 是保存中央裁剪的坐标的结果值，目前提供的算法是<br/>
     *
     * (1) srcSize < bound 情况 <br/>
     * x坐标为0，y坐标为中央值，边长为srcSize<br/>
     * (2) 其他情况<br/>
     * x坐标为中央值，y坐标为0，边长为bound<br/>
     *
     * @param srcSize   原始的图片尺寸
     * @param bound     裁剪的边长
     * @return  中央的裁剪占位
     **/
    public static ClipInfo getCenterClipInfo(int srcSize, int bound) {

        ClipInfo clipInfo = new ClipInfo();

        int diff = Math.abs(bound-srcSize);
        // (1) 原始值小于裁剪边长的情况
        if (srcSize < bound) {
            clipInfo.set(0, diff>>1, srcSize);
        }
        else {
            clipInfo.set(diff>>1, 0, bound);
        }

        return clipInfo;
    }


    // ///////////////////////////////////////////////////////////////////////////////
    // Inner Class
    // ///////////////////////////////////////////////////////////////////////////////

    /** 一个裁剪的信息，包含裁剪的起点坐标和边长 **/
    public static class ClipInfo {
        public int x;
        public int y;

        /** 尺寸   **/
        // 相当于是x+size,y+size的位置
        public int size;

        public void set(int x, int y, int size) {

            this.size = size;
            this.x = x;
            this.y = y;
        }
    }
}

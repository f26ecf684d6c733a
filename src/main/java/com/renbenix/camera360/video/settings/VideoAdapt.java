/*
 * Describes one device's video settings entry, as filled in from online JSON by
 * VideoBussinessSettingModel. It holds a model name, an API-level range min..max that is checked
 * against Build.VERSION.SDK_INT, quality codes to hide, and a support string. The four support
 * checks read characters 0 to 3 of that string, and each reports unsupported only when its
 * character is '0'.
 */
package com.renbenix.camera360.video.settings;

/**
 * support 各位：1 缩放，2 截图，3 拍照，4 保持相机；'0' 表示不支持
 */
public class VideoAdapt {
    private int[] unSupQuality;
    private String model;
    private int min=9;
    private int max=Integer.MAX_VALUE;
    private String support = null;

    public int[] getUnSupQuality() {
        return unSupQuality;
    }

    public void setUnSupQuality(int[] unSupQuality) {
        this.unSupQuality = unSupQuality;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public String getSupport() {
        return support;
    }

    public void setSupport(String support) {
        this.support = support;
    }

    public boolean isZoomSupport(){
        // A null or too-short string counts as supported. For example "1110" turns off only
        // keeping the camera, and "0" turns off only zoom.
        return support==null||support.length()<1||support.charAt(0)!='0';
    }
    public boolean isScreenShot(){
        return support==null||support.length()<2||support.charAt(1)!='0';
    }
    public boolean isSupportTakePic(){
        return support==null||support.length()<3||support.charAt(2)!='0';
    }
    public boolean isSupportKeepCamera(){
        return support==null||support.length()<4||support.charAt(3)!='0';
    }
}

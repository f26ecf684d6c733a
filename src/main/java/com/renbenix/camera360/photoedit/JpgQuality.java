/*
 * Reads the JPEG quality from camera preferences as a string, defaulting to 90; 100 is lowered to
 * 95, and an unparsable value gives 90.
 */
package com.renbenix.camera360.photoedit;

import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;

/**
 * jpg质量
 *
 */
public final class JpgQuality {

    private JpgQuality() {
    }

    /**
     * 取图片的Jpg质量(由设置界面决定)(SDK必须的jpg的质量，传给引擎，决定jpg的大小)
     */
    public static int getGPUJpgQuality() { 
        PGCameraPreferences pref = PGCameraPreferences.get();
        int quality = 90;
        if (pref != null) {
            try {
                String str = pref.getString("pref_camera_jpegquality_key", quality + "");
                quality = Integer.parseInt(str);
                if (quality == 100) {
                    quality = 95;
                }
            } catch (Exception e) {
                quality = 90;
            }
        }
        return quality;
    }
}

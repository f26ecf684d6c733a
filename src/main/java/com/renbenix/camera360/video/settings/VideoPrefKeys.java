/*
 * Key strings shared by the video preference map and group; the private constructor keeps the
 * class from being instantiated.
 */
package com.renbenix.camera360.video.settings;

public class VideoPrefKeys {

    private VideoPrefKeys() {
    }

    public static final String KEY_VIDEO_QUALITY = "pref_video_quality_key";
    public static final String KEY_VIDEO_FLASH_MODE = "pref_video_flashmode_key";
}

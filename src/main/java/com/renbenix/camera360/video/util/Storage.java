package com.renbenix.camera360.video.util;

import com.renbenix.camera360.gallery.temps.RenbenixEnvironment;
import com.renbenix.camera360.video.settings.VideoBussinessSettingModel;

/**
 * Free space where videos are saved.
 */
public class Storage {

    /**
     * @return the available bytes in the video save directory, or -1 (not mounted or not
     * writable), -2 (storage being checked), -3 (size unknown), as RenbenixEnvironment gives them.
     */
    public static long getAvailableSpace() {
        return RenbenixEnvironment.getAvailableSpace(VideoBussinessSettingModel.instance().getVideoSavePath());
    }
}

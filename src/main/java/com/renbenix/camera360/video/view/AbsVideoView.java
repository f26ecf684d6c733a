/*
 * Defines the view layer of the video capture screen: subclasses update the top menu bar and
 * switch the layout for recording, and report user actions as integer codes through
 * VideoViewActionListener.
 */
package com.renbenix.camera360.video.view;

import android.app.Activity;

public abstract class AbsVideoView{

    protected abstract void updateTopMenuBar(Activity activity, boolean front, boolean flashBtn, boolean reviewBtn, boolean uploadFlag);
    protected abstract void updateVideoView(boolean isRecording);


    /**
     * Each ACTION_ constant is a distinct int passed as actionMsg, and param carries any extra
     * data; for ACTION_ADVANCE_PARAM it is null.
     */
    public interface VideoViewActionListener{

        public static final int ACTION_TOP_MENU_CLICK = -1;
        public static final int ACTION_CLOUD = 0;
        public static final int ACTION_SWITCH_CAMERA = 1;
        public static final int ACTION_FLASH = 2;
        public static final int ACTION_OTHER_SETTING = 3;
        public static final int ACTION_ENTER_GALLERY = 4;
        public static final int ACTION_PAUSE_VIDEO_RECORDING= 5;
        public static final int ACTION_SHUTTER_BTN = 6;
        public static final int ACTION_TAKE_PICTURE = 7;
        public static final int ACTION_MODE = 8;
        public static final int ACTION_TIMER = 9;
        public static final int ACTION_VIDEO_QUALITY = 10;
        public static final int ACTION_PERSONAL_CENTER = 11;
        public static final int ACTION_CAMERA_STORE = 12;
        public static final int ACTION_ADVANCE_PARAM = 13;

        public void onActionPerformed(int actionMsg, Object param);
    }

}

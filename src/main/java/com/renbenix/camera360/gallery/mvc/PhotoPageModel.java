/*
 * Holds the picture being shown and plays the sound recorded with it through one
 * RecMicToMp3Proxyer. onCreate creates the player and onDestroy releases it. playCurrSound,
 * setListener and stopCurrSound use the player without a null check, so they must run between
 * those two calls. prepareSoundPhoto must supply the picture before playCurrSound can look for a
 * file. The sound file is found from the picture's taken time: an mp3 file is tried first, then a
 * pcm file.
 */
package com.renbenix.camera360.gallery.mvc;

import com.renbenix.camera360.base.BaseActivity;
import com.renbenix.camera360.gallery.temps.SandBox;
import com.renbenix.camera360.gallery.util.RecMicToMp3Proxyer;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;

public class PhotoPageModel {

    private final static String TAG = PhotoPageModel.class.getSimpleName();

    private static final int AUTO_PLAY_SOUND_DELAY_MILLIS = 500;

    private static final int MSG_AUTO_PLAY_SOUND = 3;

    private PictureInfo mPictureInfo = null;

    private BaseActivity mActivity;

    /**
     * ID of photo when play a record sound
     */
    private long mPlayedSoundID = -1;

    /**
     * used for playing the recorded sound (mp3 or pcm)
     */
    private RecMicToMp3Proxyer mRecMicToMp3Proxyer;


    public PhotoPageModel(BaseActivity context) {
        mActivity = context;
    }

    public void checkAndStopCurrPlayingSound() {
        // Acts only when a player exists and is playing, so calling it before onCreate or after
        // onDestroy does nothing.
        if (mRecMicToMp3Proxyer != null && mRecMicToMp3Proxyer.isPlaying()) {
            mRecMicToMp3Proxyer.stop();
        }
    }

    public boolean isPlaying() {
        if (mRecMicToMp3Proxyer == null)
            return false;
        return mRecMicToMp3Proxyer.isPlaying();
    }

    public void onCreate() {
        mRecMicToMp3Proxyer = new RecMicToMp3Proxyer();
    }

    public void onDestroy() {
        if (mRecMicToMp3Proxyer != null) {
            mRecMicToMp3Proxyer.release();
            // Cleared so that isPlaying reports false after release.
            mRecMicToMp3Proxyer = null;
        }
    }

    public void onResume() {

    }

    public boolean playCurrSound() {
        if (mPictureInfo == null) {
            GLogger.e(TAG, " Current project is null , do not play sound .");
            return false;
        }

        // The taken time is the sound's key: it is handed to the player and used to build both
        // candidate file paths.
        mPlayedSoundID = mPictureInfo.getTakenTime();
        mRecMicToMp3Proxyer.setTimestamp(mPlayedSoundID);
        String path = null;
        String tmp = SandBox.getMp3Path(mPlayedSoundID);
        if (new File(tmp).exists()) {
            mRecMicToMp3Proxyer.setAudioFile(tmp, true, null);
            path = tmp;
        } else {
            // With no mp3 file, the pcm file is tried instead; only in this case is the picture's
            // EXIF data passed to the player.
            tmp = SandBox.getPcmPath(mPlayedSoundID);
            if (new File(tmp).exists()) {
                mRecMicToMp3Proxyer.setAudioFile(tmp, false, mPictureInfo.getExif());
                path = tmp;
            }
        }

        // Neither file exists, so nothing plays and false is returned, although mPlayedSoundID
        // already holds the new time.
        if (path == null) {
            GLogger.e(TAG, " no sound found : " + mPictureInfo);
            return false;
        }

        mRecMicToMp3Proxyer.play();
        GLogger.i(TAG, " --- ready play sound : " + path);
        return true;
    }

    public void prepareSoundPhoto(PictureInfo pictureInfo) {
        mPictureInfo = pictureInfo;
    }

    public void setListener(RecMicToMp3Proxyer.OnSoundPlayCompletedListener listener) {
        mRecMicToMp3Proxyer.setOnPlayCompletedListener(listener);
    }

    public void stopCurrSound() {
        mRecMicToMp3Proxyer.stop();
        GLogger.i(TAG, " --- stop play sound ");
    }

}

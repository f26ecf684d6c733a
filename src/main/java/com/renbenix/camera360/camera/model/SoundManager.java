package com.renbenix.camera360.camera.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.renbenix.Camera360Lib.log.GLogger;

/**
 * The camera's sounds and ringer: focus and timer beeps, the volume keys when they only set the
 * volume, and the ringer mode that a silent shot turns off and back on.
 */
public class SoundManager {

    private static final String TAG = "SoundManager";
    private static SoundManager sInstance;

    private final AudioManager mAudioManager;
    private ToneGenerator mToneGenerator;
    /** Ringer mode of the system when the camera came to front, -1 before. */
    private int mSysRingerMode = -1;

    private SoundManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized SoundManager getSoundManager(Context context) {
        if (sInstance == null) {
            sInstance = new SoundManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void playFocusSound() {
        playTone(ToneGenerator.TONE_PROP_ACK);
    }

    public void playTimerSound() {
        playTone(ToneGenerator.TONE_PROP_BEEP);
    }

    private synchronized void playTone(int tone) {
        try {
            if (mToneGenerator == null) {
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME / 2);
            }
            mToneGenerator.startTone(tone, 150);
        } catch (RuntimeException e) {
            GLogger.e(TAG, "no tone: " + e);
        }
    }

    /**
     * Frees the tone player; the next sound makes a new one.
     */
    public synchronized void release() {
        if (mToneGenerator != null) {
            mToneGenerator.release();
            mToneGenerator = null;
        }
    }

    /**
     * A volume key that neither shoots nor zooms turns the media volume up or down.
     */
    public void volumeAdjustment(boolean up) {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    public void saveSysRingerMode() {
        mSysRingerMode = mAudioManager.getRingerMode();
    }

    /**
     * Puts back the ringer mode saved when the camera came to front.
     */
    public void restoreSysRingerMode() {
        restoreRingerMode();
    }

    /**
     * After a silent shot: the ringer goes back to the saved system mode.
     */
    public void restoreRingerMode() {
        if (mSysRingerMode != -1 && mAudioManager.getRingerMode() != mSysRingerMode) {
            setRingerMode(mSysRingerMode);
        }
    }

    public void setRingerMode(int ringerMode) {
        try {
            mAudioManager.setRingerMode(ringerMode);
        } catch (SecurityException e) {
            GLogger.e(TAG, "ringer mode not allowed: " + e);
        }
    }
}

package com.renbenix.camera360.gallery.util;

import android.media.MediaPlayer;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.android.mp3recvoice.RecMicToMp3;
import com.renbenix.camera360.save.sandbox.SoundSandBoxInfo;

/**
 * Plays the sound recorded with a photo through RecMicToMp3: an mp3 file through its media
 * player, a raw pcm file through its audio track with the format kept in the photo's exif JSON.
 * The listener hears when playing ends or fails.
 */
public class RecMicToMp3Proxyer {
    public static final String TAG = "RecMicToMp3Proxyer";

    public interface OnSoundPlayCompletedListener {
        public void onPlayCompleted();

        public void onPlayError();
    }

    private final RecMicToMp3 mPlayer = RecMicToMp3.getInstance();
    private OnSoundPlayCompletedListener mListener;
    private String mAudioFile;
    private boolean mIsMp3;
    private SoundSandBoxInfo mPcmInfo;
    private long mTimestamp;
    private volatile boolean mPlaying;
    private boolean mPlayingMp3;

    public void setOnPlayCompletedListener(OnSoundPlayCompletedListener listener) {
        mListener = listener;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * The file to play next; for pcm, exif is the photo's JSON holding the sample format.
     */
    public void setAudioFile(String path, boolean isMp3, String exif) {
        mAudioFile = path;
        mIsMp3 = isMp3;
        mPcmInfo = isMp3 ? null : SoundSandBoxInfo.json2SoundInfo(exif);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    private void onDone(boolean error) {
        mPlaying = false;
        OnSoundPlayCompletedListener listener = mListener;
        if (listener == null) return;
        if (error) {
            listener.onPlayError();
        } else {
            listener.onPlayCompleted();
        }
    }

    public void play() {
        if (mAudioFile == null) return;
        stop();
        mPlaying = true;
        mPlayingMp3 = mIsMp3;
        try {
            if (mIsMp3) {
                mPlayer.playMp3File(mAudioFile, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        onDone(false);
                    }
                }, new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        onDone(true);
                        return true;
                    }
                });
            } else if (mPcmInfo != null) {
                mPlayer.playPcmFile(mAudioFile, mPcmInfo.getSampleRate(), mPcmInfo.getChannel(),
                        mPcmInfo.getAudioFormat(), new RecMicToMp3.IPcmPlayCompleteListener() {
                            @Override
                            public void onPlayPcmAudioComplete() {
                                onDone(false);
                            }
                        });
            } else {
                GLogger.e(TAG, "no format for pcm file " + mAudioFile);
                onDone(true);
            }
        } catch (Exception e) {
            GLogger.w(TAG, e);
            onDone(true);
        }
    }

    public void stop() {
        if (!mPlaying) return;
        mPlaying = false;
        if (mPlayingMp3) {
            mPlayer.stopPlayMp3File();
        } else {
            mPlayer.stopPlayPcmFile();
        }
    }

    public void release() {
        stop();
        mListener = null;
        mPlayer.releaseMp3PlayerResource();
        mPlayer.releasePcmPlayerResource();
    }
}

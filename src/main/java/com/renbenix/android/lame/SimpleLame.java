package com.renbenix.android.lame;

/**
 * The MP3 encoder in native library mp3lame (loaded by RecMicToMp3). There is one encoder: init
 * sets it up, encode and flush return the number of MP3 bytes they wrote into mp3buf (negative on
 * error), close frees it.
 */
public class SimpleLame {

    /**
     * outChannel is the channel count or the AudioFormat channel config (CHANNEL_IN_MONO,
     * CHANNEL_IN_STEREO); outBitrate is in kbit/s.
     */
    public static native void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate);

    public static native int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

    public static native void close();
}

/*
 * Java entry point to the native richpicture library, which loads when the class is initialized.
 * Its native methods read, write or clear AudioInfo entries in a byte array or in a named file.
 */
package org.renbenix.richpicture;

import java.util.List;

public class RichPictureInterface {
    static {
        // If the library can't be found, this throws UnsatisfiedLinkError and the class fails to
        // initialize.
        System.loadLibrary("richpicture");
    }

    public static final int PGSOUND_AUDIO_TYPE_PRIMARY         = 1;
    public static final int PGSOUND_AUDIO_TYPE_ACCESSORIAL     = 2;

    public static final int RATE_IN_HZ_8000  = 8000;
    public static final int RATE_IN_HZ_11025 = 11025;
    public static final int RATE_IN_HZ_16000 = 16000;
    public static final int RATE_IN_HZ_22050 = 22050;
    public static final int RATE_IN_HZ_44100 = 44100;

    /**
     * Same numbers as Android's AudioFormat input channel constants.
     */
    public static final int CHANNEL_IN_MONO    = 16;
    public static final int CHANNEL_IN_STEREO  = 12;


    /**
     * Same numbers as Android's AudioFormat encoding constants.
     */
    public static final int ENCODING_NONE       = 0x0;
    public static final int ENCODING_PCM_16BIT  = 0x2;
    public static final int ENCODING_PCM_8BIT   = 0x3;

    /**
     * These share values 1 and 2 with the primary/accessorial pair, so an int alone doesn't tell
     * which pair it belongs to.
     */
    public static final int PGSOUND_AUDIO_TYPE_MP3 = 1;
    public static final int PGSOUND_AUDIO_TYPE_PCM = 2;

    public native boolean cleanAudioInfo(byte[] data);
    public native boolean setAudioInfoToData(byte[] data, AudioInfo info);
    public native boolean setAudioInfoToFile(String fileName, AudioInfo info);

    public native boolean cleanAllAudios(String fileName);
    public native List<AudioInfo> getAudioInfosFromData(byte[] data);
    public native List<AudioInfo> getAudioInfosFromFile(String fileName);
}

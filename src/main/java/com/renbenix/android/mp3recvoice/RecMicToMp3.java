/*
 * Records microphone audio into a rolling in-memory window of roughly one-second PCM buffers,
 * encodes PCM files to MP3 through the native SimpleLame wrapper, writes byte chunks to external
 * storage, and plays MP3 files or raw PCM files back. One shared instance from getInstance holds
 * all the state: the recording thread, the static AudioRecord, the buffer list, the MediaPlayer
 * and the AudioTrack. startRecording has to run before getPcmAudioData has anything to return, and
 * stopRecording only clears a flag; the recording thread then empties the window and releases the
 * recorder. The steps can be chained: buffers from getPcmAudioData go to storePcmDataToFile, that
 * .pcm file goes to encodePcmFileToMp3, and its MP3 chunks go to storeMp3OrPcmDataToFile.
 */
package com.renbenix.android.mp3recvoice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.renbenix.android.exception.InitializeException;
import com.renbenix.android.lame.SimpleLame;
import com.renbenix.lib.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecMicToMp3 {
    static {
        // Runs once when the class is first used, so the SimpleLame native methods can link; if
        // the library cannot be found, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("mp3lame");
    }

    private static final String TAG = "REC_MIC_TO_MP3";

    /**
     * Computed once at class load; used only when a store call gets an empty directory or file
     * name.
     */
    private static final String DEFAULT_AUDIO_FILE_DIRECTORY = Environment.getExternalStorageDirectory().toString() + "/AudioFiles";

    /**
     * Caps the number of buffers kept in mAudioBufferList, and so about ten seconds of audio; it
     * is also the upper bound a caller may request from getPcmAudioData.
     */
    private static final int MAX_SECONDS_FOR_REC_AUDIO = 10;
    /**
     * Seconds returned by getPcmAudioData when the request falls outside 1 to
     * MAX_SECONDS_FOR_REC_AUDIO.
     */
    private static final int DEFAULT_TIME_FOR_AUDIO_FILE = 5;
    /**
     * The quoted part is literal text, so generated names have one-second resolution; two
     * default-named files stored in the same second share a name, and the second write truncates
     * the first.
     */
    private static final String DEFAULT_AUDIO_FILENAME_FORMAT = "'AUDIO'_yyyyMMdd_HHmmss";

    //Singleton model
    private static RecMicToMp3 mInstance = new RecMicToMp3();

    /**
     * Every AudioRecord built here, in initAudioRecord and findAudioRecord, reads from the
     * microphone.
     */
    private static final int mAudioSource = MediaRecorder.AudioSource.MIC;

    public static final int SAMPLERATE_44100 = 44100;//44.1KHz 采样率
    public static final int SAMPLERATE_22050 = 22050;//22.05KHz 采样率
    public static final int SAMPLERATE_16000 = 16000;//16KHz 采样率
    public static final int SAMPLERATE_11025 = 11025;//11.025KHz 采样率
    public static final int SAMPLERATE_8000 = 8000;//8KHz 采样率


    /**
     * Return codes of initSampleRate: LEGAL_PARAMETERS when the rate is accepted, SAMPLERATE_ERROR
     * when it was replaced by the default.
     */
    public static final int LEGAL_PARAMETERS = 1;
    public static final int SDCARD_NOT_AVAILABLE = 5;

    public static final int SAMPLERATE_ERROR = 3;


    //the audio recording parameters
    private int mSampleRate = SAMPLERATE_22050;
    /**
     * Starting configuration; findAudioRecord overwrites both mSampleRate and mChannelConfig with
     * whatever it tried last.
     */
    private int mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;


    /**
     * Static, so it switches logging for every caller; printLog checks it.
     */
    private static boolean mDebug = true;
    /**
     * Reused by every read of the recording thread, which is why each read is cloned before it is
     * queued.
     */
    private short[] mPCMbuffer;

    /**
     * Static; created by initAudioRecord, and stopped, released and set to null by closeAudio.
     */
    private static AudioRecord mAudioRecord;

    private boolean mIsStorageAvailable;
    private boolean mIsRecording = false;

    /**
     * elapsedRealtime in ms of the last read, used to pace the recording loop.
     */
    private static long mAudioFileTime = 0;


    /**
     * Rolling window of recorded buffers, oldest first; every access in the shown code holds the
     * instance lock.
     */
    private LinkedList<short[]> mAudioBufferList = new LinkedList<short[]>();

    private MediaPlayer mediaPlayer;
    private AudioTrack mAudioTrack;

    /**
     * Set false when a performance check starts and true once its encoding loop finishes; the
     * timer task samples it.
     */
    private boolean mIsCompleteChecking = false;
    private static boolean sIsEncodeMp3DataQuick = false;

    /**
     * Tracks the MediaPlayer lifecycle as set by playMp3File, stopPlayMp3File and
     * releaseMp3PlayerResource; it stays null until the first play.
     */
    private Mp3PlayerState mMp3PlayerState;

    /**
     * Single Timer that runs the delayed task of checkEncodeMp3Performance.
     */
    private Timer mTimer = new Timer();

    public static enum FadeMode {
        FadeIn, FadeOut
    }

    /**
     * the state of mp3 play status
     */
    public enum Mp3PlayerState {
        IDLE, INITIALIZED, PREPARED, STARTED, STOPPED, PAUSED, END
    }

    ;


    /**
     * Accepted rates, with 22050 first so findAudioRecord tries it first; also the whitelist for
     * checkSampleRateLegality and initSampleRate.
     */
    private static int[] mSampleRates = new int[]{SAMPLERATE_22050, SAMPLERATE_44100, SAMPLERATE_16000, SAMPLERATE_11025, SAMPLERATE_8000};

    /**
     * Set by startRecording and cleared by the thread itself when its run ends.
     */
    private Thread mRecordingThread = null;

    /**
     * Decodes little-endian pairs, low byte first: bytes 0x34, 0x12 become 0x1234. With an odd
     * length the last byte is dropped, because items rounds down.
     */
    private short[] byteArray2ShortArray(byte[] data) {
        int items = data.length / 2;
        short[] retVal = new short[items];
        for (int i = 0; i < retVal.length; i++)
            retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);

        return retVal;
    }

    /**
     * Only 16-bit and 8-bit PCM encodings pass.
     */
    private boolean checkAudioFormatLegality(int pcmAudioFormat) {
        if (AudioFormat.ENCODING_PCM_16BIT == pcmAudioFormat || AudioFormat.ENCODING_PCM_8BIT == pcmAudioFormat) {
            return true;
        }

        return false;
    }


    /**
     * Only mono and stereo input masks pass.
     */
    private boolean checkChannelConfigLegality(int pcmChannel) {
        if (AudioFormat.CHANNEL_IN_MONO == pcmChannel || AudioFormat.CHANNEL_IN_STEREO == pcmChannel) {
            return true;
        }
        return false;
    }


    /**
     * The suffix test is case-sensitive, so a name ending in ".PCM" is rejected.
     */
    private boolean checkPcmFilePathLegality(String pcmFileName) {
        if (TextUtils.isEmpty(pcmFileName) || !pcmFileName.endsWith(".pcm")) {
            printLog("encodePcmFileToMp3 :  filePath invalid !");
            return false;
        }

        return true;
    }

    /**
     * Linear scan of mSampleRates; any rate outside that list is rejected and logged.
     */
    private boolean checkSampleRateLegality(int pcmSample) {

        for (int sampleRate : mSampleRates) {

            if (sampleRate == pcmSample) return true;

        }

        printLog("encodePcmFileToMp3 :  sampleRate invalid !");
        return false;
    }


    /**
     * Returns true only for MEDIA_MOUNTED; a read-only mount or any other state gives false, so
     * nothing is written.
     */
    private static boolean checkSDCardIsAvailable() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can't write.
        }

        if (mExternalStorageAvailable && mExternalStorageWriteable) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Calls stop only when the recorder is initialised and actually recording; an
     * IllegalStateException from stop is logged and release still happens.
     */
    private void closeAudio() {

        printLog("release audiorecord resource !");

        if (mAudioRecord != null) {

            // release the resources
            if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {

                    try {
                        mAudioRecord.stop();
                    } catch (IllegalStateException ise) {
                        printLog("mAudioRecord.stop() error info: " + ise.toString());
                    }

                }
            }

            if (mAudioRecord != null) {
                mAudioRecord.release();
                mAudioRecord = null;
            }

        }
    }


    /**
     * Tries mono first, then stereo, and within each every rate in mSampleRates order, returning
     * the first recorder that reports STATE_INITIALIZED, or null if none does. The buffer size
     * passed is in bytes: for 22050 Hz mono, 22050 shorts become 44100 bytes.
     */
    private AudioRecord findAudioRecord() {

        short[] mChannels = new short[]{AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO};

        for (short channel : mChannels) {

            for (int rate : mSampleRates) {

                try {
                    printLog("Attempting rate " + rate + "Hz, bits: " + mAudioFormat + ", channel: " + channel);

                    // One second of samples per read: rate shorts for mono, twice that for
                    // stereo. Each failed attempt still overwrites mSampleRate and mChannelConfig.
                    mPCMbuffer = new short[rate * 1 * (channel == AudioFormat.CHANNEL_IN_MONO ? 1 : 2) * 1];

                    AudioRecord recorder = new AudioRecord(mAudioSource, rate, channel, mAudioFormat, mPCMbuffer.length * 2);

                    mSampleRate = rate;
                    mChannelConfig = channel;

                    if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {

                        return recorder;

                    }

                    // A recorder that did not initialise is released before the next attempt so
                    // its native resources are not held.
                    if (recorder != null) {
                        recorder.release();
                    }

                } catch (Exception e) {

                    // Constructor failures such as IllegalArgumentException only skip this
                    // combination.
                    printLog(rate + "Exception, keep trying." + " " + e.toString());

                }

            }
        }

        return null;
    }


    /**
     * scale 16-bit PCM data so that its peak reaches targetMaxValue
     */
    public static List<short[]> raisePcmVolume(List<short[]> pcmData, int audioFormat, float targetMaxValue) {

        // Returns the input list unchanged when it is null or empty, when the target exceeds
        // 32767, or when the data is not 16-bit PCM.
        if (pcmData == null || pcmData.size() == 0 || targetMaxValue > 0x7FFF || audioFormat != AudioFormat.ENCODING_PCM_16BIT)
            return pcmData;

        short perMaxValue = 0;

        List<short[]> retList = new ArrayList<short[]>();

        // The peak counts only positive samples, because getMaxVolumeValue starts from 0 and
        // compares upward.
        perMaxValue = getMaxVolumeValue(pcmData);

        // When the data is already at least as loud as the target, the input list is returned
        // unchanged.
        if (perMaxValue >= targetMaxValue) {
            return pcmData;
        }

        // times is below 1 here, so dividing by it amplifies: with a peak of 8000 and a target of
        // 16000, times is 0.5 and a sample of -3000 becomes -6000.
        float times = perMaxValue / targetMaxValue;

        for (int i = 0; i < pcmData.size(); i++) {

            short[] temp = pcmData.get(i);

            for (int j = 0; j < temp.length; j++) {
                // Changes each array in place, so the caller's arrays are changed too; retList
                // holds the same arrays, and the clamp keeps negative samples inside the short
                // range.
                temp[j] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, temp[j] / times));
            }

            retList.add(temp);
        }

        return retList;
    }


    /**
     * get the current max volume
     */
    private static short getMaxVolumeValue(List<short[]> pcmData) {

        // Starts from 0, so data with only negative or zero samples gives 0.
        short localMaxValue = 0;

        for (int i = 0; i < pcmData.size(); i++) {
            short[] temp = pcmData.get(i);
            for (int j = 0; j < temp.length; j++) {
                if (temp[j] > localMaxValue) {
                    localMaxValue = temp[j];
                }
            }
        }

        return localMaxValue;
    }

    private void setMp3PlayerState(Mp3PlayerState mp3PlayerState) {
        this.mMp3PlayerState = mp3PlayerState;
    }

    /**
     * Inverse of byteArray2ShortArray: each short is written low byte first, doubling the length.
     */
    private static byte[] shortToBytes(short[] params) {
        int len = params.length * 2;
        byte[] retVal = new byte[len];
        for (int i = 0; i < params.length; i++) {
            retVal[2 * i] = (byte) (0xff & params[i]);
            retVal[2 * i + 1] = (byte) (0xff & (params[i] >> 8));

        }
        return retVal;
    }

    private static String createName(long time) {
        Date d = new Date(time);
        // A new formatter is built on each call, using the default locale and time zone.
        return new SimpleDateFormat(DEFAULT_AUDIO_FILENAME_FORMAT).format(d);
    }

    private static boolean rangeInDefined(float[] fVars, float min, float max) {

        // a value lies in [min, max] exactly when both clamps give the value back
        for (float f : fVars) {
            // A NaN value fails the test, because Math.max and Math.min both return NaN and NaN
            // never equals itself.
            if (Math.max(min, f) != Math.min(f, max)) {
                return false;
            }
        }

        return true;
    }


    public static RecMicToMp3 getInstance() {
        // Created eagerly at class load; returns null after releaseSingleInstanceResource.
        return mInstance;
    }

    public static void setDebugInfoOpen(boolean debugInfoOpen) {
        mDebug = debugInfoOpen;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private RecMicToMp3() {

    }

    @SuppressWarnings("deprecation")
    private void initAudioRecord() throws InitializeException {

        // An existing static recorder is reused as is, so a new mSampleRate from initSampleRate
        // takes effect only after closeAudio has cleared it.
        if (mAudioRecord == null) {
            try {

                printLog("First init AudioRecord:  rate " + mSampleRate + "Hz, bits: " + mAudioFormat + ", channel: " + mChannelConfig);

                mPCMbuffer = new short[mSampleRate * 1 * (1) * 1];

                mAudioRecord = new AudioRecord(mAudioSource, mSampleRate, mChannelConfig, mAudioFormat, mPCMbuffer.length * 2);
                // If the configured rate does not initialise, the device is searched with
                // findAudioRecord instead.
                if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    mAudioRecord.release();
                    mAudioRecord = null;
                    mAudioRecord = findAudioRecord();
                }

                printLog(" Initialization of the AudioRecord instance " + (mAudioRecord == null ? " failed" : "successful"));

            } catch (IllegalArgumentException ile) {
                printLog("Invalid argument for init audioRecord !");
            }

        }

        // startRecording set mIsRecording to true before calling here, so it is reset before
        // throwing.
        if (mAudioRecord == null) {
            mIsRecording = false;
            throw new InitializeException("Can't initialize the audioRecord instance,maybe be your device not support record audio");
        }

    }


    /**
     * init sampleReate
     */
    public int initSampleRate(int sampleRate) {

        synchronized (this) {

            // An unknown rate still changes the configuration: 48000 sets mSampleRate to 22050 and
            // returns SAMPLERATE_ERROR (3).
            int retVal = SAMPLERATE_ERROR;
            printLog("init sampleReate = " + sampleRate);
            List<Integer> sampleRates = new ArrayList<Integer>();
            for (int temp : mSampleRates) {
                sampleRates.add(temp);
            }

            if (sampleRates != null && sampleRates.contains(sampleRate)) {
                retVal = LEGAL_PARAMETERS;

            } else {
                sampleRate = SAMPLERATE_22050;
            }

            mSampleRate = sampleRate;

            return retVal;

        }

    }

    public int getmSampleRate() {
        return mSampleRate;
    }

    public int getmChannelConfig() {
        return mChannelConfig;
    }

    public int getmAudioFormat() {
        return mAudioFormat;
    }

    private void printLog(String msg) {

        if (mDebug) {

            Log.e(TAG, msg);
        }
    }

    /**
     * start recording and save buffer data to bufferStack
     */
    public void startRecording() throws InitializeException {

        // Serialises starts against the buffer updates and the cleanup of the recording thread,
        // which lock the same object.
        synchronized (this) {

            // A call made while already recording does nothing.
            if (!mIsRecording) {

                if (mRecordingThread != null && !mIsRecording) {

                    try {
                        printLog("Need wait recording thread finish done!");

                        // A previous recording thread is waited for first, so its cleanup in the
                        // finally block cannot release the new AudioRecord. That cleanup takes
                        // this lock, so it is released while waiting (join would hold it).
                        Thread previous = mRecordingThread;
                        while (previous.isAlive()) {
                            // Polls every 100 ms; an interrupt ends the wait early, and the stale
                            // reference is cleared anyway.
                            wait(100);
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mRecordingThread = null;
                }

                // Set before the thread exists so its loop condition is already true;
                // initAudioRecord resets it if no recorder can be built.
                mIsRecording = true;

                initAudioRecord();


                mRecordingThread = new Thread() {
                    public void run() {

                        // Lowers the priority of only this capture thread.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                        try {

                            try {
                                // On failure it returns before the inner try, so closeAudio is not
                                // called and mAudioRecord stays set for reuse; the outer finally
                                // still clears the flag and the thread reference.
                                mAudioRecord.startRecording();
                            } catch (IllegalStateException ise) {
                                printLog("Start recording failed !");
                                mIsRecording = false;
                                return;
                            }

                            try {

                                // The first read therefore happens about 900 ms after capture
                                // starts.
                                mAudioFileTime = SystemClock.elapsedRealtime(); // set the current starting time


                                while (mIsRecording) {

                                    // read one buffer roughly every second
                                    if (SystemClock.elapsedRealtime() - mAudioFileTime >= 900) {

                                        // This read blocks until the buffer holds one second of
                                        // mono samples, so with the 900 ms gate each queued entry
                                        // is about one second of audio; the count it returns is
                                        // not checked.
                                        mAudioRecord.read(mPCMbuffer, 0, mPCMbuffer.length);

                                        mAudioFileTime = SystemClock.elapsedRealtime();


                                        // Cloned because mPCMbuffer is overwritten by the next
                                        // read while readers may still hold the queued array.
                                        short[] temp = mPCMbuffer.clone();

                                        synchronized (RecMicToMp3.this) {

                                            // Drops the oldest entry first, so the window never
                                            // holds more than ten buffers.
                                            if (mAudioBufferList.size() >= MAX_SECONDS_FOR_REC_AUDIO) {
                                                mAudioBufferList.remove(0);
                                            }

                                            mAudioBufferList.add(temp);

                                        }

                                    } else {
                                        try {
                                            // Short sleeps keep the loop responsive to
                                            // stopRecording between reads.
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                            } finally {

                                // The window is emptied when capture ends, so getPcmAudioData
                                // returns nothing once this thread has finished; callers must
                                // fetch data before stopping.
                                synchronized (RecMicToMp3.this) {

                                    LinkedList<short[]> bufferList = mAudioBufferList;
                                    if (bufferList != null) {
                                        bufferList.clear();
                                    }

                                }

                                // Stops and releases the shared recorder and sets it to null, so
                                // the next start builds a fresh one.
                                closeAudio();

                            }

                        } finally {
                            // Runs on every exit path, including the early return when
                            // startRecording fails.
                            mIsRecording = false;
                            mRecordingThread = null;
                        }

                    }


                };

                // Started while the lock is held; the thread's first lock use comes only after its
                // first read.
                mRecordingThread.start();

                return;
            }
        }

    }


    /**
     * playPcmFile calls it on the caller's thread after all file data has been written to the
     * track.
     */
    public interface IPcmPlayCompleteListener {
        public void onPlayPcmAudioComplete();
    }

    ;

    /**
     * stopRecording
     */
    public void stopRecording() {

        printLog("Stop the audio recording !");

        // Only signals the thread; it notices within one 100 ms sleep or one blocking read, then
        // cleans up, so isRecording turns false before the recorder is actually released.
        mIsRecording = false;

    }

    /**
     * encode Pcm file to mp3
     */
    public List<byte[]> encodePcmFileToMp3(String pcmFileName, int sampleRate, int channelConfig, int sampleFormat) {


        printLog("encodePcmFileToMp3 pcmFileName =  " + pcmFileName + " pcmSample = " + sampleRate + " pcmChannel = " + channelConfig + " pcmAudioForamt = " + sampleFormat);

        // All four checks run even when one fails, so the log can report every bad parameter.
        boolean is_legal_filePath = checkPcmFilePathLegality(pcmFileName);
        boolean is_legal_sample = checkSampleRateLegality(sampleRate);
        boolean is_legal_channel = checkChannelConfigLegality(channelConfig);
        boolean is_legal_format = checkAudioFormatLegality(sampleFormat);


        if (!is_legal_filePath || !is_legal_sample || !is_legal_channel || !is_legal_format) {

            printLog("encodePcmFileToMp3 method: is_legal_of_filePath = " + is_legal_filePath + " is_legal_of_sample=" + is_legal_sample + " is_legal_of_channel=" + is_legal_channel + " is_legal_of_format= " + is_legal_format);

            printLog("encodePcmFileToMp3 method : parameter invalid !");

            // Invalid parameters give null; an I/O or encoding error later gives the chunks
            // collected so far.
            return null;
        }


        List<byte[]> mp3Data = new LinkedList<byte[]>();

        InputStream is = null;

        try {

            File f = new File(pcmFileName);

            is = new FileInputStream(f);

            // Only 8-bit can reach the other branch, since checkAudioFormatLegality allows just
            // the two formats.
            int bitsPerSample = (sampleFormat == AudioFormat.ENCODING_PCM_16BIT) ? 16 : 8;

            SimpleLame.init(sampleRate,
                    channelConfig,
                    sampleRate,
                    32);


            // One second of input: 22050 Hz mono 16-bit gives 22050 × 1 × 2 = 44100 bytes.
            byte[] buffer = new byte[sampleRate * 1 * (channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2) * (bitsPerSample / 8)];

            // Works out to 7200 + 1.25 × input bytes: 7200 + 55125 = 62325 bytes for a 44100-byte
            // buffer.
            byte[] mp3buffer = new byte[(int) (7200 + buffer.length * 2 * 0.625)];//7200 + (int)(1.25 * buffer_size));


            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {


                short[] temp;
                if (bitsPerSample == 16) {
                    // The whole buffer is converted even after a short read, but only the count
                    // passed to encode is used.
                    temp = byteArray2ShortArray(buffer);
                } else {
                    // 8-bit PCM is unsigned; each byte is widened to a signed 16-bit sample.
                    temp = new short[buffer.length];
                    for (int i = 0; i < buffer.length; i++) {
                        temp[i] = (short) (((buffer[i] & 0xff) - 128) << 8);
                    }
                }


                // Samples per channel = bytes read / bytes per sample / channels: 44100 bytes of
                // 16-bit mono give 22050. The same array is passed for both channel arguments.
                int bytesEncodedMp3 = SimpleLame.encode(temp, temp, bytesRead / (bitsPerSample / 8) / (channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2), mp3buffer);


                // Only the bytes the encoder produced are copied; a zero result adds an empty
                // chunk.
                byte[] noneEmptyBuffer = new byte[bytesEncodedMp3];

                System.arraycopy(mp3buffer, 0, noneEmptyBuffer, 0, bytesEncodedMp3);

                mp3Data.add(noneEmptyBuffer);

            }


            // Flushing after the last read emits the frames the encoder still buffers; only a
            // positive count is kept.
            int flushResult = SimpleLame.flush(mp3buffer);


            if (flushResult > 0) {

                byte[] noneEmptyBuffer = new byte[flushResult];

                System.arraycopy(mp3buffer, 0, noneEmptyBuffer, 0, flushResult);

                mp3Data.add(noneEmptyBuffer);

            }

            return mp3Data;

        } catch (Exception e) {

            // Any exception, including a failed open, is logged, and the chunks collected so far
            // are returned.
            e.printStackTrace();
        } finally {
            Util.closeSilently(is);
        }

        return mp3Data;

    }

    /**
     * store the MP3 Data to file
     */
    public String storeMp3OrPcmDataToFile(List<byte[]> mp3OrPcmData, String fileDirectory, String fileName) {
        // The extension is used only for a generated name; a caller's fileName is kept exactly as
        // given.
        return storeMp3OrPcmDataToFile(mp3OrPcmData, fileDirectory, fileName, ".mp3");
    }

    /**
     * store the MP3 or pcm Data to file
     */
    private String storeMp3OrPcmDataToFile(List<byte[]> mp3OrPcmData, String fileDirectory, String fileName, String format) {

        FileOutputStream fout = null;


        // If either the directory or the name is empty, both are replaced with defaults.
        if (TextUtils.isEmpty(fileDirectory) || TextUtils.isEmpty(fileName)) {

            fileName = createName(System.currentTimeMillis()) + format;

            fileDirectory = DEFAULT_AUDIO_FILE_DIRECTORY;

        }

        mIsStorageAvailable = checkSDCardIsAvailable();


        // Returns null when external storage is not mounted writable, the file cannot be
        // opened, or a write fails.
        if (mIsStorageAvailable) {

            File file = new File(fileDirectory);
            if (!file.exists()) {
                // The result of mkdirs is ignored; a missing directory shows up as the
                // FileNotFoundException below.
                file.mkdirs();
            }

            File fileMp3 = new File(fileDirectory, fileName);

            try {

                fout = new FileOutputStream(fileMp3);

            } catch (FileNotFoundException e) {
                printLog("create mp3 or pcm file outputStream failed when we want to keep the data to file");
                e.printStackTrace();
                return null;
            }

            int dataSize = mp3OrPcmData.size();

            printLog("Store Mp3 or pcm file directory= " + fileDirectory + " FileName= " + fileName + " dataSize = " + dataSize);


            for (int i = 0; i < dataSize; i++) {

                byte[] data = mp3OrPcmData.get(i);

                if (null != fout) {// 输出到文件

                    try {

                        fout.write(data, 0, data.length);

                    } catch (IOException e) {

                        e.printStackTrace();
                        try {
                            fout.close();
                        } catch (IOException ce) {
                            ce.printStackTrace();
                        }
                        // A failed write closes the stream and returns null, leaving the partly
                        // written file on disk.
                        return null;
                    }

                }
            }

            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

            // The absolute path of the written file is returned as the success result.
            return fileMp3.getAbsolutePath();
        }

        return null;
    }

    /**
     * store the PCM Data to file
     */
    public String storePcmDataToFile(List<short[]> pcmData, String pcmDirectory, String pcmFileName) {


        List<byte[]> bytePcmdata = new ArrayList<byte[]>();


        // Each chunk becomes little-endian bytes, the layout encodePcmFileToMp3 reads back.
        for (int i = 0; i < pcmData.size(); i++) {
            short[] perShortData = pcmData.get(i);
            bytePcmdata.add(shortToBytes(perShortData));
        }


        return storeMp3OrPcmDataToFile(bytePcmdata, pcmDirectory, pcmFileName, ".pcm");

    }


    /**
     * stop Play Mp3 file
     */
    public void stopPlayMp3File() {

        printLog("Stop play mp3 !");


        if (mediaPlayer != null) {
            // Stops only when the tracked state is STARTED and the player is actually playing, so
            // a paused or finished player is left as is.
            if (getMp3PlayerState() == Mp3PlayerState.STARTED) {

                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();

                        setMp3PlayerState(Mp3PlayerState.STOPPED);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            }

            // The completion listener is cleared in every case, so a stopped or paused player no
            // longer calls back.
            mediaPlayer.setOnCompletionListener(null);

        }
    }


    /**
     * stop Play Pcm file
     */
    public void stopPlayPcmFile() {


        printLog("Stop play pcm !");


        if (mAudioTrack != null) {

            int status = mAudioTrack.getState();


            printLog("AudioTrack state = " + status);

            // Only an initialised track is stopped; it is not released here.
            if (status == AudioTrack.STATE_INITIALIZED) {
                try {

                    if (mAudioTrack == null) {
                        return;
                    }

                    mAudioTrack.stop();
                } catch (IllegalStateException e) {


                    printLog("AudioTrack.stop() exception and state = " + mAudioTrack.getState());
                }
            }
        }
    }

    /**
     * fade the audio at a special time
     *
     * @param fadeMode    fade mode(in or out)
     * @param fadeStartS  the start second to fade
     * @param fadeEndS    the end second to fade
     * @param pcmData     the origin pcm data to operation
     * @param sampleRate  the sample rate of the origin pcm
     * @return the result for the origin pcm to fade
     */
    public short[] FadeAtSec(FadeMode fadeMode, float fadeStartS, float fadeEndS,
                             short[] pcmData, int sampleRate) {


        // Both times must lie in [0, 1] and start must not exceed end; otherwise the fade spans
        // the whole first second.
        if (!rangeInDefined(new float[]{fadeStartS, fadeEndS}, 0f, 1f) || fadeStartS > fadeEndS) {
            fadeStartS = 0f;
            fadeEndS = 1f;
        }

        // An unsupported rate is only logged; processing continues with it.
        if (!checkSampleRateLegality(sampleRate)) {

            printLog("FadeAtSec : sampleRate invalid, just return the raw data !");
        }

        short fDenominator = 2;


        // fDenominator cancels the division by 2, so these are sample indices rather than
        // milliseconds: 0.5 s at 22050 Hz gives index 11025.
        long fadeStartMs = (long) (fadeStartS * fDenominator * sampleRate / 2f);
        long fadeEndMs = (long) (fadeEndS * fDenominator * sampleRate / 2f);


        printLog("fadeMode =  " + fadeMode + " startIndex= " + fadeStartMs + " endIndex = " + fadeEndMs);

        // Keeps the end inside the array; when start is not below end, the loop does not run.
        if (fadeEndMs > pcmData.length - 1) {
            fadeEndMs = pcmData.length - 1;
        }

        double delta = 1;


        // The end index is exclusive, so that sample keeps its original value.
        for (int i = (int) fadeStartMs; i < fadeEndMs; i++) {

            if (fadeMode == FadeMode.FadeOut) {

                // Fade-out factor falls from 1 at start toward 0: with start 0 and end 100, index
                // 25 gives 0.75.
                delta = (double) (fadeEndMs - i) / (fadeEndMs - fadeStartMs);

            } else if (fadeMode == FadeMode.FadeIn) {

                // Fade-in factor rises from 0 at start: with start 0 and end 100, index 25 gives
                // 0.25.
                delta = (double) (i - fadeStartMs) / (fadeEndMs - fadeStartMs);

            }

            delta = delta > 1 ? 1 : delta < 0 ? 0 : delta;


            if (fDenominator == 2) {

                // Scales the caller's array in place; the returned array is the same object.
                pcmData[i] = (short) (delta * pcmData[i]);


            }

        }


        return pcmData;
    }

    /**
     * play the mp3 file
     *
     * @param currentPlayPath            the mp3 file path
     * @param onCompletionListener       the listener for the complete mp3 play
     * @param onErrorListener            the listener for the error plap
     */
    public void playMp3File(String currentPlayPath, OnCompletionListener onCompletionListener, OnErrorListener onErrorListener) {

        // Paths that are empty or do not end in ".mp3" are ignored without a callback.
        if (TextUtils.isEmpty(currentPlayPath) || !currentPlayPath.endsWith(".mp3")) {
            return;
        }

        printLog("Play mp3 file !");

        if (mediaPlayer != null) {
            // Any previous player is released before being replaced, freeing its native resources.
            mediaPlayer.release();
        }

        mediaPlayer = new MediaPlayer();

        // 设置回调函数
        mediaPlayer.setOnErrorListener(onErrorListener);

        // 设置回调函数
        mediaPlayer.setOnCompletionListener(onCompletionListener);

        mediaPlayer.reset();

        // Each step records its state only after it succeeds, so after an exception the tracked
        // state names the last step that worked.
        setMp3PlayerState(Mp3PlayerState.IDLE);

        try {
            mediaPlayer.setDataSource(currentPlayPath);

            setMp3PlayerState(Mp3PlayerState.INITIALIZED);

            // prepare is synchronous and blocks the caller until the file is ready.
            mediaPlayer.prepare();

            setMp3PlayerState(Mp3PlayerState.PREPARED);

            mediaPlayer.start();

            setMp3PlayerState(Mp3PlayerState.STARTED);

        } catch (Exception e) {

            printLog("Play the mp3 file occurs exception!");

            if (onErrorListener != null) {
                // Failures are reported through the caller's listener with MEDIA_ERROR_UNKNOWN and
                // extra 0; the player is kept in mPlayer for later release.
                onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }

            e.printStackTrace();
        }


    }

    /**
     * play Pcm File
     *
     * @param pcmPath              pcm file path
     * @param mPlaySampleRate      the sample rate
     * @param mPlayChannelConfig   the channel configuration MONO or STEREO
     * @param mPlayAudioFormat     the audio format the data per sample uses(BITSPERSAMPLE==8 or BITSPERSAMPLE=16)
     * @param pcmPlayFinishLisener the listener after pcm play finish
     * @throws InitializeException
     */
    public void playPcmFile(String pcmPath, int mPlaySampleRate, int mPlayChannelConfig, int mPlayAudioFormat, IPcmPlayCompleteListener pcmPlayFinishLisener) throws InitializeException {

        printLog("playPcmFile pcmFilePath =  " + pcmPath + " sampleRate = " + mPlaySampleRate + " channel = " + mPlayChannelConfig + " audioFormat = " + mPlayAudioFormat);


        if (TextUtils.isEmpty(pcmPath) || !pcmPath.endsWith(".pcm")) {
            return;
        }


        // Input channel masks are mapped to output masks; any other value is passed through
        // unchanged.
        if (mPlayChannelConfig == AudioFormat.CHANNEL_IN_MONO) {
            mPlayChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else if (mPlayChannelConfig == AudioFormat.CHANNEL_IN_STEREO) {
            mPlayChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        }


        File f = new File(pcmPath);

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(f);
        } catch (FileNotFoundException e) {

            printLog("create the file failed when we want to play pcm file !");
            e.printStackTrace();
            return;
        }

        int minBufferSize = AudioTrack.getMinBufferSize(mPlaySampleRate, mPlayChannelConfig, mPlayAudioFormat);


        // The read buffer and the track buffer are both twice the minimum size the platform
        // reports.
        byte[] playBuffer = new byte[2 * minBufferSize];

        try {
            // A rejected configuration closes the file and is rethrown as InitializeException.
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mPlaySampleRate, mPlayChannelConfig, mPlayAudioFormat, 2 * minBufferSize, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException iae) {
            Util.closeSilently(inputStream);
            throw new InitializeException("Can't initialize the AudioTrack instance,maybe be your parameters not right!");
        }

        // set the volume

        mAudioTrack.setStereoVolume(1.0f, 1.0f);


        // In stream mode, write blocks until data is queued, so this method runs on the caller's
        // thread until the whole file has been written.
        mAudioTrack.play();

        try {
            int bytesRead;
            while ((bytesRead = inputStream.read(playBuffer)) != -1) {
                mAudioTrack.write(playBuffer, 0, bytesRead);

            }
        } catch (Exception e) {
            Log.e("AudioTrack", "Playback Failed");
        } finally {
            Util.closeSilently(inputStream);
        }

        if (pcmPlayFinishLisener != null) {
            // Called once the last write returns, which happens when the data is queued rather
            // than when the sound ends.
            pcmPlayFinishLisener.onPlayPcmAudioComplete();
        }

        if (mAudioTrack != null) {// release the resource
            // Releasing here means each play builds a new track.
            mAudioTrack.release();
            mAudioTrack = null;
        }

    }

    /**
     * release the resource about  MP3 Player
     */
    public void releaseMp3PlayerResource() {


        printLog("release mp3 player resource !");

        if (mediaPlayer != null) {

            mediaPlayer.release();

            // END marks the player as unusable; a new playMp3File creates a fresh one.
            setMp3PlayerState(Mp3PlayerState.END);

            mediaPlayer = null;

        }
    }

    /**
     * release the resource about  PCM Player
     */
    public void releasePcmPlayerResource() {

        printLog("Release pcm player resource !");

        if (mAudioTrack == null || mAudioTrack == null) {

            return;

        }


        mAudioTrack.release();

        mAudioTrack = null;
    }


    /**
     * release the resources held by the singleton
     */
    public void releaseSingleInstanceResource() {

        // Afterwards the buffer list and mInstance are null, so getInstance returns null.
        printLog("Release singleInstance resource !");

        closeAudio();

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;

        if (mAudioTrack != null) {
            mAudioTrack.release();
        }
        mAudioTrack = null;

        mAudioBufferList = null;

        mInstance = null;

        // Closes the native encoder state last, after the audio objects are released.
        SimpleLame.close();
    }

    /**
     * check the mp3 PlayerState
     */
    public Mp3PlayerState getMp3PlayerState() {
        return mMp3PlayerState;
    }

    ;


    /**
     * get the pcm audio Data
     */
    public List<short[]> getPcmAudioData(int secondsOfAudio) {

        if (secondsOfAudio > MAX_SECONDS_FOR_REC_AUDIO || secondsOfAudio < 1) {
            // Out-of-range requests fall back to five seconds.
            secondsOfAudio = DEFAULT_TIME_FOR_AUDIO_FILE;
        }

        List<short[]> tempAudioData = new LinkedList<short[]>();

        synchronized (this) {// 同步化

            // Each buffer is cloned under the lock so the caller can change the copies while
            // recording continues.
            for (int i = 0; i < mAudioBufferList.size(); i++) {
                tempAudioData.add(mAudioBufferList.get(i).clone());
            }

        }

        int audioSize = tempAudioData.size();

        printLog("Audio data total size = " + audioSize + "  time = " + secondsOfAudio);


        if (!tempAudioData.isEmpty() && audioSize >= secondsOfAudio) {
            // Keeps the newest entries: with ten held and 3 asked, entries 7 to 9 are returned;
            // with fewer held than asked, all are returned.
            tempAudioData = tempAudioData.subList(audioSize - secondsOfAudio, audioSize);
        }

        return tempAudioData;
    }


    /**
     * check recording PCM audio state
     */
    public boolean isRecording() {

        return mIsRecording;

    }


    /**
     * check whether this phone support recording audio function
     *
     * @param context for get the PackageManager
     * @return whether record audio function is supported
     */
    public boolean isSupportRecordingAudio(Context context) {
        // Reports only whether the device has a microphone, not whether recording permission was
        // granted.
        boolean hasAudio = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_MICROPHONE);
        return hasAudio;

    }


    /**
     * get the test result
     *
     * @return the testResult of the Encode Mp3 performance
     */
    public boolean getTestResultsOfEncodeMp3() {

        // Stays false until a check's timer fires after its encoding loop has finished.
        return sIsEncodeMp3DataQuick;
    }

    /**
     * check Encode Mp3 runtime which judge whether is lag of our devices
     *
     * @param timeMillisForCheck time(millis) to check run the Encode Mp3 method firstly
     */
    public void checkEncodeMp3Performance(final long timeMillisForCheck) {


        InputStream is = null;

        // Sets up the encoder for 44.1 kHz before the test data is encoded.
        SimpleLame.init(SAMPLERATE_44100,
                1,
                SAMPLERATE_44100,
                32);


        try {

            is = RecMicToMp3.class.getClassLoader().getResourceAsStream("pingguo_test.pcm");

            // 88200 bytes is one second of 44.1 kHz mono 16-bit audio.
            byte[] buffer = new byte[88200];

            byte[] mp3buffer = new byte[(int) (7200 + buffer.length * 2 * 0.625)];//7200 + (int)(1.25 * buffer.length)


            mIsCompleteChecking = false;

            // Runs once on the Timer thread after the given delay and records whether the encoding
            // had already finished by then.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    sIsEncodeMp3DataQuick = mIsCompleteChecking;
                    printLog("The rate of try to test Encode mp3 data is" + (sIsEncodeMp3DataQuick ? " good" : " bad"));

                }
            }, timeMillisForCheck);

            while (is.read(buffer) != -1) {

                short[] temp = byteArray2ShortArray(buffer);

                // The full 44100 samples per read are passed, even when the last read is shorter.
                SimpleLame.encode(temp, temp, 44100, mp3buffer);

            }


            // Only reached when every buffer was encoded without an exception.
            mIsCompleteChecking = true;

            SimpleLame.close();


        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            Util.closeSilently(is);
        }

    }
}

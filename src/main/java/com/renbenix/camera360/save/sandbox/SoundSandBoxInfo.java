/*
 * Carries where a sound picture's recording lies and how it was recorded, to and from JSON.
 * json2SoundInfo builds an instance from text, the setters fill one for writing, and toJsonString
 * writes all five fields under the same keys json2SoundInfo reads, so a round trip keeps them.
 * Only the path is required when reading; the other fields fall back to 0.
 */
package com.renbenix.camera360.save.sandbox;

import com.renbenix.Camera360Lib.log.GLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a sound picture's recording lies and how it was recorded. It travels as JSON in the
 * picture's sound info and in the sandbox row's exif column.
 */
public class SoundSandBoxInfo {
    private static final String TAG = SoundSandBoxInfo.class.getSimpleName();

    private static final String KEY_PATH = "path";
    private static final String KEY_TIME = "time";
    private static final String KEY_SAMPLE_RATE = "sampleRate";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_AUDIO_FORMAT = "audioFormat";

    private String mPath;
    private long mTime;
    private int mSampleRate;
    private int mChannel;
    private int mAudioFormat;

    /**
     * Null for null, empty or non-JSON text and for JSON without a sandbox path.
     */
    public static SoundSandBoxInfo json2SoundInfo(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // The path is the one required key; missing time, rate, channel or format keys are
            // read as 0 by the opt calls below.
            if (!object.has(KEY_PATH)) {
                return null;
            }
            SoundSandBoxInfo info = new SoundSandBoxInfo();
            info.mPath = object.getString(KEY_PATH);
            // optLong and optInt give 0 when the key is missing or its value cannot be read as a
            // number.
            info.mTime = object.optLong(KEY_TIME);
            info.mSampleRate = object.optInt(KEY_SAMPLE_RATE);
            info.mChannel = object.optInt(KEY_CHANNEL);
            info.mAudioFormat = object.optInt(KEY_AUDIO_FORMAT);
            return info;
        } catch (JSONException e) {
            GLogger.w(TAG, "Not a sound info: " + json);
            return null;
        }
    }

    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null path leaves "path" out and
            // json2SoundInfo would return null for this text.
            object.put(KEY_PATH, mPath);
            object.put(KEY_TIME, mTime);
            object.put(KEY_SAMPLE_RATE, mSampleRate);
            object.put(KEY_CHANNEL, mChannel);
            object.put(KEY_AUDIO_FORMAT, mAudioFormat);
        } catch (JSONException e) {
            GLogger.e(TAG, e);
        }
        return object.toString();
    }

    /**
     * The sandbox directory that holds sound.pcm / sound.mp3.
     */
    public String getSandboxDir() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public int getChannel() {
        return mChannel;
    }

    public void setChannel(int channel) {
        mChannel = channel;
    }

    public int getAudioFormat() {
        return mAudioFormat;
    }

    public void setAudioFormat(int audioFormat) {
        mAudioFormat = audioFormat;
    }
}

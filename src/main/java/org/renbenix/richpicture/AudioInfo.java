/*
 * Mutable holder for one audio entry's parameters and bytes, which the native methods of
 * RichPictureInterface take in and hand back; the accessors do no checks or conversion.
 */
package org.renbenix.richpicture;

public class AudioInfo {
    private int     formatType;

    private int     sampleRate;

    private int     channelConfig;

    private int     audioFormat;

    /**
     * The only long field; the other numeric fields read 0 until set.
     */
    private long    length;

    /**
     * Stored by reference: getData returns this same array and setData keeps the caller's array,
     * so changes on either side show through. Null until set.
     */
    private byte[]  data;

    private int     type;

    /**
     * Like data, kept by reference and null until setUuid runs.
     */
    private byte[]  uuid;

    public int getAudioFormat() {
        return audioFormat;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public byte[] getData() {
        return data;
    }

    public int getFormatType() {
        return formatType;
    }

    public long getLength() {
        return length;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getType() {
        return type;
    }

    public byte[] getUuid() {
        return uuid;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public void setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setFormatType(int formatType) {
        this.formatType = formatType;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUuid(byte[] uuid) {
        this.uuid = uuid;
    }
}

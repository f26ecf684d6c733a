/*
 * Holds the metadata of one recorded video as plain fields behind getters and setters, and
 * implements Parcelable. VideoModel.storeVideoFirstFrame reads the taken time from this object to
 * name the sandbox files, and it passes the whole object to the sandbox database insert.
 */
package com.renbenix.camera360.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.renbenix.lib.location.data.PGLocation;

public class VideoInfo implements Parcelable
{
    private int     mCameraModeIndex;
    private long    mMakeEffTime;
    private PGLocation  mLocation;
    /**
     * VideoModel uses this value as the key for the paths of both the first-frame thumbnail and
     * the original, so the two files share one time value.
     */
    private long    mVideoTakenTime;
    private long    mVideoTime;
    private long    mVideoLength;
    private String  mVideoTitle;
    private String  mVideoFileName;
    private String  mVideoFilePath;
    /**
     * The width and height are kept as strings and are not parsed in this class.
     */
    private String  mVideoWidth;
    private String  mVideoHeight;
    private String  mVideoMime;
    private String  mVideoExif = null;

    private String  mEftParam;
    private String  mEftAlias;
    private String  mEffVideoPath;
    private int     mProjectVersion;
    private int     mFailCount;


    @Override
    public int describeContents()
    {
        // A return value of 0 marks the contents as holding no file descriptors.
        return 0;
    }

    public int getCameraModeIndex()
    {
        return mCameraModeIndex;
    }

    public PGLocation getLocation()
    {
        return mLocation;
    }

    public int getProjectVersion()
    {
        return mProjectVersion;
    }

    public String getVideoExif()
    {
        return mVideoExif;
    }

    public String getVideoFileName()
    {
        return mVideoFileName;
    }

    public String getVideoFilePath()
    {
        return mVideoFilePath;
    }

    public String getVideoHeight()
    {
        return mVideoHeight;
    }

    public long getVideoLength()
    {
        return mVideoLength;
    }

    public String getVideoMime()
    {
        return mVideoMime;
    }

    public long getVideoTakenTime()
    {
        return mVideoTakenTime;
    }

    public long getVideoTime()
    {
        return mVideoTime;
    }

    public String getVideoTitle()
    {
        return mVideoTitle;
    }

    public String getVideoWidth()
    {
        return mVideoWidth;
    }

    public void setCameraModeIndex(int cameraModeIndex)
    {
        mCameraModeIndex = cameraModeIndex;
    }

    public void setLocation(PGLocation location)
    {
        mLocation = location;
    }


    public void setVideoFileName(String strVideoFileName)
    {
        mVideoFileName = strVideoFileName;
    }

    public void setVideoFilePath(String strVideoFilePath)
    {
        mVideoFilePath = strVideoFilePath;
    }

    public void setVideoHeight(String videoHeight)
    {
        mVideoHeight = videoHeight;
    }

    public void setVideoLength(long videoLength)
    {
        mVideoLength = videoLength;
    }

    public void setVideoMime(String videoMime)
    {
        mVideoMime = videoMime;
    }

    public void setVideoTakenTime(long takenTime)
    {
        mVideoTakenTime = takenTime;
    }

    public void setVideoTime(long videoTime)
    {
        mVideoTime = videoTime;
    }

    public void setVideoTitle(String videoTitle)
    {
        mVideoTitle = videoTitle;
    }

    public void setVideoWidth(String videoWidth)
    {
        mVideoWidth = videoWidth;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

    }
}

/*
 * Plain holder for one picture project's data, with no logic beyond its getters and setters. The
 * default constructor leaves every field at zero, null or false, and the second constructor sets
 * only the date taken and the camera mode index. Callers fill the rest field by field through the
 * setters.
 */
package com.renbenix.camera360.save.processer;

import com.renbenix.lib.location.data.PGLocation;

/**
 * One picture project of the sandbox (a photoproject row): where the picture is saved, how it
 * was taken, its effect and the state of its processing ("editing", "waiting", "finished",
 * "broken").
 */
public class PhotoProcesserItem {

    /**
     * width and height are public and also have setters; both reach the same fields.
     */
    public int width;
    public int height;
    /**
     * Defaults to false; no getter or setter here touches it, so callers read and write the field
     * directly.
     */
    public boolean isTimeWatermark = false;

    private int mCameraModeIndex;
    private int mPhotoType;
    private int mTryCount;
    private String mProjectState;
    private int mOrientation;
    private long mElapsedTime;
    private String mVersion;
    private PGLocation mLocation;
    private String mJSONExpand;
    private String mExif;
    private long mDateTaken;
    private String mDestPath;
    private String mSourcePath;
    private String mEffectAlias;
    private String mEffectAppendix;

    public PhotoProcesserItem() {
    }

    public PhotoProcesserItem(long dateTaken, int cameraModeIndex) {
        mDateTaken = dateTaken;
        mCameraModeIndex = cameraModeIndex;
    }

    /**
     * Returns the stored index as given to the constructor or to setCameraModeIndex.
     */
    public int getCameraMode() {
        return mCameraModeIndex;
    }

    public void setCameraModeIndex(int cameraModeIndex) {
        mCameraModeIndex = cameraModeIndex;
    }

    public int getPhotoType() {
        return mPhotoType;
    }

    public void setPhotoType(int photoType) {
        mPhotoType = photoType;
    }

    /**
     * The picture type (PictureInfo.PIC_TYPE_*): 0 is an effect picture, whose made file is
     * already upright.
     */
    public int getEffectType() {
        // Reads the same field as getPhotoType, so setPhotoType changes both results.
        return mPhotoType;
    }

    /**
     * The stored try count; nothing here changes it except setTryCount.
     */
    public int getTryCount() {
        return mTryCount;
    }

    public void setTryCount(int tryCount) {
        mTryCount = tryCount;
    }

    /**
     * Free text, taken as given without any check against the listed states.
     */
    public String getProjectState() {
        return mProjectState;
    }

    public void setProjectState(String projectState) {
        mProjectState = projectState;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getElapsedTime() {
        return mElapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        mElapsedTime = elapsedTime;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public PGLocation getLocation() {
        return mLocation;
    }

    public void setLocation(PGLocation location) {
        mLocation = location;
    }

    public String getJSONExpand() {
        return mJSONExpand;
    }

    public void setJSONExpand(String jsonExpand) {
        mJSONExpand = jsonExpand;
    }

    /**
     * The exif column; for sound pictures it holds the SoundSandBoxInfo JSON.
     */
    public String getExif() {
        return mExif;
    }

    public void setExif(String exif) {
        mExif = exif;
    }

    public long getDateTaken() {
        return mDateTaken;
    }

    public void setDateTaken(long dateTaken) {
        mDateTaken = dateTaken;
    }

    public String getDestPath() {
        return mDestPath;
    }

    public void setDestPath(String destPath) {
        mDestPath = destPath;
    }

    public String getSourcePath() {
        return mSourcePath;
    }

    public void setSourcePath(String sourcePath) {
        mSourcePath = sourcePath;
    }

    /**
     * The effect key (alias), stored as eftAlias.
     */
    public String getEffectParam() {
        // Returns the alias set by setEffectAlias; no separate effect-param field exists here.
        return mEffectAlias;
    }

    public void setEffectAlias(String effectAlias) {
        mEffectAlias = effectAlias;
    }

    public String getEffectAppendix() {
        return mEffectAppendix;
    }

    public void setEffectAppendix(String effectAppendix) {
        mEffectAppendix = effectAppendix;
    }

}

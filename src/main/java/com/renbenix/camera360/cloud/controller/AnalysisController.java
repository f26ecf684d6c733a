/*
 * Keeps an in-memory set of CRC32 checksums for files already recorded as uploaded, so callers can
 * test a checksum before uploading. reloadRecorder rebuilds the set from FileSupport's stored
 * records plus an exclude set. insertCRC32Recorder adds checksums and persists them, and
 * checkExists only reads the set.
 */
package com.renbenix.camera360.cloud.controller;

import java.util.HashSet;
import java.util.Iterator;

import org.renbenix.cloudshare.support.FileSupport;

public class AnalysisController {
    private long mLastModifiedTime;
    private HashSet<Long> mCRC32Data = null;

    /**
     * Returns false while the set is null: before any reload or insert, and after cleanCRC32Data.
     */
    public boolean checkExists(long crc32) {
        boolean bExist = false;
        if (mCRC32Data != null) {
            bExist = mCRC32Data.contains(crc32);
        }
        return bExist;
    }

    public void cleanCRC32Data() {
        if (mCRC32Data != null) {
            mCRC32Data.clear();
            mCRC32Data = null;
        }
    }

    public long getLastModifiedTime() {
        return mLastModifiedTime;
    }

    public void insertCRC32Recorder(String strFile, long crc32, String strFullPath, long lastModifiedTime) {
        if (mCRC32Data == null) {
            mCRC32Data = new HashSet<Long>();
        }
        // A duplicate checksum skips the stored insert, yet the pending-upload entry below is
        // deleted on every call.
        if (!mCRC32Data.contains(crc32)) {
            mCRC32Data.add(crc32);
            FileSupport.insertUploadedFileCRC32(strFile, crc32, strFullPath, lastModifiedTime);
        }
        FileSupport.deleteNeedUpload(strFile, crc32);
    }

    public void reloadRecorder(String strFile) {
        cleanCRC32Data();
        mCRC32Data = FileSupport.loadUploadedFileCRC32(strFile);
        mLastModifiedTime = FileSupport.getUploadedFileLastMoifiedTime(strFile);
        HashSet<Long> strExclude = FileSupport.loadExistsExclude();
        if (strExclude != null) {
            Iterator<Long> iter = strExclude.iterator();
            // With no stored set loaded, the exclude set itself becomes the set, so the loop below
            // re-adds its own members and changes nothing.
            if (mCRC32Data == null) {
                mCRC32Data = strExclude;
            }
            while (iter.hasNext()) {
                mCRC32Data.add(iter.next());
            }
        }
    }
}

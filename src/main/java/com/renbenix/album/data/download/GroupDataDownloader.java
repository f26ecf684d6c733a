/*
 * Pulls the photo groups the server reports as changed and saves them as local rows, on a new
 * thread for each call. Each group's "yyyy-MM-dd" days become timestamps through PGAlbumUtils, and
 * all rows are inserted together through the content resolver. The server's new lastTime is saved
 * only after a good answer and after its rows are written, so any failure leaves the old mark and
 * the next fetch asks again from there. Failures are only logged; the caller is not told.
 */
package com.renbenix.album.data.download;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.provider.PGAlbum;
import com.renbenix.album.utils.AlbumConstants;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.lib.network.HttpUtils;

import java.util.ArrayList;

/**
 * Fetches in the background the photo groups changed since the last fetch
 * (AlbumConstants.COMMON_GROUP_DATA_REQUEST_URL, "lastTime") into the PGPhotoGroup table, and
 * keeps the server's new lastTime for the next one.
 */
public class GroupDataDownloader {
    private static final String TAG = "GroupDataDownloader";

    /**
     * The answer: {status, message, data: {lastTime, groups}}.
     */
    static class GroupDataJson {
        int status;
        String message;
        Data data;

        /**
         * Gson fills these fields by name. groups starts as an empty list, so an answer without
         * groups writes no rows but can still move lastTime on.
         */
        static class Data {
            String lastTime;
            ArrayList<Group> groups = new ArrayList<Group>();
        }

        /**
         * A group: id, name, first and last day ("yyyy-MM-dd"), its photos' checksums joined in
         * timeline order, and when it ends (seconds).
         */
        static class Group {
            String id;
            String name;
            String beginDate;
            String endDate;
            String crc32s;
            long endTime;
        }
    }

    private final Context mContext;

    public GroupDataDownloader(Context context) {
        mContext = context.getApplicationContext();
    }

    public void startDownLoadGroupData() {
        // Each call starts a new thread, so the network request never runs on the caller's thread.
        new Thread(TAG) {
            @Override
            public void run() {
                try {
                    String body = HttpUtils.get(AlbumConstants.COMMON_GROUP_DATA_REQUEST_URL,
                            AlbumConstants.buildGroupDataCommonRequestParam(mContext), false);
                    GroupDataJson json = new Gson().fromJson(body, GroupDataJson.class);
                    // A missing body, a status other than 200 or an answer without data ends the
                    // run before any row or mark is written.
                    if (json == null || json.status != 200 || json.data == null) {
                        PGLog.w(TAG, "group data failed: " + (json == null ? null : json.message));
                        return;
                    }
                    ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
                    for (GroupDataJson.Group g : json.data.groups) {
                        ContentValues cv = new ContentValues();
                        cv.put(PGAlbum.PGPhotoGroup.GROUP_ID, g.id);
                        cv.put(PGAlbum.PGPhotoGroup.GROUP_NAME, g.name);
                        cv.put(PGAlbum.PGPhotoGroup.BEGIN_DATE, PGAlbumUtils.changeToTimeStamp(g.beginDate));
                        cv.put(PGAlbum.PGPhotoGroup.END_DATE, PGAlbumUtils.changeToTimeStamp(g.endDate));
                        cv.put(PGAlbum.PGPhotoGroup.GROUP_PHOTO_CRC32S, g.crc32s);
                        // endTime is stored as sent, in seconds, while both dates go through the
                        // day-to-timestamp conversion.
                        cv.put(PGAlbum.PGPhotoGroup.END_TIMESTAMP, g.endTime);
                        rows.add(cv);
                    }
                    if (!rows.isEmpty()) {
                        mContext.getContentResolver().bulkInsert(PGAlbum.PGPhotoGroup.CONTENT_URI,
                                rows.toArray(new ContentValues[rows.size()]));
                    }
                    if (json.data.lastTime != null) {
                        CameraBusinessSettingModel.instance().setUpdatePicGroupDataTime(json.data.lastTime);
                    }
                } catch (Exception e) {
                    PGLog.w(TAG, "group data failed", e);
                }
            }
        }.start();
    }
}

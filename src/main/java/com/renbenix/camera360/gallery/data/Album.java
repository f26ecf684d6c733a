/*
 * Represents one media bucket as a MediaSet whose contents are queried live from the MediaStore
 * external images table. Every query binds the bucket id from the path into the where clause built
 * by updateSelectWhereClause, which also drops photos whose taken times the data manager lists.
 * Items are read newest first, a page at a time or by slot position, and analysisSortTags groups
 * the same rows by local day to build the grid's date section tags. The item count is cached until
 * reload finds the change notifier dirty, which also bumps the data version. Deletion removes
 * files on disk and the matching MediaStore rows.
 */
package com.renbenix.camera360.gallery.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.utils.Utils;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.gallery.ui.layout.BaseSlotLayout;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import mineRio.Android.Camera360.R;

public class Album extends MediaSet {
    private static final String TAG = "Album";
    /**
     * Makes a query return one row whose only column is the number of matching rows;
     * getMediaItemCount reads it.
     */
    private static final String[] COUNT_PROJECTION = {"count(*)"};

    private static final int INVALID_COUNT = -1;
    private final PgCameraApplication mApplication;
    private final ContentResolver mResolver;
    private final String mName;
    private final ChangeNotifier mNotifier;
    private final String mHideWhereClause;
    private final String mOrderClause;
    private final Uri mBaseUri;
    private final String[] mProjection;
    private String mPicDirPath;

    /**
     * Item count from the last count query, or INVALID_COUNT when it must be queried again; reload
     * resets it when the notifier reports a change.
     */
    private int mCachedCount = INVALID_COUNT;

    private String mWhereClause;
    /**
     * Progress of analysisSortTags through the relative sections: 0 none yet, 1 today, 2 this
     * week, 3 this month. It only moves forward within one call and is reset to 0 in that call's
     * finally block.
     */
    int mCurrentMode = 0;
    /**
     * Appended after the shifted DATE_TAKEN in the group-by, this divides milliseconds by
     * 86,400,000, so every row taken on the same day falls into one group.
     */
    private static final String SORT_TIME_INTERVAL = "/"
            + (24 * 60 * 60 * 1000);

    /**
     * Added to DATE_TAKEN before that division so day groups split at local midnight instead of
     * UTC midnight; the raw offset is read once at class load and leaves out daylight saving.
     */
    private static final int TIMEZONE_OFFSET = TimeZone.getDefault()
            .getRawOffset();

    public Album(PgCameraApplication application, Path path, String name) {
        super(path, nextVersionNumber());
        mApplication = application;
        mResolver = application.getContentResolver();
        mName = name;
        // The single placeholder is bound to the path id in every query, so the path id must hold
        // the bucket id.
        mWhereClause = ImageColumns.BUCKET_ID + " = ?";
        StringBuffer clause = new StringBuffer();

        if (clause.length() > 0) {
            mHideWhereClause = clause.toString();
        } else {
            mHideWhereClause = "";
        }
        mOrderClause = ImageColumns.DATE_TAKEN + " DESC";
        mBaseUri = Images.Media.EXTERNAL_CONTENT_URI;
        mProjection = Image.PROJECTION;
        mNotifier = new ChangeNotifier(this, mBaseUri, application);
    }

    // Builds the bucket filter, excluding the photos whose taken times are listed by the data manager.
    private String updateSelectWhereClause() {

        String whereClause = mWhereClause;
        long[] c360PhotoTimes = mApplication.getDataManager()
                .getC360PhotoTimes();
        StringBuilder builder = new StringBuilder();
        if (c360PhotoTimes.length > 0) {
            for (long time : c360PhotoTimes) {
                builder.append(time).append(",");
            }
        }

        // A NOT IN list is opened only when there are times to exclude; for example, times 100 and
        // 200 give "bucket_id = ? and datetaken not in(100,200,".
        if (builder.length() > 0 || mHideWhereClause.length() > 0) {
            whereClause += " and " + ImageColumns.DATE_TAKEN + " not in(";
            whereClause += builder.toString();
            whereClause += mHideWhereClause;
        }
        // The base clause has no comma, so a comma here means the list was opened. The trailing
        // comma is cut and the list closed, giving "... not in(100,200)". With no times the clause
        // stays "bucket_id = ?".
        if(whereClause.lastIndexOf(",") > 0){
            whereClause = whereClause.substring(0, whereClause.length() - 1);
            whereClause += ")";
        }
        return whereClause;
    }

    @Override
    public int analysisSortTags(ArrayList<SortTag> sortTags) {
        // Selects a DATE_TAKEN, the bucket id and the row count for each day. The selection closes
        // one parenthesis early and leaves one open. It relies on the provider wrapping the
        // selection in parentheses, which yields WHERE (...) GROUP BY
        // ((datetaken+offset)/86400000). Descending order puts today's group first.
        Cursor cursor = mResolver.query(mBaseUri, new String[] {
                ImageColumns.DATE_TAKEN, ImageColumns.BUCKET_ID, "count("
                + ImageColumns.BUCKET_ID + ")"
        }, updateSelectWhereClause() + ") group by (("
                + ImageColumns.DATE_TAKEN + "+" + TIMEZONE_OFFSET + ")"
                + SORT_TIME_INTERVAL, new String[] {
                String.valueOf(mPath.getPathId())
        }, mOrderClause);

        if (cursor == null) {
            PGLog.w(TAG, "query fail: " + mBaseUri);
            return 0;
        }
        String mMonth;
        // Running total of items in the groups read so far; each new tag's index is this value,
        // the position of its first item in the newest-first item list.
        int lastCount = 0;
        try {
            String currentYear = String.valueOf(Calendar.getInstance().get(
                    Calendar.YEAR));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM",
                    Locale.getDefault());
            mMonth = "";
            // These start-of-today, start-of-week and start-of-month boundaries decide which
            // relative section a group belongs to; rows come newest first, so the sections are met
            // in that order.
            long morning = PGAlbumUtils.getThisDayMorningTime();
            long thisWeekMorning = PGAlbumUtils.getTimesWeekmorning();
            long thisMonthMorning = PGAlbumUtils.getTimesMonthmorning();
            while (cursor.moveToNext()) {
                long localTimes = cursor.getLong(0);

                String time = sdf.format(new Date(localTimes));

                // Example: groups of 3 today, 2 earlier this week, 4 earlier this month and 1 in
                // an earlier month of this year. They give tags this_day at 0, this_week at 3,
                // this_month at 5 and a yyyy-MM tag at 9, and the method returns 10.
                if (mCurrentMode <= 1 && localTimes >= morning) {
                    lastCount += cursor.getInt(2);
                    if (mCurrentMode == 0) {
                        mCurrentMode = 1;
                        SortTag sortTag = new SortTag();
                        sortTag.time = mApplication.getResources().getString(
                                R.string.this_day);
                        sortTag.index = 0;
                        sortTag.isYearTag = false;
                        sortTags.add(sortTag);
                    }

                } else if (mCurrentMode <= 2
                        && localTimes >= thisWeekMorning
                        && localTimes <= morning) {
                    if (mCurrentMode < 2) {
                        SortTag sortTag = new SortTag();
                        sortTag.time = mApplication.getResources().getString(
                                R.string.this_week);
                        // If today had items, the week section starts after them; otherwise it is
                        // the first section, at index 0, where lastCount is also 0.
                        if (mCurrentMode == 1) {
                            sortTag.index = lastCount;
                        } else {
                            sortTag.index = 0;
                        }
                        sortTag.isYearTag = false;
                        sortTags.add(sortTag);
                        mCurrentMode = 2;
                    }
                    lastCount += cursor.getInt(2);

                } else if (mCurrentMode <= 3 && localTimes >= thisMonthMorning
                        && localTimes < thisWeekMorning) {
                    if (mCurrentMode < 3) {
                        GLogger.i(TAG, "lastCount 1= " + lastCount);
                        SortTag sortTag = new SortTag();
                        sortTag.time = mApplication.getResources().getString(
                                R.string.this_month);
                        if (mCurrentMode == 2 || mCurrentMode == 1) {
                            sortTag.index = lastCount;
                        } else {
                            sortTag.index = 0;
                        }

                        sortTag.isYearTag = false;
                        sortTags.add(sortTag);
                        mCurrentMode = 3;
                    }
                    lastCount += cursor.getInt(2);

                } else {
                    // Older groups get one tag per calendar month, using the yyyy-MM text
                    // formatted in the default time zone. Within the current year, a tag is added
                    // only when the month differs from the previous group's.
                    String yearTime = time.substring(0, 4);
                    GLogger.i(TAG, "lastYear = " + yearTime + " currentYear = "
                            + currentYear + "lastCount = " + lastCount);
                    // 检测时间是否是今年
                    if (yearTime.equals(currentYear)) {
                        GLogger.i(TAG,
                                "mMonth = " + mMonth + " timeS = "
                                        + time.substring(5, 7));
                        if (mMonth.equals(time.substring(5, 7))) {
                            lastCount += cursor.getInt(2);
                        } else {
                            GLogger.i(TAG, "lastCount = " + lastCount
                                    + " time = " + time);
                            SortTag sortTag = new SortTag();
                            sortTag.index = lastCount;
                            sortTag.isYearTag = false;
                            sortTag.time = time;
                            sortTags.add(sortTag);
                            mMonth = time.substring(5, 7);
                            lastCount += cursor.getInt(2);
                        }
                    } else {
                        // A group from another year adds a year tag and a month tag at the same
                        // index. It then makes that year the current one, so that year's later
                        // months get only month tags until the year changes again.
                        SortTag sortTag = new SortTag();
                        sortTag.isYearTag = true;
                        sortTag.time = time;
                        sortTag.index = lastCount;
                        sortTags.add(sortTag);

                        SortTag sortTag2 = new SortTag();
                        sortTag2.isYearTag = false;
                        sortTag2.time = time;
                        sortTag2.index = lastCount;
                        sortTags.add(sortTag2);
                        GLogger.i(TAG, "lastCount 3 = " + lastCount);
                        lastCount += cursor.getInt(2);
                        mMonth = time.substring(5, 7);
                        currentYear = time.substring(0, 4);
                        GLogger.i(TAG, "time = " + time + " currentYear = "
                                + currentYear + " lastCount = " + lastCount);
                    }
                }


            }
        } finally {
            cursor.close();
            // Resetting here makes the next call start with no section even if reading the cursor
            // throws.
            mCurrentMode = 0;
        }
        return lastCount;
    }

    @Override
    public void delete(boolean deleteContent) {
        PGAlbumUtils.assertNotInRenderThread();
        // The whole parent directory of the cover item's file is deleted from disk; MediaStore
        // rows are removed only when deleteContent is true, using the same bucket filter as the
        // queries.
        MediaItem item = getCoverMediaItem();
        if (item != null && item instanceof Image) {
            String path = ((Image) item).filePath;
            File file = new File(path);
            if (file != null) {
                File parentFile = file.getParentFile();
                GLogger.i(TAG, "file isDirectory  =" + file.isDirectory()
                        + "file.name = " + file.getName() + " parent name ="
                        + parentFile.getName() + " parent.isDirec "
                        + parentFile.isDirectory());
                PGAlbumUtils.deleteDir(parentFile);
            }
        }

        if (deleteContent) {
            mResolver.delete(mBaseUri, updateSelectWhereClause(),
                    new String[] {
                        String.valueOf(mPath.getPathId())
                    });
        }

    }

    @Override
    public boolean deleteBatch(Path[] paths, boolean deleteContent) {
        // An empty array deletes nothing, and the method returns false in every case.
        if (paths.length > 0) {
            StringBuilder where = new StringBuilder();
            where.append(ImageColumns.BUCKET_ID + " = ? and " + ImageColumns.DATE_TAKEN + " in(");
            int index = 0;
            for (Path path : paths) {
                index++;
                // Paths with an empty id are skipped for both file deletion and row matching, but
                // still count toward progress.
                if (path.getPathId().length() > 0) {
                    File file = new File(path.getPathId());
                    if (file.exists()) {
                        file.delete();
                    }
                    where.append(path.getTokenMills()).append(",");
                }
                // Progress is reported after each path as a 1-based count, for example 1, 2, 3 for
                // three paths.
                mListener.onDelete(index);

                // On cancel the loop stops, but rows for the paths already handled are still
                // deleted below.
                if (isDeleteCancel()) {
                    break;
                }
            }
            // The prefix contains no comma, so this holds only when a time was added; for example,
            // times 100 and 200 become "... datetaken in(100,200)".
            if (where.lastIndexOf(",") > 0) {
                where.deleteCharAt(where.length() - 1);
                where.append(")");
                mResolver.delete(mBaseUri, where.toString(), new String[] {
                        String.valueOf(mPath.getPathId())
                });
            }
            if(isDeleteCancel()){
                mListener.onDeleteCancel();
                resetCancelDelete();
            }
        }

        return false;
    }

    @Override
    public boolean deleteByPath(String path) {
        return false;
    }

    /**
     * Null until setAbsolutePath is called; nothing here derives it from the queried rows.
     */
    public String getAbsolutePath() {
        return mPicDirPath;
    }

    @Override
    public Uri getContentUri() {
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendQueryParameter("bucketId",
                        String.valueOf(mPath.getPathId()))
                .build();
        return uri;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        // The provider receives "start,count" as its limit parameter; for example, start 20 and
        // count 10 send "20,10", asking for rows 20 to 29 of the newest-first list.
        Uri uri = mBaseUri.buildUpon()
                .appendQueryParameter("limit", start + "," + count).build();
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        PGAlbumUtils.assertNotInRenderThread();
        Cursor cursor = mResolver.query(uri, mProjection,
                updateSelectWhereClause(),
                new String[] {
                    String.valueOf(mPath.getPathId())
                }, mOrderClause);
        if (cursor == null) {
            PGLog.w(TAG, "query fail: " + uri);
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                // Columns 8 and 5 of Image.PROJECTION become the Path's id and time, the same pair
                // that deleteBatch later treats as a file path and a DATE_TAKEN value.
                Image mediaItem = new Image(mApplication, new Path(
                        DataManager.MEDIA_TYPE_SYSTEM_IMAGE, cursor.getString(8),
                        cursor.getLong(5)), cursor);
                list.add(mediaItem);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    @Override
    public ArrayList<Path> getMediaItem(ArrayList<BaseSlotLayout.SlotPos> checkedList, int count) {
        ArrayList<Path> list = new ArrayList<Path>();
        PGAlbumUtils.assertNotInRenderThread();
        Cursor cursor = mResolver.query(mBaseUri, mProjection,
                updateSelectWhereClause(),
                new String[] { String.valueOf(mPath.getPathId()) },
                mOrderClause);
        // If the bucket now has fewer rows than slots, the positions cannot all be matched, and an
        // empty list is returned.
        if (cursor == null || cursor.getCount() < checkedList.size()) {
            if (cursor != null) {
                PGLog.i(TAG, cursor.getCount() + "-------------------:"
                        + checkedList.size());
                cursor.close();
            }
            return list;
        }
        try {
            // Walk backwards so the cursor rows line up with the slot positions
            int index = checkedList.size() - 1;
            // Row i is taken to be slot i, so the result runs from the highest position down; for
            // example, 3 slots with 0 and 2 checked give row 2, then row 0.
            while (index >= 0 && cursor.moveToPosition(index)) {
                if (checkedList.get(index).isChecked) {
                    list.add(new Path(DataManager.MEDIA_TYPE_SYSTEM_IMAGE, cursor
                            .getString(8), cursor.getLong(5)));
                }
                index--;
            }
            PGLog.i(TAG, "1-------------------:" + list.size());
        } finally {
            cursor.close();
        }
        return list;
    }

    @Override
    public int getMediaItemCount() {
        // A failed query returns 0 without caching, so the next call tries again.
        if (mCachedCount == INVALID_COUNT) {
            Cursor cursor = mResolver.query(mBaseUri, COUNT_PROJECTION,
                    updateSelectWhereClause(), new String[] { String
                    .valueOf(mPath.getPathId()) }, null);
            if (cursor == null) {
                PGLog.w(TAG, "query fail");
                return 0;
            }
            try {
                Utils.assertTrue(cursor.moveToNext());
                mCachedCount = cursor.getInt(0);
            } finally {
                cursor.close();
            }
        }
        return mCachedCount;
    }

    @Override
    public ArrayList<Path> getMediaItemNeedSync() {
        ArrayList<Path> list = new ArrayList<Path>();
        PGAlbumUtils.assertNotInRenderThread();
        // Collects the rows whose file, named by column 8, no longer exists on disk.
        Cursor cursor = mResolver.query(mBaseUri, mProjection,
                updateSelectWhereClause(),
                new String[] {
                    String.valueOf(mPath.getPathId())
                }, mOrderClause);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                // This local shadows the mPath field, so the Path below is built from the row's
                // string, not from the album's path.
                String mPath = cursor.getString(8);
                File file = new File(mPath);
                if (!file.exists()) {
                    list.add(new Path(DataManager.MEDIA_TYPE_SYSTEM_IMAGE, mPath, cursor
                            .getLong(5)));
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public long reload() {
        // A new version number tells callers the contents changed, and dropping the cached count
        // makes the next getMediaItemCount query again.
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
            mCachedCount = INVALID_COUNT;
        }
        return mDataVersion;
    }

    public void setAbsolutePath(String absolutePath) {
        mPicDirPath = absolutePath;

    }

}

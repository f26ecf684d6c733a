/*
 * Serves this app's photos from the C360Photo provider. Every list query uses the same
 * TOKEN_MILLIS descending order, so positions from getMediaItem, the checked-slot lookup and
 * analysisSortTags all refer to the same rows. A change notifier on C360Photo.CONTENT_URI drives
 * reload(), which takes a new data version and drops the cached count. Sort tags split the rows
 * into day sections with year headers. Deletion removes each photo's project, its row here and its
 * media-store row, reports progress to mListener and honours a cancel request between photos.
 */
package com.renbenix.camera360.gallery.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.gallery.data.model.C360Photo;
import com.renbenix.camera360.gallery.temps.GalleryUtil;
import com.renbenix.camera360.gallery.ui.layout.BaseSlotLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The album of this app's own photos (type 1002): the rows of C360Photo, newest first, in one
 * section a day (with a year header where an earlier year starts). Items are C360Image paths
 * (type 1004) named by their files.
 */
public class C360Album extends MediaSet {
    private static final String TAG = "C360Album";
    private static final String ORDER = C360Photo.TOKEN_MILLIS + " DESC";
    /**
     * 86,400,000 ms; hasCaptures looks back this far.
     */
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;
    /**
     * Marks the count as unknown; a count(*) query never returns it.
     */
    private static final int INVALID_COUNT = -1;

    private final PgCameraApplication mApplication;
    private final ContentResolver mResolver;
    private final ChangeNotifier mNotifier;
    private int mCachedCount = INVALID_COUNT;

    public C360Album(PgCameraApplication application, Path path) {
        super(path, nextVersionNumber());
        mApplication = application;
        mResolver = application.getContentResolver();
        mNotifier = new ChangeNotifier(this, C360Photo.CONTENT_URI, application);
    }

    /**
     * All list queries go through here so they share ORDER and their row indexes line up.
     */
    private Cursor query(String[] projection, String where, String[] args) {
        return mResolver.query(C360Photo.CONTENT_URI, projection, where, args, ORDER);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public Uri getContentUri() {
        return C360Photo.CONTENT_URI;
    }

    @Override
    public long reload() {
        if (mNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
            // Dropping the cached count makes the next getMediaItemCount() query again.
            mCachedCount = INVALID_COUNT;
        }
        return mDataVersion;
    }

    @Override
    public int getMediaItemCount() {
        // The cached count is reused until the next change; a null cursor returns 0 without
        // caching it, so the next call retries.
        int count = mCachedCount;
        if (count == INVALID_COUNT) {
            Cursor cursor = mResolver.query(C360Photo.CONTENT_URI, new String[] {"count(*)"},
                    null, null, null);
            if (cursor == null) {
                PGLog.w(TAG, "query fail");
                return 0;
            }
            try {
                // An empty result gives 0, which is cached.
                count = cursor.moveToNext() ? cursor.getInt(0) : 0;
                mCachedCount = count;
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        PGAlbumUtils.assertNotInRenderThread();
        // The whole table is read and the cursor moved to start; a start past the end gives an
        // empty list. Paths use SAVE_PATH (column 2) and TOKEN_MILLIS (column 1) of
        // C360Image.PROJECTION.
        Cursor cursor = query(C360Image.PROJECTION, null, null);
        if (cursor == null) return list;
        try {
            if (cursor.moveToPosition(start)) {
                // The row at start is added before count is checked, so at least one item comes
                // back whenever start is in range; start 20 with count 10 gives rows 20 to 29, or
                // fewer at the end.
                do {
                    list.add(new C360Image(mApplication, new Path(DataManager.MEDIA_TYPE_C360_IMAGE,
                            cursor.getString(2), cursor.getLong(1)), cursor));
                } while (list.size() < count && cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The paths of the checked slots, in display order; nothing when the rows and slots no
     * longer pair up.
     */
    @Override
    public ArrayList<Path> getMediaItem(ArrayList<BaseSlotLayout.SlotPos> checkedList, int count) {
        ArrayList<Path> list = new ArrayList<Path>();
        Cursor cursor = query(new String[] {C360Photo.TOKEN_MILLIS, C360Photo.SAVE_PATH}, null, null);
        if (cursor == null) return list;
        try {
            // Slot i is paired with row i in the shared order; rows past the last slot are
            // ignored. Slots [checked, unchecked, checked] give the paths of rows 0 and 2.
            if (cursor.getCount() < checkedList.size()) return list;
            for (int i = 0; i < checkedList.size() && cursor.moveToNext(); i++) {
                if (checkedList.get(i).isChecked) {
                    list.add(new Path(DataManager.MEDIA_TYPE_C360_IMAGE, cursor.getString(1),
                            cursor.getLong(0)));
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    @Override
    public int analysisSortTags(ArrayList<SortTag> sortTags) {
        Cursor cursor = query(new String[] {C360Photo.TOKEN_MILLIS}, null, null);
        if (cursor == null) return 0;
        // Days are formatted in the default time zone and locale, and rows are grouped by that
        // string.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Starting from this year means rows from this year get no year header; the first row from
        // an earlier year adds a year tag before its day tag, and another comes only when the year
        // changes again.
        String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        String lastDay = null;
        int index = 0;
        try {
            while (cursor.moveToNext()) {
                String time = day.format(new Date(cursor.getLong(0)));
                if (!time.equals(lastDay)) {
                    // The year is the first four characters of the "yyyy-MM-dd" string.
                    String year = time.substring(0, 4);
                    if (!year.equals(currentYear)) {
                        SortTag yearTag = new SortTag();
                        yearTag.isYearTag = true;
                        yearTag.time = time;
                        yearTag.index = index;
                        sortTags.add(yearTag);
                        currentYear = year;
                    }
                    SortTag tag = new SortTag();
                    tag.time = time;
                    tag.index = index;
                    sortTags.add(tag);
                    lastDay = time;
                }
                // index counts every row, so each tag's index is the position of its day's first
                // row. Rows on day A (this year), A, then B (an earlier year) give: day A at 0,
                // year at 2, day B at 2; 3 is returned.
                index++;
            }
        } finally {
            cursor.close();
        }
        return index;
    }

    @Override
    public ArrayList<Path> getMediaItemNeedSync() {
        ArrayList<Path> list = new ArrayList<Path>();
        PGAlbumUtils.assertNotInRenderThread();
        Cursor cursor = query(new String[] {C360Photo.TOKEN_MILLIS, C360Photo.SAVE_PATH}, null, null);
        if (cursor == null) return list;
        try {
            while (cursor.moveToNext()) {
                // A row with no path, or whose file is gone, is listed; its path id may be null.
                String file = cursor.getString(1);
                if (file == null || !new java.io.File(file).exists()) {
                    list.add(new Path(DataManager.MEDIA_TYPE_C360_IMAGE, file, cursor.getLong(0)));
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Deletes each photo's file and sandbox project, then its rows here and in the media store,
     * telling the listener of each path; a cancel stops after the current one.
     */
    @Override
    public boolean deleteBatch(Path[] paths, boolean deleteContent) {
        // index is 1-based, so onDelete receives the number of photos handled so far.
        int index = 0;
        for (Path path : paths) {
            index++;
            String file = path.getPathId();
            // The project is deleted first, then the row by TOKEN_MILLIS; the media-store row is
            // matched by file path only when one is known.
            GalleryUtil.deleteProject(path.getTokenMills(), file);
            mResolver.delete(C360Photo.CONTENT_URI, C360Photo.TOKEN_MILLIS + " = ?",
                    new String[] {String.valueOf(path.getTokenMills())});
            if (file != null) {
                mResolver.delete(Images.Media.EXTERNAL_CONTENT_URI, ImageColumns.DATA + " = ?",
                        new String[] {file});
            }
            if (mListener != null) mListener.onDelete(index);
            // The cancel is checked after each photo, so the current photo is fully removed before
            // stopping.
            if (isDeleteCancel()) break;
        }
        // Checked again to tell the listener and reset the flag so it does not stop the next
        // batch; the result is true either way.
        if (isDeleteCancel()) {
            if (mListener != null) mListener.onDeleteCancel();
            resetCancelDelete();
        }
        return true;
    }

    /**
     * Drops the row of a file deleted from the camera folder by someone else.
     */
    @Override
    public boolean deleteByPath(String name) {
        // SAVE_PATH must equal the system photo folder, "/" and the name exactly; true when at
        // least one row was removed.
        String file = GAdapter.getSystemPhotoPath() + "/" + name;
        return mResolver.delete(C360Photo.CONTENT_URI, C360Photo.SAVE_PATH + " = ?",
                new String[] {file}) > 0;
    }

    /**
     * Whether a photo was taken in the last day.
     */
    public boolean hasCaptures() {
        // Counts rows whose TOKEN_MILLIS is strictly newer than now minus 24 hours.
        Cursor cursor = mResolver.query(C360Photo.CONTENT_URI, new String[] {"count(*)"},
                C360Photo.TOKEN_MILLIS + " > ?",
                new String[] {String.valueOf(System.currentTimeMillis() - ONE_DAY)}, null);
        if (cursor == null) return false;
        try {
            return cursor.moveToNext() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }
}

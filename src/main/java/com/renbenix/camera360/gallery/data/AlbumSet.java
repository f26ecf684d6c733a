/*
 * Builds the list of other albums by grouping media-store image rows by bucket, newest first,
 * skipping rows whose taken time matches one of this app's photos and buckets whose folder is in
 * the hide list. reload() rebuilds the buckets only when the change notifier reports a change on
 * the external images URI or hidePhotoList() has raised mHideChanged, and then takes a new data
 * version. mBuckets is shared by the loader and the getters, so every access holds its lock.
 * Hiding stores the folder list in the business settings and marks a rebuild for the next reload.
 */
package com.renbenix.camera360.gallery.data;

import android.database.Cursor;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The other albums (type 1001): one Album (type 1003) per media-store bucket, most recent first,
 * leaving out this app's own photos and the folders the user hid. Hidden folders are kept as
 * {"hidelist": [folder paths]} in the business settings, where OptionsAlbum lists them again.
 */
public class AlbumSet extends MediaSet {
    private static final String TAG = "AlbumSet";
    /**
     * loadBuckets reads these columns by index: 0 is the bucket id, 1 its display name, 2 the file
     * path.
     */
    private static final String[] PROJECTION = {
            ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATA
    };

    private final PgCameraApplication mApplication;
    private final ChangeNotifier mNotifier;
    private final ArrayList<Bucket> mBuckets = new ArrayList<Bucket>();
    /**
     * Volatile, so a flag set by hidePhotoList on one thread is seen by reload on another.
     */
    private volatile boolean mHideChanged;

    /**
     * One shown album. Name and folder come from the first row seen for the bucket, which is its
     * newest; folder is the key matched against the hide list; count is the number of rows.
     */
    private static class Bucket {
        String id;
        String name;
        String folder;
        int count;
    }

    public AlbumSet(PgCameraApplication application, Path path) {
        super(path, nextVersionNumber());
        mApplication = application;
        mNotifier = new ChangeNotifier(this, Images.Media.EXTERNAL_CONTENT_URI, application);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public long reload() {
        // isDirty() clears the notifier's mark, so it is read once into a local before the hide
        // flag is checked.
        boolean dirty = mNotifier.isDirty();
        if (dirty || mHideChanged) {
            // The flag is cleared before loading, so a hide made while the load runs raises it
            // again and triggers another rebuild.
            mHideChanged = false;
            loadBuckets();
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    /**
     * For "/sdcard/DCIM/a.jpg" this gives "/sdcard/DCIM"; a null path or one without a parent
     * gives "".
     */
    private static String folderOf(String file) {
        if (file == null) return "";
        File parent = new File(file).getParentFile();
        return parent == null ? "" : parent.getPath();
    }

    /**
     * Gives an empty list when nothing is stored; on malformed JSON it logs and returns the
     * entries read before the failure. {"hidelist":["/sdcard/A"]} gives ["/sdcard/A"].
     */
    static ArrayList<String> readHideList() {
        ArrayList<String> list = new ArrayList<String>();
        String stored = CameraBusinessSettingModel.instance().getHideAlbumList();
        if (TextUtils.isEmpty(stored)) return list;
        try {
            JSONArray array = new JSONObject(stored).getJSONArray("hidelist");
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            PGLog.w(TAG, "bad hide list: " + stored);
        }
        return list;
    }

    /**
     * With photo times [1000, 2000] this gives "DATE_TAKEN not in(1000,2000)"; with none it
     * returns null, so the query has no filter.
     */
    private String whereNotC360() {
        long[] times = mApplication.getDataManager().getC360PhotoTimes();
        if (times.length == 0) return null;
        StringBuilder where = new StringBuilder(ImageColumns.DATE_TAKEN + " not in(");
        for (int i = 0; i < times.length; i++) {
            if (i > 0) where.append(',');
            where.append(times[i]);
        }
        return where.append(')').toString();
    }

    private void loadBuckets() {
        ArrayList<String> hidden = readHideList();
        LinkedHashMap<String, Bucket> buckets = new LinkedHashMap<String, Bucket>();
        // Sorting by taken time descending makes the LinkedHashMap's insertion order put the
        // bucket with the newest photo first.
        Cursor cursor = mApplication.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, whereNotC360(), null, ImageColumns.DATE_TAKEN + " DESC");
        // On a null cursor the map stays empty, so mBuckets is cleared below and no albums are
        // shown until a later load succeeds.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    Bucket bucket = buckets.get(id);
                    if (bucket == null) {
                        bucket = new Bucket();
                        bucket.id = id;
                        bucket.name = cursor.getString(1);
                        bucket.folder = folderOf(cursor.getString(2));
                        buckets.put(id, bucket);
                    }
                    bucket.count++;
                }
            } finally {
                cursor.close();
            }
        } else {
            PGLog.w(TAG, "query fail");
        }
        // The map is built without the lock; only the swap into mBuckets holds it, so readers wait
        // only for the copy.
        synchronized (mBuckets) {
            mBuckets.clear();
            for (Bucket bucket : buckets.values()) {
                // Folders are compared as exact strings against the stored list.
                if (!hidden.contains(bucket.folder)) mBuckets.add(bucket);
            }
        }
    }

    @Override
    public int getSubMediaSetCount() {
        synchronized (mBuckets) {
            return mBuckets.size();
        }
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        Bucket bucket;
        synchronized (mBuckets) {
            // index must lie within getSubMediaSetCount(); only the lookup holds the lock, not the
            // data manager call.
            bucket = mBuckets.get(index);
        }
        return mApplication.getDataManager().getMediaSet(
                new Path(DataManager.MEDIA_TYPE_SYSTEM_ALBUM, bucket.id), bucket.name);
    }

    /**
     * All photos in the shown albums.
     */
    @Override
    public int getMediaItemCount() {
        int count = 0;
        synchronized (mBuckets) {
            // Hidden buckets and this app's photos are already absent from mBuckets, so they do
            // not count.
            for (Bucket bucket : mBuckets) count += bucket.count;
        }
        return count;
    }

    /**
     * Adds the folders of the given albums to the hidden list; the next reload leaves them out.
     */
    @Override
    public void hidePhotoList(ArrayList<Path> paths) {
        // The stored list is read again so folders hidden earlier are kept; each matching bucket's
        // folder is added at most once.
        ArrayList<String> hidden = readHideList();
        synchronized (mBuckets) {
            for (Path path : paths) {
                for (Bucket bucket : mBuckets) {
                    if (bucket.id.equals(path.getPathId()) && !hidden.contains(bucket.folder)) {
                        hidden.add(bucket.folder);
                    }
                }
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put("hidelist", new JSONArray(hidden));
        } catch (JSONException e) {
            PGLog.w(TAG, "hide list not written");
            return;
        }
        CameraBusinessSettingModel.instance().setHideAlbumList(object.toString());
        CameraBusinessSettingModel.instance().commitAllChange();
        // Raised last, after the new list is stored, so the rebuild it triggers reads the updated
        // list.
        mHideChanged = true;
    }
}

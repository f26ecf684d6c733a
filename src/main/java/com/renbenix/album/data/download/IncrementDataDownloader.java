/*
 * Updates the local photo table from the server in two steps on a background thread. First it
 * fetches the photos newer than the newest upload time known; then, if a saved page link remains,
 * it fetches one older page. Progress is kept in preferences as the update time and the page link,
 * so a later run resumes where this one stopped. The single instance allows one run at a time, and
 * its listener hears success or failure afterwards on the main thread.
 */
package com.renbenix.album.data.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.common.PGPreferences;
import com.renbenix.album.data.download.entity.MetaDataJson;
import com.renbenix.album.data.download.entity.PhotoJson;
import com.renbenix.album.data.download.entity.TagJson;
import com.renbenix.album.provider.PGAlbum;
import com.renbenix.album.utils.AlbumConstants;

import java.util.ArrayList;

/**
 * Brings the local timeline up to date in the background: the photos uploaded since the last
 * update (AlbumConstants.COMMON_ALBUM_INCREMENT_REQUEST_URL, "sp" = the newest upload time known)
 * and, while the saved link says older pages remain, the next older page. The listener hears the
 * end on the main thread. One run at a time.
 */
public class IncrementDataDownloader {
    private static final String TAG = "IncrementDataDownloader";

    public interface IncrementDataLoadingListener {
        public void onDownloadFailed();

        public void onDownloadFinished();
    }

    private static IncrementDataDownloader sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IncrementDataLoadingListener mListener;
    private boolean mRunning;
    private boolean mExecuted;

    private IncrementDataDownloader(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized IncrementDataDownloader getInstance(Context context) {
        // A different application context replaces the instance, and its running and executed
        // flags start over with it.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new IncrementDataDownloader(context);
        }
        return sInstance;
    }

    public synchronized void setIncrementDataLoadingListener(IncrementDataLoadingListener listener) {
        mListener = listener;
    }

    /**
     * Whether no update has run since the app started.
     */
    public synchronized boolean isNoExecuteBefore() {
        return !mExecuted;
    }

    public synchronized void startDownloadData() {
        // A call made while a run is under way does nothing and gets no callback of its own, only
        // the one the running download posts.
        if (mRunning) {
            return;
        }
        mRunning = true;
        mExecuted = true;
        new Thread(TAG) {
            @Override
            public void run() {
                boolean ok = download();
                synchronized (IncrementDataDownloader.this) {
                    // The flag is cleared before the result is posted, so a listener may start the
                    // next run from its callback.
                    mRunning = false;
                }
                finish(ok);
            }
        }.start();
    }

    private void finish(final boolean ok) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IncrementDataLoadingListener listener;
                synchronized (IncrementDataDownloader.this) {
                    // The listener is read when the result is delivered, not when the run started.
                    // The listener set last hears the result, and no one does if it was cleared.
                    listener = mListener;
                }
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onDownloadFinished();
                } else {
                    listener.onDownloadFailed();
                }
            }
        });
    }

    private boolean download() {
        try {
            String since = PGPreferences.getIncrementDataUpdateTime(mContext);
            // With no saved time, as on a first run, the start point is the newest upload time
            // already stored.
            if (since == null || since.length() == 0) {
                since = newestLocalTime();
            }
            MetaDataJson json = MetaDataDownLoader.request(mContext,
                    AlbumConstants.COMMON_ALBUM_INCREMENT_REQUEST_URL, since);
            if (json.status != 200 || json.data == null) {
                PGLog.w(TAG, "getNew failed: " + json.status + " " + json.message);
                return false;
            }
            String newest = store(json.data);
            // A page with no photos keeps the old start point instead of clearing it.
            PGPreferences.setIncrementDataUpdateTime(mContext, newest != null ? newest : since);

            String link = PGPreferences.getDataLinkerSp(mContext);
            if (link != null && link.length() > 0) {
                // Only one older page is read per run. A failure here returns false even though
                // the newer photos and the update time are already saved.
                json = MetaDataDownLoader.request(mContext, AlbumConstants.COMMON_ALBUM_REQUEST_URL, link);
                if (json.status != 200 || json.data == null) {
                    return false;
                }
                store(json.data);
                String next = "";
                if (json.data.hasMore == 1) {
                    ArrayList<TagJson> albums = json.data.albums;
                    ArrayList<PhotoJson> last = albums.isEmpty() ? null : albums.get(albums.size() - 1).pictures;
                    // When more pages follow, the link moves to the sp of the last photo; if the
                    // page has no days, or its last day has no photos, the old link is kept. When
                    // no more pages follow, the empty string ends paging.
                    next = last == null || last.isEmpty() ? link : last.get(last.size() - 1).sp;
                }
                PGPreferences.setDataLinkerSp(mContext, next);
            }
            return true;
        } catch (Exception e) {
            PGLog.w(TAG, "increment failed", e);
            return false;
        }
    }

    /**
     * Writes the page's photos; gives the newest upload time ("sp") among them, or null.
     */
    private String store(MetaDataJson.ResultJson page) {
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        String newest = null;
        for (TagJson day : page.albums) {
            for (PhotoJson pic : day.pictures) {
                rows.add(MetaDataDownLoader.toRow(day, pic));
                // Times are compared as numbers, so "1000" beats "999" even though it sorts lower
                // as text. A sp that cannot be parsed throws and fails the whole run.
                if (newest == null || Double.parseDouble(pic.sp) > Double.parseDouble(newest)) {
                    newest = pic.sp;
                }
            }
        }
        if (!rows.isEmpty()) {
            mContext.getContentResolver().bulkInsert(PGAlbum.PGPhotoInfo.CONTENT_URI,
                    rows.toArray(new ContentValues[rows.size()]));
        }
        return newest;
    }

    /**
     * The newest upload time in the local table, in seconds; "0" when it is empty.
     */
    private String newestLocalTime() {
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(PGAlbum.PGPhotoInfo.CONTENT_URI,
                new String[] {"max(" + PGAlbum.PGPhotoInfo.TIMESTAMP + ")"}, null, null, null);
        if (cursor == null) {
            return "0";
        }
        try {
            // Rows store sp times 1000, so dividing by 1000 gives seconds again: 1500000000000
            // becomes "1500000000".
            return cursor.moveToFirst() ? String.valueOf(cursor.getLong(0) / 1000) : "0";
        } finally {
            cursor.close();
        }
    }
}

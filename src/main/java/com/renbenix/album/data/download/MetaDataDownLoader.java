package com.renbenix.album.data.download;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.common.PGPreferences;
import com.renbenix.album.data.download.entity.MetaDataJson;
import com.renbenix.album.data.download.entity.PhotoJson;
import com.renbenix.album.data.download.entity.TagJson;
import com.renbenix.album.utils.AlbumConstants;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.lib.network.HttpUtils;
import com.renbenix.lib.network.NetworkUtils;

import java.util.Map;

/**
 * Reads one page of the cloud timeline (AlbumConstants.COMMON_ALBUM_REQUEST_URL): the first page,
 * or the page after the saved link (the "sp" of the last photo read). It works on the calling
 * thread, which must not be the main one, and tells its listener how it went.
 */
public class MetaDataDownLoader {
    private static final String TAG = "MetaDataDownLoader";

    public interface MetaDataLoadingListener {
        public void OnDownloadStart();

        public void onDownloadFinished(MetaDataJson.ResultJson result);

        public void OnDownloadFailed(int code, String reason);
    }

    private final Context mContext;
    private MetaDataLoadingListener mListener;

    public MetaDataDownLoader(Context context) {
        mContext = context;
    }

    public void setMetaDataLoadingListener(MetaDataLoadingListener listener) {
        mListener = listener;
    }

    /**
     * @return false when nothing was asked (no network), so the listener hears nothing
     */
    public boolean startDowloadFirstPage() {
        return download(AlbumConstants.COMMON_ALBUM_REQUEST_URL, null);
    }

    /**
     * @return false when there is no next page or no network
     */
    public boolean startDowloadNextPage() {
        String link = PGPreferences.getDataLinkerSp(mContext);
        if (link == null || link.length() == 0) {
            return false;
        }
        return download(AlbumConstants.COMMON_ALBUM_REQUEST_URL, link);
    }

    private boolean download(String url, String sp) {
        if (!NetworkUtils.isAvailableNetWork(mContext)) {
            return false;
        }
        if (mListener != null) {
            mListener.OnDownloadStart();
        }
        MetaDataJson json;
        try {
            json = request(mContext, url, sp);
        } catch (Exception e) {
            PGLog.w(TAG, "timeline failed", e);
            if (mListener != null) {
                mListener.OnDownloadFailed(-1, String.valueOf(e));
            }
            return true;
        }
        if (mListener != null) {
            if (json.status == 200 && json.data != null) {
                mListener.onDownloadFinished(json.data);
            } else {
                mListener.OnDownloadFailed(json.status, json.message);
            }
        }
        return true;
    }

    /**
     * Asks one timeline URL with the common parameters (and the page link "sp" when given).
     */
    static MetaDataJson request(Context context, String url, String sp) throws Exception {
        Map<String, String> params = AlbumConstants.buildCommonRequestParam(context);
        if (sp != null) {
            params.put("sp", sp);
        }
        String body = HttpUtils.get(url, params, false);
        MetaDataJson json = new Gson().fromJson(body, MetaDataJson.class);
        if (json == null) {
            throw new IllegalStateException("empty answer");
        }
        return json;
    }

    /**
     * A photo of a day as its PGPhotoInfo row.
     */
    static ContentValues toRow(TagJson day, PhotoJson pic) {
        ContentValues cv = new ContentValues();
        cv.put("photo_key", pic.key);
        cv.put("photo_id", pic.id);
        cv.put("width", pic.w);
        cv.put("height", pic.h);
        cv.put("hasAudio", pic.hasAudio);
        cv.put("avgColor", pic.avgColor);
        cv.put("photo_crc32", pic.crc32);
        cv.put("timestamp", 1000.0 * Double.parseDouble(pic.sp));
        cv.put("date", PGAlbumUtils.changeToTimeStamp(day.date));
        cv.put("week", day.week);
        return cv;
    }
}

package com.renbenix.album.data.download;

import android.content.Context;

import com.google.gson.Gson;
import com.renbenix.album.utils.AlbumConstants;
import com.renbenix.lib.network.HttpUtils;

import java.util.Map;

/**
 * Deletes photos from the cloud (AlbumConstants.COMMON_ALBUM_DELETE_PHOTO_URL, "ids" joined by
 * commas, with the common parameters). get() works on the calling thread, which must not be the
 * main one.
 */
public class ApiDeletePhoto {

    /**
     * The answer: status 200 when the photos are gone.
     */
    public static class Response {
        public int status;
        public String message;
    }

    private final Context mContext;
    private final String[] mPhotoIds;

    public ApiDeletePhoto(Context context, String[] photoIds) {
        mContext = context;
        mPhotoIds = photoIds;
    }

    public Response get() throws Exception {
        StringBuilder ids = new StringBuilder();
        for (String id : mPhotoIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        Map<String, String> params = AlbumConstants.buildCommonRequestParam(mContext);
        params.put("ids", ids.toString());
        String body = HttpUtils.post(AlbumConstants.COMMON_ALBUM_DELETE_PHOTO_URL, params, null, false);
        return new Gson().fromJson(body, Response.class);
    }
}

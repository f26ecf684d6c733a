/*
 * Fetches a cloud-hosted image as a thumbnail or micro thumbnail and slots into the cache-first
 * flow of ImageBlobRequest. The base run checks the blob cache first and calls onDecodeOriginal
 * here only on a miss. onDecodeOriginal builds a sized URL from the stored key, downloads it
 * through PGImageDownloader into a pooled byte buffer, and decodes it to a bitmap. run sets the
 * job mode before handing over to the base flow.
 */
package com.renbenix.album.data.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbenix.album.AlbumThreadPool;
import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.common.ApiHelper;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.download.PGImageDownloader;
import com.renbenix.album.data.utils.BitmapDecodeUtils;
import com.renbenix.album.data.utils.BytesBufferPool;
import com.renbenix.album.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class CloudImageRequest extends ImageBlobRequest {
    private static final String TAG = CloudImageRequest.class.getSimpleName();
    private String mUrlKey;
    public static final String HTTPS_PREFFIX = "https://images.example/";
    /**
     * The micro-thumbnail suffix is followed by both a width and a height, the thumbnail suffix by
     * a width only (see onDecodeOriginal).
     */
    public static final String HTTPS_SURFFIX_MICO_THUMBNAIL = "?imageView/1/";
    public static final String HTTPS_SURFFIX_THUMBNAIL = "?imageView/2/";
    public static final String HTTPS_DELETE_URL = "mobile/picture/delete";

    public CloudImageRequest(PGAlbumApp application, MediaPath path,
                             String timeModifiedIdentify , int type ,String urlKey ,
                             boolean loadOnlyFromCache) {
        // The target size comes from the type, so the size requested in the URL matches the size
        // the base class later scales to.
        super(application, path, timeModifiedIdentify, type, MediaItem.getTargetSize(type), loadOnlyFromCache);
        mUrlKey = urlKey;
    }


    @Override
    public Bitmap onDecodeOriginal(AlbumThreadPool.JobContext jc, int type) {
        Bitmap bmp = null;
        InputStream is = null;
        int size = MediaItem.getTargetSize(type);
        String strUrl = "";
        // For key abc and a size of 200, type 2 yields the prefix followed by
        // abc?imageView/1/w/200/h/200; any other type yields the prefix followed by
        // abc?imageView/2/w/200.
        if (type == 2) { // micro thumbnail
            strUrl = HTTPS_PREFFIX + mUrlKey + HTTPS_SURFFIX_MICO_THUMBNAIL + "w/" +size + "/" + "h/"+ size;
        } else { // thumbnail
            strUrl = HTTPS_PREFFIX + mUrlKey + HTTPS_SURFFIX_THUMBNAIL + "w/" +size;
        }
        PGImageDownloader pgImageDownloader = new PGImageDownloader(mApplication.getAndroidContext());

        try {
            is = pgImageDownloader.getStream(strUrl,null);
        } catch (IOException e) {
            PGLog.i(TAG, " [fail]:" + strUrl + e.toString());
            Utils.closeSilently(is);
            is = null;
        }
        // A failed download or a cancelled job returns null, and the base run then logs a failure
        // only if the job was not cancelled.
        if (is == null || jc.isCancelled()) {
            Utils.closeSilently(is);
            return null;
        }
        // The buffer is borrowed from a shared pool, and the finally block returns it on every
        // path, including the cancellation return below.
        BytesBufferPool.BytesBuffer buffer = MediaItem.getBytesBufferPool().get();
        try {
            // readFrom is given the job context, so the cancellation check that follows catches a
            // read that stopped early.
            buffer.readFrom(jc, is);
            if (jc.isCancelled()) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Both type branches decode the same way: through the bitmap pool on API 11 and later,
            // or plainly on older versions, always as ARGB_8888.
            if (ApiHelper.AT_LEAST_11) {
                if (type == 2) {
                    bmp = BitmapDecodeUtils.decodeUsingPool(jc, buffer.data, buffer.offset, buffer.length, options);
                } else {
                    bmp = BitmapDecodeUtils.decodeUsingPool(jc, buffer.data, buffer.offset, buffer.length, options);
                }
            } else {
                if (type == 2) {
                    bmp = BitmapDecodeUtils.decode(jc, buffer.data, buffer.offset, buffer.length, options);
                } else {
                    bmp = BitmapDecodeUtils.decode(jc, buffer.data, buffer.offset, buffer.length, options);
                }
            }
            if (bmp == null && !jc.isCancelled()) {
                PGLog.w(TAG, "decode cached failed");
            }
        } catch (IOException e) {
            // A read error yields null, and the finally block still closes the stream and recycles
            // the buffer.
            e.printStackTrace();
            return null;
        } finally {
            Utils.closeSilently(is);
            MediaItem.getBytesBufferPool().recycle(buffer);
        }

        return bmp;
    }

    @Override
    public Bitmap run(AlbumThreadPool.JobContext jc) {
        // The mode is set before super.run, so it holds for the cache lookup and any download
        // alike.
        jc.setMode(2);
        return super.run(jc);
    }
}

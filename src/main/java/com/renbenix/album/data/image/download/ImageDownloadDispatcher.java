package com.renbenix.album.data.image.download;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.download.PGImageDownloader;
import com.renbenix.album.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download thread: takes requests from the queue's download queue, writes each image to its
 * save path (through a ".tmp" file, so a broken download leaves no half file) and tells the
 * listener. A failed request goes to the queue's failed list for a later retry; a cancelled one
 * is dropped. Each request is finished on the queue before the listener hears of it.
 */
public class ImageDownloadDispatcher extends Thread {
    private static final String TAG = "ImageDownloadDispatcher";
    private static final int PROGRESS_STEP = 32 * 1024;

    private final RequestQueue mQueue;
    private final PGImageDownloader mDownloader;
    private final ImageDownloadListener mListener;
    private volatile boolean mQuit = false;

    public ImageDownloadDispatcher(RequestQueue queue, PGImageDownloader downloader,
            ImageDownloadListener listener) {
        super(TAG);
        mQueue = queue;
        mDownloader = downloader;
        mListener = listener;
    }

    public void quit() {
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!mQuit) {
            Request request;
            try {
                request = mQueue.getDownloadQueue().take();
            } catch (InterruptedException e) {
                if (mQuit) {
                    return;
                }
                continue;
            }
            if (mListener != null) {
                mListener.onRemainSizeChange(mQueue.getDownloadQueue().size());
            }
            if (request.isCanceled()) {
                request.resultCode = Request.Code.CANCEL;
                mQueue.finish(request);
                if (mListener != null) mListener.onDownloadCancel(request);
                continue;
            }
            request.resultCode = download(request);
            if (request.resultCode == Request.Code.SUCCESS) {
                mQueue.finish(request);
                if (mListener != null) mListener.onDownloadComplete(request);
            } else if (request.resultCode == Request.Code.CANCEL) {
                mQueue.finish(request);
                if (mListener != null) mListener.onDownloadCancel(request);
            } else {
                synchronized (mQueue.getDownloadFailedList()) {
                    mQueue.getDownloadFailedList().add(request);
                }
                mQueue.finish(request);
                if (mListener != null) mListener.onDownloadError(request);
            }
        }
    }

    private int download(Request request) {
        File target = new File(request.saveFilePath);
        File tmp = new File(request.saveFilePath + ".tmp");
        File dir = target.getParentFile();
        // another dispatcher may make the folder at the same time: then mkdirs fails and it is there
        if (dir != null && !dir.mkdirs() && !dir.isDirectory()) {
            return Request.Code.ERROR_CREATE_FILE;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            int total = contentLength(request.uri);
            in = mDownloader.getStream(request.uri, null);
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[8 * 1024];
            int downloaded = 0;
            int reported = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                if (request.isCanceled() || mQuit) {
                    return Request.Code.CANCEL;
                }
                out.write(buf, 0, n);
                downloaded += n;
                if (mListener != null && downloaded - reported >= PROGRESS_STEP) {
                    reported = downloaded;
                    mListener.onDownloadProgress(request, downloaded, total);
                }
            }
            out.close();
            out = null;
            if (!tmp.renameTo(target)) {
                return Request.Code.ERROR_CREATE_FILE;
            }
            return Request.Code.SUCCESS;
        } catch (java.io.FileNotFoundException e) {
            PGLog.w(TAG, "not found: " + request.uri);
            return Request.Code.ERROR_FILE_NOT_FOUND;
        } catch (IOException e) {
            PGLog.w(TAG, "download failed: " + request.uri, e);
            return Request.Code.ERROR_IO;
        } finally {
            Utils.closeSilently(in);
            Utils.closeSilently(out);
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    /**
     * The image's size from the host (a HEAD request), or -1 when it does not say.
     */
    private static int contentLength(String uri) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setRequestMethod("HEAD");
            return conn.getContentLength();
        } catch (IOException e) {
            return -1;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}

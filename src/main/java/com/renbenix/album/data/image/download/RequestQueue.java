/*
 * Holds image downloads for a pool of dispatcher threads. add records each request in the current
 * set and puts it on a blocking queue exposed through getDownloadQueue, and finish drops it from
 * the set. Failed requests sit in a separate list until they are retried, cancelled or drained.
 * The current set and the failed list each lock on their own monitor. start creates the
 * dispatchers, giving each this queue, the downloader and the listener.
 */
package com.renbenix.album.data.image.download;

import android.text.TextUtils;

import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.download.PGImageDownloader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {
    /**
     * Dispatcher count used by the two-argument constructor.
     */
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;
    private static final String TAG = "RequestQueue";

    /**
     * Requests queued or in progress. As a HashSet keyed by uri and path, it keeps one entry when
     * an equal request is added twice, while the blocking queue then holds two.
     */
    private final Set<Request> mCurrentRequests;
    private ImageDownloadDispatcher[] mDispatchers;
    private final List<Request> mDownloadFailedList;
    private final LinkedBlockingQueue<Request> mDownloadQueue =
            new LinkedBlockingQueue<Request>();
    private final PGImageDownloader mDownloader;
    private ImageDownloadListener mImageDownloadListener;

    public RequestQueue(PGImageDownloader downloader, ImageDownloadListener listener) {
        this(downloader, listener, DEFAULT_NETWORK_THREAD_POOL_SIZE);
    }

    public RequestQueue(PGImageDownloader downloader, ImageDownloadListener listener, int threadPoolSize) {
        mDownloadFailedList = new ArrayList<Request>();
        mCurrentRequests = new HashSet<Request>();
        mDownloader = downloader;
        mDispatchers = new ImageDownloadDispatcher[threadPoolSize];
        mImageDownloadListener = listener;
    }

    /**
     * Marked current before being queued. If put is interrupted the request goes to the failed
     * list and null tells add to leave it out of its result.
     */
    private Request putRequest(Request request) {
        // Recorded before the put, so the current count already includes a request that a
        // dispatcher may take at once.
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
        }
        try {
            mDownloadQueue.put(request);
        } catch (InterruptedException e) {
            e.printStackTrace();
            synchronized (mCurrentRequests) {
                mCurrentRequests.remove(request);
            }
            synchronized (mDownloadFailedList) {
                mDownloadFailedList.add(request);
            }
            return null;
        }
        return request;
    }

    /**
     * Copies and clears under one lock, so a failure added concurrently lands either in the copy
     * or in the list and is not lost.
     */
    public List<Request> FailedRequestGetAndClear() {
        List<Request> failedRequest = null;
        synchronized (mDownloadFailedList) {
            failedRequest = new ArrayList<Request>(mDownloadFailedList);
            mDownloadFailedList.clear();
        }
        return failedRequest;
    }

    /**
     * Returns only the requests actually queued and reports the blocking queue size once, after
     * all puts; example: adding three while a dispatcher has already taken one reports 2.
     */
    public List<Request> add(List<Request> requests) {
        List<Request> result = new ArrayList<Request>();
        for (Request request : requests) {
            PGLog.i(TAG, "put");
            Request req = putRequest(request);
            if (req != null) {
                result.add(req);
            }
            PGLog.i(TAG, "put ok");
        }

        if (mImageDownloadListener != null) {
            PGLog.i(TAG, "add size = " + mDownloadQueue.size());
            mImageDownloadListener.onRemainSizeChange(mDownloadQueue.size());
        }
        return result;
    }

    /**
     * Only flags matching requests; they stay in the current set until finish removes them.
     */
    public void cancel(Request request) {
        synchronized (mCurrentRequests) {
            for (Request r : mCurrentRequests) {
                if (r.equals(request)) {
                    r.cancel();
                }
            }
        }

        synchronized (mDownloadFailedList) {
            mDownloadFailedList.remove(request);
        }
    }

    /**
     * Like cancel but matches on uri alone, so every request for that uri is flagged whatever its
     * save path, and every failed entry with that uri is dropped.
     */
    public void cancelByRequestUri(Request request) {
        synchronized (mCurrentRequests) {
            for (Request r : mCurrentRequests) {
                if (TextUtils.equals(request.uri, r.uri)) {
                    r.cancel();
                }
            }
        }

        synchronized (mDownloadFailedList) {
            for (Iterator<Request> it = mDownloadFailedList.iterator(); it.hasNext(); ) {
                Request req = it.next();
                if (TextUtils.equals(request.uri, req.uri)) {
                    it.remove();
                }
            }
        }
    }

    public void finish(Request request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.remove(request);
        }
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<Request> getDownloadFailedList() {
        return mDownloadFailedList;
    }

    public LinkedBlockingQueue<Request> getDownloadQueue() {
        return mDownloadQueue;
    }

    public int getFailedRequestCount() {
        return mDownloadFailedList.size();
    }

    public int getRemainRequestCount() {
        synchronized (mCurrentRequests) {
            return mCurrentRequests.size();
        }
    }

    public boolean removeRequestFromFailedList(Request request) {
        synchronized (mDownloadFailedList) {
            return mDownloadFailedList.remove(request);
        }
    }

    /**
     * Calls stop first, so every earlier dispatcher is told to quit before a new one replaces it.
     */
    public void start() {
        PGLog.i(TAG, "start");
        stop();
        for (int i = 0; i < mDispatchers.length; i++) {
            ImageDownloadDispatcher downloadDispatcher =
                    new ImageDownloadDispatcher(this, mDownloader, mImageDownloadListener);
            mDispatchers[i] = downloadDispatcher;
            downloadDispatcher.start();
        }
    }

    /**
     * Slots stay null until start has filled them, hence the check.
     */
    public void stop() {
        for (ImageDownloadDispatcher dispatcher : mDispatchers) {
            if (dispatcher != null) {
                dispatcher.quit();
            }
        }
    }
}

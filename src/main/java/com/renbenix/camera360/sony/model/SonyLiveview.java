package com.renbenix.camera360.sony.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera's live view: startLiveview asks the camera for its stream URL and reads the stream
 * on a thread of its own with {@link SonyLiveviewSlicer}, handing each JPEG frame as a Bitmap to
 * the callback (on that thread). stopLiveview ends the reading at the next frame.
 */
public class SonyLiveview {
    private static final String TAG = SonyLiveview.class.getSimpleName();

    public interface LiveviewCallback {
        /** A decoded frame, on the live-view thread. */
        void onLiveviewFrame(Bitmap bitmap);

        /** true once the stream is open, false when reading ended. */
        void onLiveviewStatusChanged(boolean status);

        /** The stream could not be opened or broke while it was wanted. */
        void onLiveviewError();
    }

    private final SonyRemoteApi mRemoteApi;
    private volatile LiveviewCallback mCallback;
    private volatile boolean mWhileFetching = false;
    private volatile int mGeneration = 0;

    public SonyLiveview(SonyRemoteApi remoteApi) {
        mRemoteApi = remoteApi;
    }

    public void setLiveviewCallback(LiveviewCallback callback) {
        mCallback = callback;
    }

    public boolean isStarted() {
        return mWhileFetching;
    }

    /**
     * Starts reading unless it already runs; returns false then.
     */
    public boolean startLiveview() {
        final int generation;
        synchronized (this) {
            if (mWhileFetching) {
                return false;
            }
            mWhileFetching = true;
            generation = ++mGeneration;
        }
        new Thread() {
            @Override
            public void run() {
                SonyLiveviewSlicer slicer = new SonyLiveviewSlicer();
                boolean opened = false;
                try {
                    JSONObject replyJson = mRemoteApi.startLiveview();
                    JSONArray resultsObj = replyJson.getJSONArray("result");
                    String liveviewUrl = resultsObj.getString(0);
                    slicer.open(liveviewUrl);
                    opened = true;
                    fireStatusChanged(true);
                    while (mWhileFetching && generation == mGeneration) {
                        SonyLiveviewSlicer.Payload payload = slicer.nextPayload();
                        if (payload == null) {
                            break;
                        }
                        Bitmap frame = BitmapFactory.decodeByteArray(payload.jpegData, 0, payload.jpegData.length);
                        LiveviewCallback callback = mCallback;
                        if (frame != null && callback != null && mWhileFetching && generation == mGeneration) {
                            callback.onLiveviewFrame(frame);
                        }
                    }
                } catch (IOException e) {
                    GLogger.w(TAG, "liveview: " + e.getMessage());
                    fireErrorIfWanted(generation);
                } catch (JSONException e) {
                    GLogger.w(TAG, "liveview: JSON format error.");
                    fireErrorIfWanted(generation);
                } finally {
                    try {
                        slicer.close();
                    } catch (IOException e) {
                        GLogger.w(TAG, "liveview close: " + e.getMessage());
                    }
                    synchronized (SonyLiveview.this) {
                        if (generation == mGeneration) {
                            mWhileFetching = false;
                        }
                    }
                    if (opened) {
                        fireStatusChanged(false);
                    }
                }
            }
        }.start();
        return true;
    }

    /**
     * Ends the reading and tells the camera to stop streaming. Blocks on the network: call it off
     * the main thread.
     */
    public void stopLiveview() {
        boolean wasStarted = mWhileFetching;
        mWhileFetching = false;
        if (wasStarted) {
            try {
                mRemoteApi.stopLiveview();
            } catch (IOException e) {
                GLogger.w(TAG, "stopLiveview: " + e.getMessage());
            }
        }
    }

    private void fireErrorIfWanted(int generation) {
        LiveviewCallback callback = mCallback;
        if (mWhileFetching && generation == mGeneration && callback != null) {
            callback.onLiveviewError();
        }
    }

    private void fireStatusChanged(boolean status) {
        LiveviewCallback callback = mCallback;
        if (callback != null) {
            callback.onLiveviewStatusChanged(status);
        }
    }
}

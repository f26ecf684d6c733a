/*
 * Saves pictures on one background thread fed by a bounded queue: addImage enqueues bytes,
 * PictureInfo and a strategy, and the thread saves them in arrival order, reporting each result
 * and the final drain to an optional listener. The object's monitor guards the queue and stop
 * flag.
 */
package com.renbenix.camera360.save;

import android.content.ContentResolver;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;

/**
 * 专门的图片存储类
 */
public class ImageSaver extends Thread {
    private static final String TAG = ImageSaver.class.getSimpleName();
    /**
     * At most this many requests, counting the one being saved, may be pending; addImage blocks
     * further callers until the worker frees a slot.
     */
    private static final int QUEUE_LIMIT = 5;

    private ArrayList<SaveRequest> mQueue;
    private IImageSaver mListener;
    private boolean mStop;
    private ContentResolver mContentResolver;

    private class SaveRequest {
        byte[] data;
        PictureInfo pictureInfo;
        IImageSaveStrategy saveStrategy;
    }

    public interface IImageSaver {
        void onItemSaveFinish(boolean success);//某一张图片保存完毕后回调
        void onAllSaveFinish();//所有图片保存完毕后回调
    }

    public ImageSaver(ContentResolver resolver) {
        setPriority(Thread.MAX_PRIORITY);
        setName("Image Saver Thread");
        mQueue = new ArrayList<SaveRequest>();
        mContentResolver = resolver;
        // The thread starts inside the constructor, so it is already waiting for work before
        // setListener is called.
        start();
    }

    /**
     * 真正保存图片文件(不同模式保存图片的方式都由具体模式类实现)
     */
    private boolean storeImage(SaveRequest request) {
        return request.saveStrategy.save(request.data, request.pictureInfo);
    }

    /**
     * 存储图片
     */
    public void addImage(byte[] data, PictureInfo pictureInfo, IImageSaveStrategy saveStrategy) {
        GLogger.i("makePreview", "start add image to queue");
        if (pictureInfo == null) {
            GLogger.e(TAG, "insert image fail, pictureInfo is null");
            return;
        }
        int pictureType = pictureInfo.getPictureType();
        // 拼图、模板和编辑类型允许没有图片数据
        if(pictureType != PictureInfo.PIC_TYPE_PUZZLE_SPLICE &&
                pictureType != PictureInfo.PIC_TYPE_PUZZLE &&
                pictureType != PictureInfo.PIC_TYPE_RPLACE_EFFECT &&
                pictureType != PictureInfo.PIC_TYPE_SUPERIMPOSE_EFFECT ){
            // Every other type needs image bytes; a null array is dropped with a log rather than
            // queued.
            if (data == null) {
                GLogger.e(TAG, "insert image fail, data is null");
                return;
            }
        }
        SaveRequest r = new SaveRequest();
        r.data = data;
        r.pictureInfo = pictureInfo;
        r.saveStrategy = saveStrategy;

        synchronized (this) {
            // Example: with five requests pending, a sixth caller waits here until the worker
            // removes the saved head and calls notifyAll.
            while (mQueue.size() >= QUEUE_LIMIT) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                }
            }
            mQueue.add(r);
            notifyAll();
        }
    }

    public void cancelFinish() {
        synchronized (this) {
            mStop = false;
        }
    }

    /**
     * Asks the worker to end; it still saves everything queued and exits only once the queue is
     * empty.
     */
    public void finish() {
        synchronized (this) {
            mStop = true;
            notifyAll();
        }
    }

    public int getCount() {
        synchronized (this) {
            return mQueue.size();
        }
    }

    @Override
    public void run() {
        SaveRequest r;
        boolean success;
        while (true) {
            synchronized (this) {
                if (mQueue.isEmpty()) {
                    notifyAll();
                    if (mStop) {
                        break;
                    }
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                    }
                    continue;
                }
                // The head is read but left in the queue, so getCount still includes the picture
                // being saved and its slot stays taken.
                r = mQueue.get(0);
            }
            GLogger.i(TAG, "start storeImage !");
            // Saving happens outside the lock, so addImage, getCount and finish are not held up by
            // slow disk work.
            success = storeImage(r);
            synchronized (this) {
                mQueue.remove(0);
                notifyAll();
            }
            if (mListener != null) {
                mListener.onItemSaveFinish(success);
            }
        }

        if(mListener != null){
            mListener.onAllSaveFinish();
        }
    }

    public void setListener(IImageSaver saver) {
        mListener = saver;
    }

}

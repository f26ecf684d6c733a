/*
 * Carries a Bitmap for the thumbnail, taken by reference from the constructor and returned
 * unchanged by the getter.
 */
package com.renbenix.camera360.camera.event;

import android.graphics.Bitmap;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 
 * 通知需要更新缩略图
 * 
 */
public class UpdateThumbImageEvent extends BaseEvent {

    Bitmap mBitmap = null;

    public UpdateThumbImageEvent(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}

/*
 * Reports a picture save outcome by pairing the PictureInfo with a success flag. The constructor
 * fixes both, and afterwards they are only read.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 照片保存完成
 * 
 */
public class OnPictureSavedEvent extends BaseEvent {
    private boolean mSucceed;
    private PictureInfo mPictureInfo;

    public OnPictureSavedEvent(PictureInfo pictureInfo, boolean succeed) {
        mPictureInfo = pictureInfo;
        mSucceed = succeed;
    }

    public PictureInfo getPictureInfo() {
        return mPictureInfo;
    }

    public boolean isSaveSucceed() {
        return mSucceed;
    }
}

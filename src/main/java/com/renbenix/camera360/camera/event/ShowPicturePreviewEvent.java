/*
 * Bundles a PictureInfo, raw picture bytes and two flags: whether to show a preview and whether
 * the effect may be changed. The constructor fixes all four.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 
 * 显示照片预览，可做是否需要显示预览和是否可以切换特效
 * 
 */
public class ShowPicturePreviewEvent extends BaseEvent {
    private PictureInfo mPictureInfo;
    /**
     * The array reference is kept as given rather than copied, so later writes to the sender's
     * array show through getPictureData.
     */
    private byte[] mData;
    private boolean mNeedShowPreview = false;
    private boolean mCanReplaceEffect = false;


    public ShowPicturePreviewEvent(PictureInfo info, byte[] data, boolean needShowPreview, boolean canReplaceEffect) {
        mPictureInfo = info;
        mData = data;
        mNeedShowPreview = needShowPreview;
        mCanReplaceEffect = canReplaceEffect;
    }

    public boolean canChangeEffect() {
        return mCanReplaceEffect;
    }

    public byte[] getPictureData() {
        return mData;
    }

    public PictureInfo getPictureInfo() {
        return mPictureInfo;
    }

    public boolean needShowPreview() {
        return mNeedShowPreview;
    }
}

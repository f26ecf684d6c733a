/*
 * Carries one flag for whether the photo page may be entered; the constructor argument always
 * replaces the default true.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class EnterGalleryEvent extends BaseEvent {
    private boolean mIsCanEnterPhotoPage = true;

    public EnterGalleryEvent(boolean isCanEnterPhotoPage){
        mIsCanEnterPhotoPage = isCanEnterPhotoPage;
    }

    public boolean getIsCanEnterPhotoPage(){
        return mIsCanEnterPhotoPage;
    }
}

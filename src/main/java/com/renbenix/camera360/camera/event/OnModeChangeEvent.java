/*
 * Carries a mode id. The constructor argument always replaces the empty-string default, even when
 * that argument is null.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 模式修改事件
 */
public class OnModeChangeEvent extends BaseEvent{
    String mModeId = "";

    public OnModeChangeEvent(String modeId){
        mModeId = modeId;
    }

    public String getModeId(){
        return mModeId;
    }

}

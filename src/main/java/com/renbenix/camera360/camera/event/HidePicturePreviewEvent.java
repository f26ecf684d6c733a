/*
 * Carries a public flag for whether closing came from cancelling, which stays false unless the
 * sender sets it.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 
 * 关闭照片预览界面
 * 
 */
public class HidePicturePreviewEvent extends BaseEvent {

    public boolean eventFromCancel = false;

    public HidePicturePreviewEvent() {
    }
}

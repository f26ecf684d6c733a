package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 相机的画面出现的时候抛出的消息
 * 
 */
public class OnSurfaceShownEvent extends BaseEvent {
}

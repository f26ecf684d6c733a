package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 拍照后图像超时未返回
 * 
 */
public class TakePictureOverTimeEvent extends BaseEvent {
}

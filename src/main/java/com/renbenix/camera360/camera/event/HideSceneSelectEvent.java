package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 隐藏场景选择界面的事件
 *
 */
public class HideSceneSelectEvent extends BaseEvent{
}

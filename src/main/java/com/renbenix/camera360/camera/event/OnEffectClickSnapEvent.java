package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 点击拍摄按钮
 *
 */
public class OnEffectClickSnapEvent extends BaseEvent {
}

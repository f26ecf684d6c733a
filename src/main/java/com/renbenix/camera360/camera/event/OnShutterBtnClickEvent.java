package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 快门键被点击了
 *
 */
public class OnShutterBtnClickEvent extends BaseEvent {
}

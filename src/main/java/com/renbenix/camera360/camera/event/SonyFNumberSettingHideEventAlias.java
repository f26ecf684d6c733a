package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 关闭光圈选择界面
 *
 */
public class SonyFNumberSettingHideEventAlias extends BaseEvent {

}

package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * 需要更新特效选择界面的特效缩略图指示小白点的数字
 *
 */
public class UpdateModeIndicatorCountEvent extends BaseEvent{
}

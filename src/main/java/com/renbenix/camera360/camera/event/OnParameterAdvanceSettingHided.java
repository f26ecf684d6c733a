/*
 * Payload-free event with no fields, so receivers match on its type.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class OnParameterAdvanceSettingHided extends BaseEvent {

}

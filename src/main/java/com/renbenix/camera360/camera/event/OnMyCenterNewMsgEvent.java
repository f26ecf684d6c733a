/*
 * Payload-free event with no fields: its type is the whole message.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class OnMyCenterNewMsgEvent extends BaseEvent{
}

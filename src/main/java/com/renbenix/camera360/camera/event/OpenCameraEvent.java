/*
 * Payload-free event: receivers act on its type alone, since it has no fields.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class OpenCameraEvent extends BaseEvent {
}

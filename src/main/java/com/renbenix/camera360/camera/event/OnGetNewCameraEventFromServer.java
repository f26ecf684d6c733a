package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

/**
 * server返回一个新的相机时,抛出该event
 *
 */
public class OnGetNewCameraEventFromServer extends BaseEvent{
}

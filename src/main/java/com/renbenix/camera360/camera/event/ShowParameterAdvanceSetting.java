/*
 * Carries the public isFontCamera flag, which stays false unless the sender sets it.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class ShowParameterAdvanceSetting extends BaseEvent {

    public boolean isFontCamera = false;

}

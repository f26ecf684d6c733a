/*
 * Carries a public interrupt flag, which stays false unless the sender sets it.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class SonyFNumberSettingHideEvent extends BaseEvent {

    public boolean interrupt = false;

}

/*
 * Carries one public animation flag, which stays false unless the sender sets it.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class HideEffectSelectEventAlias extends BaseEvent {
    public boolean isAnimation = false;
}

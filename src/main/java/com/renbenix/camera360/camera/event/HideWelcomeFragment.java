/*
 * Payload-free event whose empty constructor sets no state.
 */
package com.renbenix.camera360.camera.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class HideWelcomeFragment extends BaseEvent{
	public HideWelcomeFragment() {
	}
}
